/*
 * Mutable holder for one scan result: name, MAC, id, signal strength and a state number, all
 * filled through setters. Only name, MAC and rssi have getters, so id and state are written but
 * can't be read back through this class.
 */
package com.norvelio.blecontrol.bean;

/**
 * 扫描到的设备
 */
public class BletoothDevice {
    private String deviceName;
    private String deviceMac;
    private String deviceId;
    private int rssi;
    private int state;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setState(int state) {
        this.state = state;
    }
}
