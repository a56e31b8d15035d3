/*
 * Holds one presenter row that can form a tree: a top-level entry keeps its children in
 * subPresenters, while parentId records a child's parent. parentId, sequence and type can be set
 * but are not read back through this class.
 */
package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * One row of the presenter table.
 */
public class PresenterModel {

    private String id;
    private String parentId;
    private String name;
    private String title;
    private String time;
    private int sequence;
    private int type;
    /**
     * Null until set. The getter returns the same list, so adding to it changes this presenter's
     * children.
     */
    private ArrayList<PresenterModel> subPresenters;
    /** True while the case shows its sub-presenters. */
    private boolean featured;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<PresenterModel> getSubPresenters() {
        return subPresenters;
    }

    public void setSubPresenters(ArrayList<PresenterModel> subPresenters) {
        this.subPresenters = subPresenters;
    }

    /**
     * Named get rather than is. It defaults to false, so a new presenter starts with its
     * sub-presenters not shown.
     */
    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
