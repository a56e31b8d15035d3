package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * One row of the presenter table. The names are the ones the callers use: bio holds the parent
 * id, photoUrl the name, company the title, position the time, rank the sequence and sortOrder the
 * type.
 */
public class PresenterModel {

    private String id;
    private String bio;
    private String photoUrl;
    private String company;
    private String position;
    private int rank;
    private int sortOrder;
    private ArrayList<PresenterModel> subPresenters;
    /** True while the case shows its sub-presenters. */
    private boolean featured;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ArrayList<PresenterModel> getSubPresenters() {
        return subPresenters;
    }

    public void setSubPresenters(ArrayList<PresenterModel> subPresenters) {
        this.subPresenters = subPresenters;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
