package com.rallelin.boafocus2018.model;

/**
 * One option of a quiz question: its key in the options JSON and its text.
 */
public class OptionsModel {

    private String key;
    private String optionText;
    private boolean selected;
    private boolean checked;

    public void setKey(String key) {
        this.key = key;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
