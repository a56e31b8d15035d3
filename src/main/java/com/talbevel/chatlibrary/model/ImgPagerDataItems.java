package com.talbevel.chatlibrary.model;

/**
 * One image of the image pagers: the file on this device, its description, its date
 * (milliseconds as text) and its path on the chat server.
 */
public class ImgPagerDataItems {

    private String imgPath;
    private String imgDesc;
    private String imgDate;
    private String imgUrl;

    public ImgPagerDataItems(String imgPath, String imgDesc, String imgDate, String imgUrl) {
        this.imgPath = imgPath;
        this.imgDesc = imgDesc;
        this.imgDate = imgDate;
        this.imgUrl = imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImgDesc() {
        return imgDesc;
    }

    public void setImgDesc(String imgDesc) {
        this.imgDesc = imgDesc;
    }

    public String getImgDate() {
        return imgDate;
    }

    public void setImgDate(String imgDate) {
        this.imgDate = imgDate;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
