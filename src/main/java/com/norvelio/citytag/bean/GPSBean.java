package com.norvelio.citytag.bean;

/**
 * One position of a tag from /D/Gd; timestamp in milliseconds.
 */
public class GPSBean {
    private double latitude;
    private double longitude;
    private long timestamp;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
