/*
 * Result callback without payload: success or failure of the reset.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceResetLisenter {
    void onSuccess();

    void onFail();
}
