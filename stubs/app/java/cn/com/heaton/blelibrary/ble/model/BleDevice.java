/*
 * Stand-in for the BLE scan library cn.com.heaton.blelibrary (not served by any registry): a device
 * seen by a scan.
 */
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    private final String bleAddress;
    private final String bleName;

    public BleDevice(String bleAddress, String bleName) {
        this.bleAddress = bleAddress;
        this.bleName = bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }
}
