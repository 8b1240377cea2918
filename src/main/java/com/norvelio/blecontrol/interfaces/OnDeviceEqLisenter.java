/*
 * Delivers an integer eq value read from the tag, or reports that the read failed.
 */
package com.norvelio.blecontrol.interfaces;

public interface OnDeviceEqLisenter {
    void onEq(int eq);

    void onEqFail();
}
