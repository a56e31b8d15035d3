package com.rallelin.boafocus2018.model;

import org.json.JSONObject;

/**
 * One notification of the notification table. The names are the ones the callers use: title
 * holds the notification id, badgeCount the module, type the notify date, payload the data
 * object.
 */
public class NotificationData {

    private String title;
    private int badgeCount;
    private String message;
    private JSONObject payload;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
