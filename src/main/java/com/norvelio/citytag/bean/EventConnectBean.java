package com.norvelio.citytag.bean;

/**
 * Sticky EventBus event naming the tag (MAC address) that MainActivity's scan should accept.
 */
public class EventConnectBean {
    private String address;

    public String getAddress() {
        return address;
    }
}
