package com.talbevel.chatlibrary.model;

/**
 * One photo of a case: the file on this device (imgPath, may be empty), its path on the chat
 * server (imgUrl), its description and its date (milliseconds as text, may be empty), and who
 * added it.
 */
public class CaseMediaModel {

    private String imgPath;
    private String imgUrl;
    private String imgDesc;
    private String imgDate;
    private String cell;
    private String addedBy;

    public CaseMediaModel(String imgPath, String imgUrl, String imgDesc, String imgDate) {
        this.imgPath = imgPath == null ? "" : imgPath;
        this.imgUrl = imgUrl == null ? "" : imgUrl;
        this.imgDesc = imgDesc == null ? "" : imgDesc;
        this.imgDate = imgDate == null ? "" : imgDate;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgDesc() {
        return imgDesc;
    }

    public String getImgDate() {
        return imgDate;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }
}
