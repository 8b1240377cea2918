/*
 * Result callback without payload, reporting only success or failure.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceVoidLisenter {
    void onSuccess();

    void onFail();
}
