package com.norvelio.citytag.bean;

/**
 * The /D/Gd answer: data is the DES3 text of a GPSBeans JSON, key the request's key.
 */
public class GpsDataBean {
    private String key;
    private String data;

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
