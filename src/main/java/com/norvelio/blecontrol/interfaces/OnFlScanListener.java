/*
 * Scan callback passing the found device and a separate rssi value.
 */
package com.norvelio.blecontrol.interfaces;

import com.norvelio.blecontrol.bean.BletoothDevice;

public interface OnFlScanListener {
    void IscanDevice(BletoothDevice device, int rssi);
}
