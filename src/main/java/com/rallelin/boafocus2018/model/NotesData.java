package com.rallelin.boafocus2018.model;

/**
 * One row of the notes table: the user's note on an event.
 */
public class NotesData {

    private String eventId;
    private String eventName;
    private String notes;
    /** True while the note still has to be sent. */
    private boolean unsynced;

    public NotesData(String eventId, String eventName, String notes, boolean unsynced) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.notes = notes;
        this.unsynced = unsynced;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getNotes() {
        return notes;
    }
}
