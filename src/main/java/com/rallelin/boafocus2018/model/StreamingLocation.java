/*
 * Holds one streaming location with its name, map coordinates and the events streamed there.
 */
package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * A streaming location of the conference with the events streamed there.
 */
public class StreamingLocation {

    private String id;
    private String name;
    /**
     * Latitude and longitude are plain doubles that default to 0.0, so an unset location reads as
     * the point 0,0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private ArrayList<EventDataItems> events;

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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Only a setter exists for events, so the list cannot be read back through this class.
     */
    public void setEvents(ArrayList<EventDataItems> events) {
        this.events = events;
    }
}
