/*
 * Success-only callback without payload; it has no failure method.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceGuidLisenter {
    void onSuccess();
}
