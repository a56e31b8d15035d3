/*
 * Describes one speaker attachment and tracks its download: name, description, file URL and local
 * path are fixed at construction, while status and progress change as a download runs.
 */
package com.rallelin.boafocus2018.model;

/**
 * One attachment of a speaker, with its download state.
 */
public class AttachmentData {

    private String name;
    private String description;
    private String fileUrl;
    private String localPath;
    /** "file", "imge" or "". */
    private String type;
    /** 0 not downloaded, 1 downloaded, 2 downloading. */
    private int status;
    private int progress;

    /**
     * Status and progress start at 0, so a new attachment reads as not downloaded.
     */
    public AttachmentData(String name, String description, String fileUrl, String localPath, String type) {
        this.name = name;
        this.description = description;
        this.fileUrl = fileUrl;
        this.localPath = localPath;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value is stored as given; nothing here limits it to 0, 1 or 2.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
