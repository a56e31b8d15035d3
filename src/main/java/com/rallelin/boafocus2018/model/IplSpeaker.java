/*
 * Holds one speaker of an IPL group as a plain bean. groupId and data can be set but have no
 * getters, so only speakerId and name can be read back.
 */
package com.rallelin.boafocus2018.model;

/**
 * One speaker of an IPL group (iplSpeaker table).
 */
public class IplSpeaker {

    private String groupId;
    private String speakerId;
    private String name;
    private String data;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }
}
