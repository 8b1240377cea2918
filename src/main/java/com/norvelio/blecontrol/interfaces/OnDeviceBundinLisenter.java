/*
 * Result callback without payload: success or failure only.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceBundinLisenter {
    void onSuccess();

    void onFail();
}
