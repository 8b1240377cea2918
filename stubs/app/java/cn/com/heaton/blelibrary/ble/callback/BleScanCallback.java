/*
 * Stand-in for the BLE scan library cn.com.heaton.blelibrary (not served by any registry): what a
 * scan reports.
 */
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {

    /**
     * One advertisement: the device, its RSSI and the raw advertising data.
     */
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    /**
     * The scan period has ended.
     */
    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
