/*
 * Orders CaseMediaModel items newest first by their image date.
 */
package com.talbevel.chatlibrary.util;

import com.talbevel.chatlibrary.model.CaseMediaModel;

import java.util.Comparator;

public class GroupMediaComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        CaseMediaModel baseModel = (CaseMediaModel) o1;
        CaseMediaModel anotherBaseModel = (CaseMediaModel) o2;
        return compareByTimestampDesc(baseModel, anotherBaseModel);
    }

    /**
     * Arguments are swapped so larger values sort first: dates 200 and 100 yield -1, putting 200
     * ahead. The raw Comparator casts blindly, so other element types throw ClassCastException.
     */
    public int compareByTimestampDesc(CaseMediaModel baseModel, CaseMediaModel anotherBaseModel)
    {
        return Long.valueOf(anotherBaseModel.getImgDate()).compareTo(Long.valueOf(baseModel.getImgDate()));
    }
}
