package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * One row of an agenda list: a header (type 0) or an event of the events table (type 1, its
 * child sessions type 2). The int flags keep the table's encoding: isAttending 0 means attending,
 * isCancelled 0 means cancelled, canAttend is 0 unless attended events block this one.
 */
public class EventDataItems {

    private int type;
    /** Header text: a start time or a day as decimal millis, or a hall name. */
    private String header;
    /** Number of events under a header. */
    private int count;

    private String conferenceId;
    private String eventId;
    private String eventTitle;
    private String address;
    private String hall;
    private long date;
    private long startTime;
    private long endTime;
    private long newStartTime;
    private long newEndTime;
    private int isAttending;
    private int isCancelled;
    private int canAttend;
    private String chairman;
    private String coChairman;
    private String convenor;
    private String coConvenor;
    private String moderator;
    /** Speaker names, as a JSON array or joined with ", " depending on the loader. */
    private String speakers;
    private String desc;
    /** JSON array of tag ids. */
    private String tags;
    /** Colour of the event's only tag, null when it has none or several. */
    private String tagColor;
    private boolean hasNotes;
    private boolean hasChildEvents;
    /** 0 when no attended event overlaps this one. */
    private int conflict;
    private ArrayList<EventRating> ratings;
    /** Index of the speaker in the event's speaker list. */
    private int speakerPosition;
    /** Index of the start-time group the event is listed under. */
    private int rank;

    public EventDataItems() {
    }

    public EventDataItems(int type, String header) {
        this.type = type;
        this.header = header;
    }

    public EventDataItems(int type, String header, int count) {
        this.type = type;
        this.header = header;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public int getCount() {
        return count;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNewStartTime(long newStartTime) {
        this.newStartTime = newStartTime;
    }

    public void setNewEndTime(long newEndTime) {
        this.newEndTime = newEndTime;
    }

    public int getIsAttending() {
        return isAttending;
    }

    public void setIsAttending(int isAttending) {
        this.isAttending = isAttending;
    }

    public int getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(int isCancelled) {
        this.isCancelled = isCancelled;
    }

    public void setCanAttend(int canAttend) {
        this.canAttend = canAttend;
    }

    /**
     * True while no attended event blocks this one (canAttend 0).
     */
    public boolean isAttendable() {
        return canAttend == 0;
    }

    public String getChairman() {
        return chairman;
    }

    public void setChairman(String chairman) {
        this.chairman = chairman;
    }

    public String getCoChairman() {
        return coChairman;
    }

    public void setCoChairman(String coChairman) {
        this.coChairman = coChairman;
    }

    public String getConvenor() {
        return convenor;
    }

    public void setConvenor(String convenor) {
        this.convenor = convenor;
    }

    public String getCoConvenor() {
        return coConvenor;
    }

    public void setCoConvenor(String coConvenor) {
        this.coConvenor = coConvenor;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public boolean hasNotes() {
        return hasNotes;
    }

    public void setHasNotes(boolean hasNotes) {
        this.hasNotes = hasNotes;
    }

    public void setHasChildEvents(boolean hasChildEvents) {
        this.hasChildEvents = hasChildEvents;
    }

    public int getConflict() {
        return conflict;
    }

    public void setConflict(int conflict) {
        this.conflict = conflict;
    }

    public void setRatings(ArrayList<EventRating> ratings) {
        this.ratings = ratings;
    }

    public void setSpeakerPosition(int speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
