/*
 * Serves two kinds of record with one bean: a delegate, built through the seventeen-argument
 * constructor with its contact and share-request fields, and a committee member, which uses rank
 * and data. The constructor leaves rank and data unset, so a delegate built that way keeps rank 0
 * and data null. rank can be set but not read back.
 */
package com.rallelin.boafocus2018.model;

/**
 * A delegate of the e-directory (delegates table) or a committee member (committee table).
 */
public class MemberListItem {

    private String name;
    private String contact;
    private String alternateContact;
    private String email;
    private String education;
    private String image;
    private String id;
    /**
     * Only the constructor sets this; there is no setter.
     */
    private String shareId;
    /** Contact-share status. */
    private int status;
    private String registrationId;
    private String city;
    /**
     * Like shareId and both country codes, this has a getter but no setter, so only the
     * constructor can give it a value.
     */
    private long updatedAt;
    private String countryCode;
    private String countryIsoCode;
    /** Who sent the contact-share request, and to whom. */
    private String reqFrom;
    private String reqTo;
    private String designation;
    /** Committee rank. */
    private int rank;
    /** The committee member's whole JSON record. */
    private String data;

    /**
     * Leaves every field null or zero for filling through setters. shareId, updatedAt and the two
     * country codes cannot be filled this way and stay null or 0.
     */
    public MemberListItem() {
    }

    /**
     * Fifteen of the seventeen arguments are Strings, so swapping two of them compiles and
     * silently stores values in the wrong fields. status is an int and updatedAt a long.
     */
    public MemberListItem(String name, String contact, String alternateContact, String email,
                          String education, String image, String id, String shareId, int status,
                          String registrationId, String city, long updatedAt, String countryCode,
                          String countryIsoCode, String reqFrom, String reqTo, String designation) {
        this.name = name;
        this.contact = contact;
        this.alternateContact = alternateContact;
        this.email = email;
        this.education = education;
        this.image = image;
        this.id = id;
        this.shareId = shareId;
        this.status = status;
        this.registrationId = registrationId;
        this.city = city;
        this.updatedAt = updatedAt;
        this.countryCode = countryCode;
        this.countryIsoCode = countryIsoCode;
        this.reqFrom = reqFrom;
        this.reqTo = reqTo;
        this.designation = designation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAlternateContact() {
        return alternateContact;
    }

    public void setAlternateContact(String alternateContact) {
        this.alternateContact = alternateContact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null for an item made with the empty constructor, since only the constructor assigns it.
     */
    public String getShareId() {
        return shareId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Returns 0 for an item made with the empty constructor, because no setter exists for this
     * field.
     */
    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Null unless the item came from the full constructor; the same holds for getCountryIsoCode
     * below.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getReqFrom() {
        return reqFrom;
    }

    public void setReqFrom(String reqFrom) {
        this.reqFrom = reqFrom;
    }

    public String getReqTo() {
        return reqTo;
    }

    public void setReqTo(String reqTo) {
        this.reqTo = reqTo;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    /**
     * Write-only in this class: no getter reads rank back.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Null for items built through the delegate constructor, which never assigns data.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
