/*
 * Single callback delivering a DeviceInfo that holds the firmware version.
 */
package com.norvelio.blecontrol.interfaces;

import com.norvelio.blecontrol.bean.DeviceInfo;

public interface OnDeviveInfor {
    void onDevice(DeviceInfo deviceInfo);
}
