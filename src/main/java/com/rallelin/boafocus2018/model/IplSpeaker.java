package com.rallelin.boafocus2018.model;

/**
 * One speaker of an IPL group (iplSpeaker table). The names are the ones the callers use:
 * photoUrl holds the group id, title the speaker id, bio the speaker's JSON data.
 */
public class IplSpeaker {

    private String photoUrl;
    private String title;
    private String name;
    private String bio;

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
