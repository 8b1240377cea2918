/*
 * Passes raw bytes received from a given Bluetooth device, undecoded.
 */
package com.norvelio.blecontrol.interfaces;

import android.bluetooth.BluetoothDevice;

public interface OnSkipNumListener {
    void Irescommand(BluetoothDevice device, byte[] bytes);
}
