/*
 * Callback pair for a device-info read: the parsed bean, or failure.
 */
package com.norvelio.blecontrol.interfaces;

import com.norvelio.blecontrol.bean.DeviceInforBean;

public interface OnBleDeviceInforListener {
    void deviceInfor(DeviceInforBean deviceInforBean);

    void deviceInforFail();
}
