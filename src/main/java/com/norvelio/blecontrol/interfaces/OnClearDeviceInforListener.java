/*
 * Success-only callback; it has no method for a failed clear.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnClearDeviceInforListener {
    void onSuccess();
}
