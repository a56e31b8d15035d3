/*
 * Carries one exhibitor's record as a plain bean. It is built either empty and filled through
 * setters, or in one step through the twelve-argument constructor. Images, floor plan and tags
 * stay as raw JSON array text and are not parsed here, so whoever reads them must parse them.
 * visible is not a constructor argument, so it starts false.
 */
package com.rallelin.boafocus2018.model;

/**
 * One exhibitor. images, floorPlan and tags hold JSON array text.
 */
public class ExhibitorsData {

    private String id;
    private String name;
    private String description;
    /**
     * Raw JSON array text as stored; callers parse it themselves.
     */
    private String images;
    private String contact;
    private String website;
    private String floorPlan;
    private int sequence;
    private String tags;
    private String email;
    /** 1 when active. */
    private int isActive;
    /**
     * A string, not a number, so leading zeros or letters in a booth label survive unchanged.
     */
    private String boothNumber;
    /** True when the full description is shown instead of the short one. */
    private boolean visible;

    public ExhibitorsData() {
    }

    /**
     * Fills every field except visible, which keeps its default false. Argument order must match
     * exactly: most arguments are Strings, so a swapped pair still compiles and silently lands in
     * the wrong fields.
     */
    public ExhibitorsData(String id, String name, String description, String images, String contact,
                          String website, String floorPlan, int sequence, String tags, String email,
                          int isActive, String boothNumber) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.images = images;
        this.contact = contact;
        this.website = website;
        this.floorPlan = floorPlan;
        this.sequence = sequence;
        this.tags = tags;
        this.email = email;
        this.isActive = isActive;
        this.boothNumber = boothNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        this.description = description;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFloorPlan() {
        return floorPlan;
    }

    public void setFloorPlan(String floorPlan) {
        this.floorPlan = floorPlan;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public String getBoothNumber() {
        return boothNumber;
    }

    public void setBoothNumber(String boothNumber) {
        this.boothNumber = boothNumber;
    }

    /**
     * Named get rather than is, so bean tools that look for isVisible will not find this property.
     */
    public boolean getVisible() {
        return visible;
    }
}
