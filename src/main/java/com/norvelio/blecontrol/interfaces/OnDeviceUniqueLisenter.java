/*
 * Single callback passing raw bytes received from the tag, undecoded.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceUniqueLisenter {
    void onSnData(byte[] bytes);
}
