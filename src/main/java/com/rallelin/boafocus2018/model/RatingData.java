/*
 * Holds one IPL rating that has not been sent yet: the group, optionally a speaker within it, the
 * rating parameter and the score given.
 */
package com.rallelin.boafocus2018.model;

/**
 * One unsynced IPL rating, of a group (speaker null) or of a speaker in a group.
 */
public class RatingData {

    private String id;
    private String group;
    /**
     * Null for a group rating, so code reading it must use this null to tell a group rating from a
     * speaker rating.
     */
    private String speaker;
    private String ratingParam;
    private int rate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getRatingParam() {
        return ratingParam;
    }

    public void setRatingParam(String ratingParam) {
        this.ratingParam = ratingParam;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
