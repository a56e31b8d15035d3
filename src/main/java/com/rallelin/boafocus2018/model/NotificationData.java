/*
 * Holds one notification as a plain bean: its id, a module number, the message text, the data
 * object as an already parsed JSONObject and the notify date as text.
 */
package com.rallelin.boafocus2018.model;

import org.json.JSONObject;

/**
 * One notification of the notification table. payload holds the data object.
 */
public class NotificationData {

    private String id;
    private int module;
    private String message;
    /**
     * Kept as a parsed org.json object, so readers can query keys directly. The getter hands out
     * this same object, so changes made through it alter this notification.
     */
    private JSONObject payload;
    private String notifyDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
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

    public String getNotifyDate() {
        return notifyDate;
    }

    public void setNotifyDate(String notifyDate) {
        this.notifyDate = notifyDate;
    }
}
