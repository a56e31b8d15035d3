package com.rallelin.boafocus2018.model;

/**
 * One IPL rating parameter (iplRatingParams table). The names are the ones the callers use:
 * sessionKey holds the parameter id, rating its type, comment its name.
 */
public class RatingParams {

    private String sessionKey;
    private int rating;
    private String comment;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
