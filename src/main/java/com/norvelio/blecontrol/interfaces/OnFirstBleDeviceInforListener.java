/*
 * Pairs a success signal without payload with device-info delivery naming the source Bluetooth
 * device.
 */
package com.norvelio.blecontrol.interfaces;

import android.bluetooth.BluetoothDevice;
import com.norvelio.blecontrol.bean.DeviceInforBean;

public interface OnFirstBleDeviceInforListener {
    void onSuccess();

    void deviceInfor(BluetoothDevice device, DeviceInforBean deviceInforBean);
}
