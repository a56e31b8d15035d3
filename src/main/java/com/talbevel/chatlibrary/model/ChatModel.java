/*
 * Holds the mutable state of one chat message. Every field has a plain getter and setter that
 * store the value as given, with no checks, so the code that fills the object and the adapter that
 * shows it share one object and see each other's changes.
 */
package com.talbevel.chatlibrary.model;

/**
 * One chat message of a room, as shown by ChatAdapter: text, sender, time, attachment and its
 * download state, and the delivery status (1 to 3 delivered, 4 waiting for the server).
 */
public class ChatModel {

    /**
     * id and tempId are separate fields that both start as null, and nothing in this class links
     * them.
     */
    private String id;
    private String tempId;
    private String senderCell;
    private String senderName;
    private String comment;
    /**
     * Stays 0 until setCreatedAtTimestamp is called.
     */
    private long createdAtTimestamp;
    private String attachmentPath;
    private int attachmentType;
    private String localPath;
    // 1 = not downloaded, 2 = downloading, 3 = downloaded, 4 = failed
    private int downloadState = 1;
    /**
     * Stored as given, with no range enforced.
     */
    private int progress;
    /**
     * isIncoming returns false until setIncoming(true) is called.
     */
    private boolean incoming;
    /**
     * Starts at 0 until setStatus is called, which is outside the 1 to 4 values the class comment
     * describes.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getSenderCell() {
        return senderCell;
    }

    public void setSenderCell(String senderCell) {
        this.senderCell = senderCell;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public void setCreatedAtTimestamp(long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
