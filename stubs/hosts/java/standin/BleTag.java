// Stand-in for the tag (a BLE device of the tag maker, not to be had here), for runs and tests under
// Robolectric: advertises its name and address with an RSSI to the running scans, accepts the GATT
// connection, offers one service with Config's RX (write), TX and 2TX (notify) characteristics,
// answers the commands written to RX on TX, reports its RSSI and can leave range.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norvelio.blecontrol.config.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Commands (one byte unless told) and replies on TX: 0x50 serial -> the serial as ASCII text;
 * '2' firmware version -> 0x82 and the version "a.b.c" as three bytes; 0x40 bind, 0x42 ring,
 * 0x43 reset, 0x21 battery measuring -> 82 00 00; 0x41 battery -> 82 00 level; 0x38 device info ->
 * 0x88, the guid (4 bytes) and the version as 5 bytes of text; 0x38 and 4 bytes sets the guid -> 0x85.
 * Replies go out only after the app has enabled TX's notifications. Everything runs on the main looper.
 */
public class BleTag {
    private static final UUID SERVICE = UUID.fromString("7c3e0001-58a1-4f2b-9d6e-1b2c3d4e5f60");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 1000;

    private final String name;
    private final String address;
    private final String serial;
    private final String version;
    private final int battery;
    private int rssi;
    private boolean inRange;
    private byte[] guid = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic tx = notifying(Config.BLE_UUID_TX);
    private final List<BluetoothGatt> links = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                byte[] text = name.getBytes(StandardCharsets.UTF_8);
                byte[] data = new byte[5 + text.length];
                System.arraycopy(new byte[]{2, 0x01, 0x06, (byte) (text.length + 1), 0x09}, 0, data, 0, 5);
                System.arraycopy(text, 0, data, 5, text.length);
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), rssi, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    /**
     * version is "a.b.c" (e.g. "0.2.2"), battery a percentage.
     */
    public BleTag(String name, String address, String serial, String version, int battery) {
        this.name = name;
        this.address = address;
        this.serial = serial;
        this.version = version;
        this.battery = battery;
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(Config.BLE_UUID_RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        service.addCharacteristic(notifying(Config.BLE_UUID_2TX));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Comes into range (or moves) at this RSSI and advertises every second.
     */
    public void enterRange(int rssi) {
        this.rssi = rssi;
        for (BluetoothGatt gatt : links) {
            shadowOf(gatt).setRssi(rssi);
        }
        if (!inRange) {
            inRange = true;
            handler.post(advertise);
        }
    }

    /**
     * Stops advertising and drops every link.
     */
    public void leaveRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        for (BluetoothGatt gatt : new ArrayList<>(links)) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /**
     * A new GATT client of this device: the tag sits between the shadow and the app's callback to
     * see the writes, and accepts the connection a moment later when in range.
     */
    private void accept(final BluetoothGatt gatt) {
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setRssi(rssi);
        shadowOf(gatt).setGattCallback(new Link(shadowOf(gatt).getGattCallback()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inRange && !shadowOf(gatt).isClosed()) {
                    links.add(gatt);
                    shadowOf(gatt).notifyConnection(address);
                }
            }
        });
    }

    private byte[] answer(byte[] command) {
        if (command.length == 5 && command[0] == 0x38) {
            guid = Arrays.copyOfRange(command, 1, 5);
            return new byte[]{(byte) 0x85};
        }
        if (command.length != 1) {
            return null;
        }
        switch (command[0]) {
            case 0x50:
                return serial.getBytes(StandardCharsets.US_ASCII);
            case '2':
                String[] parts = version.split("\\.");
                return new byte[]{(byte) 0x82, Byte.parseByte(parts[0]), Byte.parseByte(parts[1]), Byte.parseByte(parts[2])};
            case 0x40:
            case 0x42:
            case 0x43:
            case 0x21:
                return new byte[]{(byte) 0x82, 0, 0};
            case 0x41:
                return new byte[]{(byte) 0x82, 0, (byte) battery};
            case 0x38:
                byte[] info = new byte[10];
                info[0] = (byte) 0x88;
                System.arraycopy(guid, 0, info, 1, 4);
                System.arraycopy(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 5), 0, info, 5, 5);
                return info;
            default:
                return null;
        }
    }

    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                links.remove(gatt);
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] reply = Config.BLE_UUID_RX.equals(characteristic.getUuid()) ? answer(characteristic.getValue()) : null;
            if (reply != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (links.contains(gatt) && Arrays.equals(tx.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            tx.setValue(reply);
                            app.onCharacteristicChanged(gatt, tx, reply);
                        }
                    }
                });
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
