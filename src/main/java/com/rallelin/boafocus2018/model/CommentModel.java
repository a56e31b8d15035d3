/*
 * Mutable holder for one comment, filled field by field through setters rather than a constructor.
 * Every field starts null or false until its setter runs, so readers must expect those defaults
 * for anything the loader did not set.
 */
package com.rallelin.boafocus2018.model;

/**
 * One comment (question) on an event, from the comment table.
 */
public class CommentModel {

    private String id;
    private String deviceId;
    private String eventId;
    /** Id of the user who wrote it. */
    private String userId;
    private String comment;
    /**
     * Both timestamps are kept as the text received; nothing here parses or compares them.
     */
    private String createdAt;
    private String updatedAt;
    /**
     * The three flags are stored independently; nothing here keeps private and public from both
     * being true or both false.
     */
    private boolean approved;
    private boolean isPrivate;
    private boolean isPublic;
    /** The author's user record as JSON text. */
    private String user;
    /**
     * Filled by their own setters; setUser only stores the JSON text and does not fill the name or
     * image.
     */
    private String userName;
    private String userImage;

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
