package com.rallelin.boafocus2018.Util;

import com.rallelin.boafocus2018.model.QuetionAnswerData;

import java.util.Comparator;

/**
 * Orders quiz categories by their start time, earliest first (QAAnsweredFrag sets the start time
 * of each category just before sorting).
 */
public class GuizComparator implements Comparator<QuetionAnswerData> {

    @Override
    public int compare(QuetionAnswerData first, QuetionAnswerData second) {
        return Long.compare(first.getStartTime(), second.getStartTime());
    }
}
