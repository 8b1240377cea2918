/*
 * Single-field holder for a firmware version string, passed to OnDeviveInfor.onDevice.
 */
package com.norvelio.blecontrol.bean;

/**
 * 设备固件版本
 */
public class DeviceInfo {
    private String deviceVersion;

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
