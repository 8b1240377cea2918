/*
 * Scan callback passing a found device as a BletoothDevice.
 */
package com.norvelio.blecontrol.interfaces;

import com.norvelio.blecontrol.bean.BletoothDevice;

public interface OnScanListener {
    void IscanningDevice(BletoothDevice device);
}
