/*
 * Hands over raw received bytes exactly as they arrived, without decoding.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceSnLisenter {
    void onSnData(byte[] bytes);
}
