/*
 * Holds one rating type of an event as a plain bean: the user's own score, how many users rated
 * and the average as text, and the per-star breakdown rows. Every field starts null or zero until
 * its setter is called.
 */
package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * One rating type of an event with the user's rating and the averages from ratingUser.
 */
public class EventRating {

    /** The rating type's id. */
    private String id;
    /** The rating type's name. */
    private String name;
    /**
     * An int, so an unset score reads as 0 and cannot be told apart from a real 0.
     */
    private int userRating;
    /**
     * Count and average are kept as strings, not numbers.
     */
    private String totalUserCount;
    private String avgRating;
    /**
     * The getter returns this same list, so changes made through it show up here.
     */
    private ArrayList<RattingRowModel> ratingRows;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public String getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(String totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public String getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public ArrayList<RattingRowModel> getRatingRows() {
        return ratingRows;
    }

    public void setRatingRows(ArrayList<RattingRowModel> ratingRows) {
        this.ratingRows = ratingRows;
    }
}
