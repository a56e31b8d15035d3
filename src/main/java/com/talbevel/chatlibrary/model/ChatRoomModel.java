/*
 * Carries one room's fields with plain getters and setters. Only description is normalised, with
 * null turned into empty text. The room's time in milliseconds is not stored but derived on demand
 * from updatedAt.
 */
package com.talbevel.chatlibrary.model;

import com.talbevel.chatlibrary.util.ChatConstants;

import java.util.ArrayList;

/**
 * One case (chat room) as stored in the chatRooms table. The room image is the path of its first
 * attachment; createdBy is the creator's JSON object as the server sent it.
 */
public class ChatRoomModel {

    private String id;
    private int type;
    private String name;
    /**
     * Starts as empty text, and setDescription turns null into empty text, so getDescription never
     * returns null.
     */
    private String description = "";
    private String lastMessage;
    /**
     * The unread count is kept as text, not as a number.
     */
    private String unreadCount;
    /**
     * tags and mediaList start as empty lists. Their getters hand out the same list object, so
     * adding to the result changes this room. Their setters store whatever list they are given,
     * null included.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private String roomImage;
    private String createdBy;
    private String createdAt;
    private String updatedAt;
    private ArrayList<CaseMediaModel> mediaList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The time of the last change of the room (updatedAt, ISO text in UTC) in milliseconds.
     */
    public long getLastMessageTime() {
        // A null updatedAt gives 0. Any other text is converted by ChatConstants.parseToMillis.
        // The result comes from updatedAt, not from lastMessage.
        return updatedAt == null ? 0 : ChatConstants.parseToMillis(updatedAt);
    }

    public ArrayList<CaseMediaModel> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<CaseMediaModel> mediaList) {
        this.mediaList = mediaList;
    }
}
