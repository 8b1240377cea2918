package com.norvelio.citytag.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position kept until the Google map is ready to take its marker.
 */
public class GoogleDataBean {
    private LatLng latLng;
    private String time;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
