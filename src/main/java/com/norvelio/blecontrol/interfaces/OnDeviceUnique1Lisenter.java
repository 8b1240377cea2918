/*
 * Result callback without payload, reporting only success or failure.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceUnique1Lisenter {
    void onSuccess();

    void onFail();
}
