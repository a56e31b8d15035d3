package com.rallelin.boafocus2018.model;

/**
 * One speaker of the speaker table with the next event they speak at.
 */
public class SpeakerModel {

    /** The speaker's whole JSON record (name, image, designation, ...). */
    private String speakerData;
    /** The event coming next for this speaker, null when none is left. */
    private EventDataItems event;
    /** True while the row shows the event's details. */
    private boolean featured;

    public String getSpeakerData() {
        return speakerData;
    }

    public void setSpeakerData(String speakerData) {
        this.speakerData = speakerData;
    }

    public EventDataItems getEvent() {
        return event;
    }

    public void setEvent(EventDataItems event) {
        this.event = event;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
