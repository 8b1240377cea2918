/*
 * Stand-in for the OTA SDK (com.phy.ota.sdk, not served by any registry): the callback of a
 * firmware update.
 */
package com.phy.ota.sdk.firware;

public interface UpdateFirewareCallBack {
    void onError(int code);

    void onProcess(float process);

    void onUpdateComplete();
}
