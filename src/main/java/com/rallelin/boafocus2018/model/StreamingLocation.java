package com.rallelin.boafocus2018.model;

import java.util.ArrayList;

/**
 * A streaming location of the conference with the events streamed there. name holds the
 * location's id, address its name.
 */
public class StreamingLocation {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private ArrayList<EventDataItems> events;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setEvents(ArrayList<EventDataItems> events) {
        this.events = events;
    }
}
