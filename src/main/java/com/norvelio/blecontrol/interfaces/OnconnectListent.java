/*
 * Connection callbacks, each naming the device and whether the attempt succeeded.
 */
package com.norvelio.blecontrol.interfaces;

import android.bluetooth.BluetoothDevice;

public interface OnconnectListent {
    void Iconnect(BluetoothDevice device, Boolean isSuccess);

    void Idisconnect(BluetoothDevice device, Boolean isSuccess);
}
