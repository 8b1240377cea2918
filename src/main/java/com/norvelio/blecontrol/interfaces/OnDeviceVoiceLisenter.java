/*
 * Result callback without payload, reporting only success or failure.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceVoiceLisenter {
    void onSuccess();

    void onFail();
}
