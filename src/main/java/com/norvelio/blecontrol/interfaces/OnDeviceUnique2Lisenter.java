/*
 * Result callback without payload, reporting only success or failure.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceUnique2Lisenter {
    void onSuccess();

    void onFail();
}
