/*
 * Mutable holder for one video or group row, filled by the database layer and read by the
 * adapters. The expanded flag is screen state that a title tap toggles and bind reads. children
 * holds nested rows, which LiveStreamAdapter passes to HallAdapter to show their hall names.
 */
package com.rallelin.boafocus2018.YouTubeUrl;

import java.util.ArrayList;

public class YouTubeRowModel {

    private String url, title, description, counter, operator, counterImageUrl, operatorImageUrl,hallName;
    /**
     * Defaults to false, so a newly created row starts collapsed.
     */
    private boolean expanded;
    private ArrayList<YouTubeRowModel> children;
    private int order;

    public YouTubeRowModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getCounterImageUrl() {
        return counterImageUrl;
    }

    public void setCounterImageUrl(String counterImageUrl) {
        this.counterImageUrl = counterImageUrl;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorImageUrl() {
        return operatorImageUrl;
    }

    public void setOperatorImageUrl(String operatorImageUrl) {
        this.operatorImageUrl = operatorImageUrl;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArrayList<YouTubeRowModel> getChildren() {
        // Created on first use, so callers never get null, and the returned list is the stored
        // one, so adding to it adds children.
        if (children == null) {
            children = new ArrayList<>();
        }

        return children;
    }

    /**
     * Stores the given list itself; passing null makes the next getChildren create a fresh empty
     * list.
     */
    public void setChildren(ArrayList<YouTubeRowModel> children) {
        this.children = children;
    }
}
