/*
 * Holds one tag row: its id, name, colour text, a code, and a selected flag that starts false.
 */
package com.rallelin.boafocus2018.model;

/**
 * One row of the tags table.
 */
public class TagsModel {

    private String tagId;
    /** The tag's name. */
    private String label;
    /** The tag's colour as hex text (color_has). */
    private String value;
    private boolean selected;
    private String code;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * value has a setter but no getter, so the colour stored here cannot be read back through this
     * class.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
