/*
 * Holder filled through setters only with the tag's firmware version, guid, MAC and type number;
 * it travels to the device-info listeners.
 */
package com.norvelio.blecontrol.bean;

/**
 * 设备信息 (0x88)
 */
public class DeviceInforBean {
    private String firversion;
    private String guid;
    private String mac;
    private int type;

    public void setFirversion(String firversion) {
        this.firversion = firversion;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }
}
