/*
 * Signal-strength callback with the GATT connection, the reading and a GATT status code.
 */
package com.norvelio.blecontrol.interfaces;

import android.bluetooth.BluetoothGatt;

public interface OnBleRssiLisenter {
    void onRssi(BluetoothGatt gatt, int rssi, int status);
}
