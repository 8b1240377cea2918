/*
 * Stand-in for the BLE scan library cn.com.heaton.blelibrary (not served by any registry): the
 * options the app sets at start, and scanning through Android's BluetoothLeScanner for the scan
 * period set there. Connecting is not part of it: BleControl connects through BluetoothDevice.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.HashSet;
import java.util.Set;

public class Ble {
    private static final int BLUETOOTH_NOT_SUPPORTED = 1;
    private static Ble instance;
    private final BluetoothAdapter adapter;
    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback<BleDevice> bleScanCallback;

    private final Runnable periodEnd = new Runnable() {
        @Override
        public void run() {
            BleScanCallback<BleDevice> callback = bleScanCallback;
            stopScan();
            callback.onStop();
        }
    };

    private Ble(BluetoothAdapter adapter, Options options) {
        this.adapter = adapter;
        this.options = options;
    }

    public static Options options() {
        return new Options();
    }

    public static Ble getInstance() {
        return instance;
    }

    public boolean isScanning() {
        return scanCallback != null;
    }

    /**
     * Reports every advertisement (each address once when ignoreRepeat is set) until the scan
     * period ends, then onStop.
     */
    public void startScan(final BleScanCallback<BleDevice> callback) {
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // Bluetooth is off.
            callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        final Set<String> seen = new HashSet<>();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (options.ignoreRepeat && !seen.add(device.getAddress())) {
                    return;
                }
                ScanRecord record = result.getScanRecord();
                callback.onLeScan(new BleDevice(device.getAddress(), device.getName()), result.getRssi(),
                        record == null ? new byte[0] : record.getBytes());
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.removeCallbacks(periodEnd);
                scanCallback = null;
                callback.onScanFailed(errorCode);
            }
        };
        callback.onStart();
        handler.postDelayed(periodEnd, options.scanPeriod);
        scanner.startScan(scanCallback);
    }

    /**
     * Ends the running scan without onStop.
     */
    public void stopScan() {
        handler.removeCallbacks(periodEnd);
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
        }
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    /**
     * Only the scan options act here; the connect and log options belong to the library's own
     * connecting, which the app does not use.
     */
    public static class Options {
        private boolean ignoreRepeat;
        private long scanPeriod = 10 * 1000;

        public Options setLogBleEnable(boolean logBleEnable) {
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setConnectTimeout(int connectTimeout) {
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public void create(Context context, InitCallback callback) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null || manager.getAdapter() == null) {
                callback.failed(BLUETOOTH_NOT_SUPPORTED);
                return;
            }
            instance = new Ble(manager.getAdapter(), this);
            callback.success();
        }
    }
}
