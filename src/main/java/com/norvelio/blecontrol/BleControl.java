/*
 * Scans for Bluetooth LE devices, connects to them over GATT and exchanges short byte commands and
 * replies with them, all through one process-wide instance. Scan results from the Ble library pass
 * a name filter, and an optional advertisement filter, before they reach the scan listeners. A
 * connection enables notifications on the TX characteristics and records the RX characteristic.
 * After a 1.5 s delay it reports the link through the handler. Command methods register a listener
 * and append byte batches to the shared queue lists; writes to RX go one at a time, and each
 * confirmed write starts the next. Notifications are passed to the handler, which offers each
 * reply to the registered listeners in a fixed order and clears those it treats as one-shot.
 */
package com.norvelio.blecontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.norvelio.blecontrol.bean.BletoothDevice;
import com.norvelio.blecontrol.bean.DeviceInfo;
import com.norvelio.blecontrol.bean.DeviceInforBean;
import com.norvelio.blecontrol.bean.EventDevConnetState;
import com.norvelio.blecontrol.config.Config;
import com.norvelio.blecontrol.interfaces.OnBleDeviceInforListener;
import com.norvelio.blecontrol.interfaces.OnBleDevicesInforListener;
import com.norvelio.blecontrol.interfaces.OnBleRssiLisenter;
import com.norvelio.blecontrol.interfaces.OnClearDeviceGuidLisenter;
import com.norvelio.blecontrol.interfaces.OnClearDeviceInforListener;
import com.norvelio.blecontrol.interfaces.OnDeviceBundinLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceEqLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceGuidLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceResetLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceSnLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceUnique1Lisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceUnique2Lisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceUniqueLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceVoiceLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceVoidLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviveInfor;
import com.norvelio.blecontrol.interfaces.OnFirstBleDeviceInforListener;
import com.norvelio.blecontrol.interfaces.OnFlScanListener;
import com.norvelio.blecontrol.interfaces.OnResListener;
import com.norvelio.blecontrol.interfaces.OnScanListener;
import com.norvelio.blecontrol.interfaces.OnSkipNumListener;
import com.norvelio.blecontrol.interfaces.OnconnectListent;
import com.norvelio.blecontrol.util.BleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.eventbus.EventBus;

/**
 * The handler field is built with the no-argument Handler constructor when the instance is
 * created. The first getInstance call must therefore run on a thread that has a Looper, and every
 * message-driven listener call runs on that thread.
 */
public class BleControl {
    private static final String TAG = "ContentValues";
    /**
     * Each of these values has three uses: as mState, to pick which queue runner continues after a
     * write; as a MyThread mode; and as a handler message code.
     */
    public static final int starScanningFlag = 1;
    public static final int connectFlag = 2;
    /**
     * Default adapter, used only by checkBle and isEnabled; scanning and connecting use
     * bluetoothAdapter, which stays null until init runs.
     */
    private BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices found by the current scan, with at most one entry per address; each scan start
     * clears the list, and in one-shot mode an empty list at stop produces the null report.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private List<BluetoothGatt> mGattList = new ArrayList<>();
    /**
     * GATT handle for each connected device, keyed by BluetoothDevice.getAddress(). It is filled
     * by both connect methods and by reconnect attempts, and entries are removed when message 12
     * handles a disconnect.
     */
    private Map<String, BluetoothGatt> map = new HashMap<>();
    /**
     * One flag for every link: it becomes true after any service discovery and false only when a
     * drop is reported rather than retried.
     */
    private boolean ISCONNECT = false;
    private Context context;
    OnDeviveInfor onDeviveInfor;
    private static BleControl instance;
    /**
     * RX characteristic of the link whose services were discovered most recently;
     * continueRueneCommand writes to it through mBluetoothGatt.
     */
    BluetoothGattCharacteristic mRxBLEChar = null;
    /**
     * Handler message codes: the firmware-version timeout and the legacy-scan restart tick.
     */
    private static final int TIME_OUT_FWVESION = 0x188;
    private static final int RESCAN = 10000;

    /**
     * Timer thread started by start(); start reuses an existing one rather than creating another,
     * and stop() clears the field.
     */
    private MyThread thread;
    /**
     * Set by the last enqueue: starScanningFlag makes onCharacteristicWrite continue with
     * continueRueneCommand, connectFlag with continueRueneCommands.
     */
    private int mState = -1;
    /**
     * Bundle keys that carry reply bytes and the sending device from the GATT callback to the
     * handler.
     */
    private String res_skip_key = "res_skip_key";
    private String res_key = "res_key";
    private String res_gatt = "res_gatt";
    /**
     * Address passed to the most recent connectDevices call.
     */
    private String mMac = "";
    /**
     * Advertised names compared, ignoring case, against the device name in addDevice.
     */
    private String bleNameFiltter = "citytag";
    private String bleNameFiltter2 = "CityFinder";
    private String bleNameFiltter3 = "CityPager";


    /**
     * Creates the instance lazily without synchronization. The context from the first call is
     * kept, and contexts passed to later calls are ignored.
     */
    public static BleControl getInstance(Context context) {
        if (instance == null) {
            instance = new BleControl(context);
        }
        return instance;
    }

    private BleControl(Context context) {
        this.context = context;
    }

    /**
     * Must run before scanDevice, scanningDevice, stopScanDevice or a connect call: each of those
     * returns early, silently, while bluetoothAdapter is null. A second call reuses the manager it
     * already has.
     */
    public void init() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        this.bluetoothAdapter = bluetoothManager.getAdapter();
    }

    private OnScanListener onScanListener;
    private OnFlScanListener onFlScanListener;
    private OnconnectListent onconnectListent;
    OnBleRssiLisenter onBleRssiLisenter;
    private OnResListener onResListener;
    private OnSkipNumListener onSkipNumListener;

    public void setOnResListener(OnResListener onResListener) {
        this.onResListener = onResListener;
    }

    public void setOnSkipNumListener(OnSkipNumListener onSkipNumListener) {
        this.onSkipNumListener = onSkipNumListener;
    }

    /**
     * 检查蓝牙是否可用
     */
    public boolean checkBle() {
        // A null default adapter means the phone has no Bluetooth. The Toast needs a thread with a
        // Looper, so call this from the UI thread.
        if (blueadapter == null) {
            Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 判断蓝牙是否打开
     */
    public boolean isEnabled() {
        // blueadapter is dereferenced without a check, so call checkBle first on hardware that may
        // lack Bluetooth.
        return blueadapter.isEnabled();
    }


    /**
     * Shared by scanDevice, scanningDevice and the delayed restart in onStop, so every scan
     * delivers results to addDevice.
     */
    BleScanCallback<BleDevice> scanCallback = new BleScanCallback<BleDevice>() {
        @Override
        public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
            // Every advertisement the library reports is filtered here, including repeats from an
            // address that was already seen.
            addDevice(device, rssi, scanRecord);
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.e(TAG, "onStart: ");
        }

        // In continuous mode, every time the library ends a scan a new one starts 1 s later,
        // unless stopScanDevice has been called since. In one-shot mode, the listener gets null
        // only when nothing matched.
        @Override
        public void onStop() {
            super.onStop();
            Log.e(TAG, "onStop: ");
            if (!isOnceScan) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStopScan) {
                            Ble.getInstance().startScan(scanCallback);  // 连续扫描
                        }
                    }
                }, 1000);
            } else {//只扫描一次 且没有扫描到设备的情况下
                // In one-shot mode, devices that matched were already reported one by one from
                // addDevice, so the stop adds a null report only when the list is empty.
                if (devices.size() == 0) {
                    if (onScanListener != null) {
                        onScanListener.IscanningDevice(null);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(TAG, "onScanFailed: " + errorCode);
        }
    };
    /**
     * Used only by the RESCAN handler case with the adapter's legacy startLeScan and stopLeScan.
     * Its body casts context to Activity, so the context must be an Activity whenever this
     * callback fires.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    /**
     * When true, addDevice drops advertisements whose hex text contains the pattern named in
     * setFillterAvd.
     */
    private boolean fillterAvd = false;

    /**
     * 是否过滤广播数据中含 1eff4c001219 的设备
     */
    public void setFillterAvd(boolean fillterAvd) {
        this.fillterAvd = fillterAvd;
    }


    /**
     * Reports an advertisement only if both name and address are present and the name passes the
     * filter. Every passing advertisement goes to both listeners, while devices keeps only the
     * first entry per address.
     */
    private void addDevice(BleDevice device, int rssi, byte[] scanRecord) {
        if (device != null) {
            if (device != null && device.getBleName() != null && device.getBleAddress() != null) {
                // The name passes if it ends in "ota" after lowercasing, or if it equals one of
                // the three filter names ignoring case. For example, "Tag-OTA" lowercases to
                // "tag-ota" and passes.
                if ((device.getBleName().toLowerCase().endsWith("ota")) ||
                        (device.getBleName().equalsIgnoreCase(bleNameFiltter) || device.getBleName().equalsIgnoreCase(bleNameFiltter2) || device.getBleName().equalsIgnoreCase(bleNameFiltter3))) {
                    // The check runs on the whole scan record converted to hex text, so the
                    // pattern may sit anywhere in the advertisement.
                    if (fillterAvd && BleUtils.bytesToHexString(scanRecord).contains("1eff4c001219")) {
                        return;
                    }
                    // The device is recorded only the first time its address appears. The reports
                    // below still go out for repeat sightings, so listeners must de-duplicate
                    // themselves.
                    if (isNewDevice(device.getBleAddress())) {
                        devices.add(device);
                    }
                    // Scan results always carry state 0; the id is the address followed directly
                    // by the name.
                    BletoothDevice btDevice = new BletoothDevice();
                    btDevice.setDeviceName(device.getBleName());
                    btDevice.setDeviceMac(device.getBleAddress());
                    btDevice.setDeviceId(device.getBleAddress() + device.getBleName());
                    btDevice.setRssi(rssi);
                    btDevice.setState(0);
                    if (this.onScanListener != null) {
                        this.onScanListener.IscanningDevice(btDevice);
                    }
                    if (this.onFlScanListener != null) {
                        this.onFlScanListener.IscanDevice(btDevice, rssi);
                    }
                }
            }
        }
    }


    /**
     * 列表中没有该地址的设备时返回 true
     */
    private boolean isNewDevice(String address) {
        boolean notFound = true;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getBleAddress().toString().equals(address.toString())) {
                notFound = false;
            }
        }
        return notFound;
    }

    /**
     * Starts continuous scanning. The listener and the mode flags are set before the adapter
     * check, so they change even when the call then returns early.
     */
    public void scanDevice(OnFlScanListener onFlScanListener) {
        isOnceScan = false;
        isStopScan = false;
        this.onFlScanListener = onFlScanListener;
        if (this.bluetoothAdapter == null) {
            return;
        }
        // The list is cleared before scanning, so devices found earlier are reported again as new.
        if (this.devices != null && this.devices.size() > 0) {
            this.devices.clear();
        }
        // If the library is already scanning, no new scan starts. The running scan continues, and
        // onStop reads the mode flags that were just set when that scan ends.
        if (!Ble.getInstance().isScanning()) {
            Ble.getInstance().startScan(scanCallback);
        }
    }

    boolean isOnceScan = false;
    boolean isStopScan = false;

    /**
     * Starts a one-shot scan; time is only logged, and the scan lasts as long as the library's own
     * scan period. onScanListener stays registered afterwards, so later scans also report to it.
     */
    public void scanningDevice(int time, OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
        isOnceScan = true;
        Log.d("ble", "scanningDevice");

        if (this.bluetoothAdapter == null) {
            Log.d("ble", "bluetoothAdapter is null");
            return;
        }
        if (this.devices != null && this.devices.size() > 0) {
            this.devices.clear();

        }
        Log.d("ble begin sacan", "interval=" + time);
        if (!Ble.getInstance().isScanning()) {
            Ble.getInstance().startScan(scanCallback);
        }
    }

    /**
     * Sets isStopScan before stopping the library scan. A restart posted by the resulting onStop
     * then finds the flag set when it runs, and continuous mode ends.
     */
    public void stopScanDevice() {
        if (this.bluetoothAdapter == null) {
            return;
        }
        this.bluetoothAdapter.cancelDiscovery();
        isStopScan = true;
        Ble.getInstance().stopScan();
    }


    /**
     * The current link, used by the single-device commands, RSSI reads, disConnectDevice and the
     * current-device getters. Each connect call and each reconnect attempt replaces it.
     */
    private BluetoothGatt mBluetoothGatt;

    public void setOnconnectListent(OnconnectListent onconnectListent) {
        this.onconnectListent = onconnectListent;
    }

    /**
     * Opens one link as the current link and closes the previous current GATT first. With a null
     * adapter the listener gets no callback at all; an empty or malformed address gets
     * Iconnect(null, false) at once.
     */
    public void connectDevice(String address, OnconnectListent onconnectListent) {
        this.onconnectListent = onconnectListent;
        if (this.bluetoothAdapter == null) {
            Log.d("connectDevice", "bluetoothAdapter is null");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            onconnectListent.Iconnect(null, false);
            return;
        }
        BluetoothDevice device;

        try {
            // Upper-casing lets a lower-case address through, because getRemoteDevice throws
            // IllegalArgumentException for anything that is not a valid upper-case address.
            device = this.bluetoothAdapter.getRemoteDevice(address.toUpperCase());
        } catch (IllegalArgumentException e) {
            //非法address 地址
            this.onconnectListent.Iconnect(null, false);
            return;
        }
        if (this.mBluetoothGatt != null) {
            this.mBluetoothGatt.close();
            this.mBluetoothGatt = null;
        }
        Log.d("connectDevice", "connectGatt");
        // Resetting the counter to 0 enables the reconnect retries in onConnectionStateChange for
        // this attempt only.
        countReConnect = 0;
        // The connectGatt overload with a transport argument exists from API 23; passing
        // TRANSPORT_LE asks for an LE link to a dual-mode device. Older versions use the
        // three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        }
        // Key is the device's own address string, which is upper-case; disConnectOneDevices and
        // getDeviceInfos need that exact form.
        map.put(device.getAddress(), mBluetoothGatt);
    }

    /**
     * Adds a link without closing the current one, so earlier links stay open in map beside it.
     * countReConnect is not reset here: after a link has come up it stays 3, and a drop is
     * reported without retries.
     */
    public void connectDevices(String mMac, int timeOut, OnconnectListent onconnectListent) {

        this.onconnectListent = onconnectListent;
        if (this.bluetoothAdapter == null) {
            return;
        }
        final BluetoothDevice device;
        try {
            // As in connectDevice, a lower-case address is accepted and a malformed one is
            // reported as a failed connect.
            device = this.bluetoothAdapter.getRemoteDevice(mMac.toUpperCase());
        } catch (IllegalArgumentException e) {
            this.onconnectListent.Iconnect(null, false);
            return;
        }
        this.mMac = mMac;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        }
        map.put(device.getAddress(), mBluetoothGatt);
        mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Only disconnects. Closing the GATT and pruning map and map_gatt happen later, in message 12,
     * once the disconnected callback is reported rather than retried.
     */
    public void disConnectDevice() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * The listener is replaced only when there is a current link, so Idisconnect for this drop
     * goes to the new listener.
     */
    public void disConnectGuidDevice(OnconnectListent onconnectListent) {
        if (mBluetoothGatt != null) {
            this.onconnectListent = onconnectListent;
            mBluetoothGatt.disconnect();
        }

    }

    /**
     * Disconnects every link in map. Entries are removed later by message 12, not during this
     * loop.
     */
    public void disConnectDevices() {
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                map.get(key).disconnect();
            }
        }

    }


    /**
     * The address must match exactly, in upper case, the form getAddress returns.
     */
    public void disConnectOneDevices(String mac) {
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                if (map.get(key).getDevice().getAddress().toString().equals(mac)) {
                    map.get(key).disconnect();
                }

            }
        }

    }


    /**
     * The platform calls these methods on a Bluetooth binder thread. Most results are handed to
     * handler as messages so listeners run on its thread; onReadRemoteRssi is the exception and
     * calls its listener directly.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.d("---StateChange", status + "，=newState" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d("---STATE_CONNECTED", "");
                // Setting the counter to 3 marks the link as up, so any later drop is reported as
                // a disconnect rather than retried.
                countReConnect = 3;
                // Notification setup and the RX lookup wait for onServicesDiscovered.
                gatt.discoverServices();

            }

            // disconnected from the GATT Server
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("---STATE_DISCONNECTED", "");
                // After connectDevice resets the counter to 0, a drop before the link is up is
                // retried up to three times (counts 0, 1, 2). Each retry closes the old GATT
                // first and keeps the new one in map in its place.
                if (countReConnect < 3) {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mBluetoothGatt = gatt.getDevice().connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        mBluetoothGatt = gatt.getDevice().connectGatt(context, false, mGattCallback);
                    }
                    map.put(gatt.getDevice().getAddress(), mBluetoothGatt);
                    countReConnect++;
                } else {
                    // The report path clears the single connected flag even when other links in
                    // map are still up.
                    ISCONNECT = false;
                    broadcastUpdate("com.cititap.citytag.ACTION_GATT_DISCONNECTED");
                    Message m = new Message();
                    m.what = 12;
                    Bundle b = new Bundle();
                    b.putParcelable("device", gatt.getDevice());
                    m.setData(b);
                    handler.sendMessage(m);
                    // Clearing the shared queue drops batches queued for any link, not only the
                    // one that dropped.
                    lists.clear();
                }
            }

        }

        // Runs on the binder thread and forwards the status unchecked, so the listener must handle
        // failed reads itself.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (onBleRssiLisenter != null) {
                onBleRssiLisenter.onRssi(gatt, rssi, status);
            }
        }

        // Walks every characteristic of every service. It enables TX notifications at once and 2TX
        // notifications 700 ms later, and records RX into mRxBLEChar and map_gatt.
        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Log.d("---onServicesDiscovered", status + "");
            for (int i = 0; i < gatt.getServices().size(); i++) {
                for (int j = 0; j < gatt.getServices().get(i).getCharacteristics().size(); j++) {

                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(Config.BLE_UUID_TX)) {
                        final BluetoothGattCharacteristic bluetoothGattCharacteristic = gatt.getServices().get(i).getCharacteristics().get(j);
                        setNotificationForCharacteristic(gatt, bluetoothGattCharacteristic, true);
                    }
                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(Config.BLE_UUID_2TX)) {
                        final BluetoothGattCharacteristic bluetoothGattCharacteristic = gatt.getServices().get(i).getCharacteristics().get(j);
                        // The 2TX setup is delayed by 700 ms so the TX descriptor write can finish
                        // first; the client refuses a second descriptor write while one is still
                        // pending.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                set2NotificationForCharacteristic(gatt, bluetoothGattCharacteristic, true);
                            }
                        }, 700);

                    }

                    // With several links, mRxBLEChar ends up holding the RX of whichever link
                    // finished discovery last.
                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(Config.BLE_UUID_RX)) {
                        mRxBLEChar = gatt.getServices().get(i).getCharacteristics().get(j);
                        map_gatt.put(gatt, mRxBLEChar);
                    }
                }
            }
            // This is set whatever the discovery status was. A write left in flight on an earlier
            // link is never confirmed, so none is counted on this one.
            ISCONNECT = true;
            isWriting = false;
            // Iconnect arrives about 1.5 s after discovery, after the 700 ms 2TX setup was posted.
            // Without a listener, message 11 is never sent, so the EventBus connected event is
            // skipped too.
            if (onconnectListent != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = 11;
                        Bundle b = new Bundle();
                        b.putParcelable("device", gatt.getDevice());
                        m.setData(b);
                        handler.sendMessage(m);
                    }
                }, 1500);

            } else {
                Log.d("---StateChange", status + "");
            }

            // This broadcast goes out after every discovery, with or without a listener.
            broadcastUpdate("com.cititap.citytag.ACTION_GATT_CONNECTED");
        }

        // Read results are only logged; no listener receives them.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("---onReadData", BleUtils.bytesToHexString(characteristic.getValue()));
            }
        }

        // Only writes to RX count toward the queue. A failed write clears isWriting without
        // continuing, so the remaining batches wait until the next enqueue starts the runner
        // again.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(Config.BLE_UUID_RX)) {
                isWriting = false;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d("onCharacteristicWrite", "mState=" + mState);
                    // The runner that continues depends on the last enqueue, not on which link
                    // confirmed the write.
                    switch (mState) {
                        case starScanningFlag:
                            continueRueneCommand();
                            break;
                        case connectFlag:
                            continueRueneCommands();
                            break;
                    }
                }
            }
        }

        // Runs on the binder thread and only forwards data: TX replies go to message 10, and 2TX
        // frames go to message 13.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Empty TX values are dropped here, so the handler can read b[0] without a length
            // check.
            if (Config.BLE_UUID_TX.equals(characteristic.getUuid())) {
                if (characteristic.getValue().length <= 0) {
                    return;
                }
                Log.v("[Phone]<<==[device]:", BleUtils.bytesToHexString(characteristic.getValue()));
                Message m = new Message();
                m.what = 10;
                Bundle b = new Bundle();
                b.putByteArray(res_key, characteristic.getValue());
                b.putParcelable(res_gatt, gatt.getDevice());
                m.setData(b);
                handler.sendMessage(m);

            }

            // A 2TX frame is forwarded only if its hex text starts with "8688", a skip listener is
            // set, and it is exactly 20 bytes long; otherwise it is dropped.
            if (Config.BLE_UUID_2TX.equals(characteristic.getUuid())) {
                if (!BleUtils.bytesToHexString(characteristic.getValue()).startsWith("8688")) {
                    return;
                }
                if (onSkipNumListener != null) {
                    if (characteristic.getValue().length != 20) {
                        return;
                    }
                    Message m = new Message();
                    m.what = 13;
                    Bundle b = new Bundle();
                    b.putByteArray(res_skip_key, characteristic.getValue());
                    b.putParcelable("device", gatt.getDevice());
                    m.setData(b);
                    handler.sendMessage(m);
                }
            }
        }
    };

    /**
     * Seconds MyThread sleeps between ticks, so each tick comes 15 000 ms after the last.
     */
    private int sleepTime = 15;

    /**
     * Sends the character '2' (byte 0x32). The 3 s timeout is armed even when the write is
     * refused, so the listener always gets a result: a reply of at least 4 bytes, or version
     * "000000" when the timeout fires first.
     */
    public void getFwVersion(OnDeviveInfor onDeviveInfor) {
        this.onDeviveInfor = onDeviveInfor;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {'2'};
        list.add(b);
        continueWriteBLECommind(list);
        handler.sendEmptyMessageDelayed(TIME_OUT_FWVESION, 3000);
    }


    /**
     * Returns true whenever the connected flag is set, even if continueWriteBLECommind then
     * refuses because no RX characteristic or current link exists.
     */
    public boolean gotoOta() {
        if (getConnectState()) {
            List<byte[]> list = new ArrayList<>();
            list.add(BleData.gotoOTA());
            continueWriteBLECommind(list);
            return true;
        } else {
            return false;
        }
    }

    /**
     * While isFirstW is true, the next 0x88 reply, or an unclaimed 0x85, goes to the first-info
     * listener, and the flag is cleared.
     */
    boolean isFirstW = false;
    boolean isFirstW1 = false;

    /**
     * When not connected, the listener gets deviceInforFail and the write that follows is refused,
     * so nothing is sent.
     */
    public void getDeviceInfo(OnBleDeviceInforListener onBleDeviceInforListener) {
        this.onBleDeviceInforListener = onBleDeviceInforListener;
        if (!getConnectState()) {
            onBleDeviceInforListener.deviceInforFail();
        }
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.getDeviceInfo());
        continueWriteBLECommind(list);
    }

    /**
     * Routes the reply to the first-info listener by setting isFirstW before queueing; the flag
     * stays set if the write is refused.
     */
    public void getFirstDeviceInfo(OnFirstBleDeviceInforListener onFirstBleDeviceInforListener) {
        this.onFirstBleDeviceInforListener = onFirstBleDeviceInforListener;
        isFirstW = true;
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.getDeviceInfo());
        continueWriteBLECommind(list);
    }

    /**
     * Lets callers set or clear the first-info routing directly, for example after a refused
     * request.
     */
    public void setFlay(boolean w) {
        isFirstW = w;
    }

    public void setFlay1(boolean w) {
        isFirstW1 = w;
    }


    /**
     * Registers the multi-device and single-device info listeners; for a 0x88 reply the
     * multi-device one takes precedence.
     */
    public void setListener(OnBleDeviceInforListener onBleDeviceInforListener, OnBleDevicesInforListener onBleDevicesInforListener) {
        this.onBleDeviceInforListener = onBleDeviceInforListener;
        this.onBleDevicesInforListener = onBleDevicesInforListener;
    }

    /**
     * Link chosen by getDeviceInfos, whose RX continueWriteBLEComminds writes to.
     */
    BluetoothGatt bluetoothGatts = null;

    public void setFirstWriteNull() {
        onFirstBleDeviceInforListener = null;
    }

    /**
     * Sends the device-info request to one link from map rather than the current link, through
     * continueWriteBLEComminds.
     */
    public void getDeviceInfos(String mMac, OnBleDevicesInforListener onBleDevicesInforListener) {

        this.onBleDevicesInforListener = onBleDevicesInforListener;
        bluetoothGatts = null;
        // The MAC must match the map key exactly: the device's address in upper case.
        // With no match, nothing is sent and no callback fires.
        for (Map.Entry<String, BluetoothGatt> entry : map.entrySet()) {

            if (mMac.equals(entry.getKey())) {
                bluetoothGatts = entry.getValue();
            }
        }
        if (bluetoothGatts == null) {
            return;
        }
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.getDeviceInfo());
        // The send also needs that link's RX entry in map_gatt, which exists only after its
        // services were discovered.
        continueWriteBLEComminds(list);
    }

    /**
     * Sends byte 0x70 on the current link and registers no listener of its own, so the reply goes
     * to whatever listeners are already set.
     */
    public void goOta() {
        onDeviceResetLisenter = onDeviceResetLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X70};
        list.add(b);
        continueWriteBLECommind(list);
    }

    /**
     * A 3-byte reply counts as success and any other length as failure; the listener is cleared
     * after one reply.
     */
    public void reset(OnDeviceResetLisenter onDeviceResetLisenter) {
        this.onDeviceResetLisenter = onDeviceResetLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X43};
        list.add(b);
        continueWriteBLECommind(list);
    }

    /**
     * Sends 0x42; the voice listener succeeds on a 3-byte reply, but listeners earlier in the
     * message-10 chain take the reply first.
     */
    public void setVoice(OnDeviceVoiceLisenter onDeviceVoiceLisenter) {
        this.onDeviceVoiceLisenter = onDeviceVoiceLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X42};
        list.add(b);

        continueWriteBLECommind(list);
    }

    /**
     * Sends the caller's bytes unchanged; success is judged only by a reply length of 3.
     */
    public void setUnique1(byte[] command, OnDeviceUnique1Lisenter onDeviceUnique1Lisenter) {
        this.onDeviceUnique1Lisenter = onDeviceUnique1Lisenter;
        List<byte[]> listCommand = new ArrayList<>();
        listCommand.add(command);
        continueWriteBLECommind(listCommand);
    }

    /**
     * Same as setUnique1, with its own listener, which comes after Unique1 in the reply chain.
     */
    public void setUnique2(byte[] command, OnDeviceUnique2Lisenter onDeviceUnique2Lisenter) {
        this.onDeviceUnique2Lisenter = onDeviceUnique2Lisenter;
        List<byte[]> listCommand = new ArrayList<>();
        listCommand.add(command);
        continueWriteBLECommind(listCommand);
    }


    /**
     * Sends the caller's bytes; the reply succeeds if its hex text starts with "820000", and the
     * listener is cleared after one reply.
     */
    public void setDeviceCommand(byte[] command, OnDeviceVoidLisenter onDeviceVoidLisenter) {
        this.onDeviceVoidLisenter = onDeviceVoidLisenter;
        if (onDeviceVoidLisenter == null) {
            Log.d("setDeviceCommand", "null-----------");
        } else {
            Log.d("setDeviceCommand", "==========-----------");
        }
        List<byte[]> listCommand = new ArrayList<>();
        listCommand.add(command);
        continueWriteBLECommind(listCommand);
    }

    /**
     * Registers no listener, so the reply goes to whatever listeners are already set.
     */
    public void syncStepTarget(int step, int time) {

        List<byte[]> list = new ArrayList<>();
        list.add(BleData.setStepsTarget(step, time));
        continueWriteBLECommind(list);
    }

    /**
     * Sends 0x36 with no listener of its own.
     */
    public void getTarget() {

        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X36};
        list.add(b);
        continueWriteBLECommind(list);
    }

    /**
     * Payload built by BleData from the two limits; no listener is registered.
     */
    public void getCnAndBattery(int fristmax, int secondmax) {

        List<byte[]> list = new ArrayList<>();
        list.add(BleData.getCNAndBattery(fristmax, secondmax));
        continueWriteBLECommind(list);
    }

    /**
     * The listener is stored but message 10 never consults it, so no reply reaches it.
     */
    public void clearDeviceGuid(OnClearDeviceGuidLisenter onClearDeviceGuidLisenter) {
        this.onClearDeviceGuidLisenter = onClearDeviceGuidLisenter;
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.clearDeviceGuid());
        continueWriteBLECommind(list);
    }

    /**
     * The clear-info listener is not cleared when it fires, so call this to stop it taking every
     * later 0x85 reply.
     */
    public void setClearNull() {
        onClearDeviceInforListener = null;
    }

    /**
     * The listener takes any 0x85 reply ahead of the first-info and GUID listeners until
     * setClearNull.
     */
    public void clearDeviceInfor(OnClearDeviceInforListener onClearDeviceInforListener) {
        this.onClearDeviceInforListener = onClearDeviceInforListener;
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.clearDeviceInfo());
        continueWriteBLECommind(list);
    }

    /**
     * A 0x85 reply reaches the GUID listener only when no clear-info listener is set and isFirstW
     * is false.
     */
    public void setDeviceGuid(String guid, OnDeviceGuidLisenter onDeviceGuidLisenter) {
        this.onDeviceGuidLisenter = onDeviceGuidLisenter;
        List<byte[]> list = new ArrayList<>();
        list.add(BleData.setDeviceGuid(guid));
        continueWriteBLECommind(list);
    }

    /**
     * 200 is above any signed byte (at most 127), so the first reading always replaces it. It is
     * reset to 200 after each report or failure.
     */
    int mEq = 200;
    /**
     * Resends made by the handler's message 64 for the current bind attempt; reset to 0 on any
     * reply or final failure.
     */
    private int bundinReTry = 0;

    /**
     * Sends 0x21. A reply of exactly 82 00 00 makes the handler send 0x41 through getEq() 2 s
     * later, keeping this listener; a 3-byte reply starting 82 00 reports its third byte.
     */
    public void getEq(OnDeviceEqLisenter onDeviceEqLisenter) {
        this.onDeviceEqLisenter = onDeviceEqLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X21};
        list.add(b);
        continueWriteBLECommind(list);
    }

    /**
     * Sends 0x41 without touching the eq listener, so the pending eq request receives the reply.
     */
    public void getEq() {
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X41};
        list.add(b);
        continueWriteBLECommind(list);
    }


    /**
     * Sends 0x40 and arms the 3 s timeout that message 64 turns into resends. Any reply clears the
     * timer: one starting "820000" is success, and any other reply is failure.
     */
    public void goBindin(OnDeviceBundinLisenter onDeviceBundinLisenter) {
        this.onDeviceBundinLisenter = onDeviceBundinLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X40};
        list.add(b);

        continueWriteBLECommind(list);

        handler.sendEmptyMessageDelayed(64, 3000);

    }


    /**
     * The SN listener is checked first in message 10, so it takes the very next TX reply whatever
     * its content.
     */
    public void getSn(OnDeviceSnLisenter onDeviceSnLisenter) {
        this.onDeviceSnLisenter = onDeviceSnLisenter;
        List<byte[]> list = new ArrayList<>();
        byte[] b = {(byte) 0X50};
        list.add(b);
        continueWriteBLECommind(list);
    }

    ReadWriteLock rwl = new ReentrantReadWriteLock();
    boolean isReconnect = true;
    /**
     * 3 means no reconnect retries remain; only connectDevice sets it to 0.
     */
    int countReConnect = 3;
    /**
     * True from an accepted write to RX until onCharacteristicWrite confirms it. A GATT client
     * refuses a write while another is in flight, so later commands wait in lists until then.
     */
    boolean isWriting = false;

    /**
     * Queues one batch for the current link. It needs the connected flag, an RX characteristic and
     * a current GATT; it returns true when the batch is queued, not when it is sent.
     */
    private boolean continueWriteBLECommind(List<byte[]> list) {
        if (!getConnectState()) {
            return false;
        }
        if (mRxBLEChar == null || mBluetoothGatt == null) {
            return false;
        }
        // The mode is switched before the batch is added, so the confirmations still to come for
        // writes already queued also continue through continueRueneCommand.
        mState = starScanningFlag;
        // The write runs now only if none is in flight; otherwise onCharacteristicWrite picks up
        // this batch after the earlier writes.
        lists.add(list);
        if (!isWriting) {
            continueRueneCommand();
        }
        return true;
    }

    /**
     * Queues one batch for the link in bluetoothGatts. It uses that link's RX from map_gatt and
     * returns false if either is missing.
     */
    private boolean continueWriteBLEComminds(List<byte[]> list) {
        if (!getConnectState()) {
            return false;
        }
        rxblechar = null;
        // The keys are copied into a list before the search; the last matching entry sets
        // rxblechar.
        List<BluetoothGatt> gattsList = new ArrayList<>();
        for (BluetoothGatt bluetoothGatt : map_gatt.keySet()) {
            gattsList.add(bluetoothGatt);
        }
        for (BluetoothGatt gatts : gattsList) {
            if (gatts.equals(bluetoothGatts)) {
                rxblechar = map_gatt.get(gatts);
            }
        }
        if (rxblechar == null || bluetoothGatts == null) {
            return false;
        }
        mState = connectFlag;
        lists.add(list);
        if (!isWriting) {
            continueRueneCommands();
        }
        return true;
    }


    /**
     * Reflects ISCONNECT only, so it is true while any link has completed discovery and no drop
     * has been reported since.
     */
    public boolean getConnectState() {
        return this.ISCONNECT;
    }

    /**
     * FIFO of batches shared by both runners. For example, queueing [a, b] and then [c] writes a,
     * b and c in that order, each after the previous write is confirmed.
     */
    List<List<byte[]>> lists = new ArrayList<>();

    /**
     * Sends the head byte array through rxblechar on bluetoothGatts; continueRueneCommand does the
     * same through the current link.
     */
    private void continueRueneCommands() {
        if (this.lists.size() > 0) {
            if (this.lists.size() <= 0) {
                return;
            }
            // An empty batch at the head is left in place and nothing is written.
            if (this.lists.get(0).size() <= 0) {
                return;
            }
            rwl.readLock().lock();
            Log.v("[Phone]==>>[device]", BleUtils.bytesToHexString(this.lists.get(0).get(0)));
            rxblechar.setValue(this.lists.get(0).get(0));
            if (lists.get(0).size() > 1) {
                // Arrays compare by identity, so remove(Object) deletes the item just copied into
                // the characteristic. A batch is dropped with its last item.
                lists.get(0).remove(lists.get(0).get(0));
            } else {
                lists.remove((lists.get(0)));
            }
            rwl.readLock().unlock();
            isWriting = true;
            // When the platform refuses the write, the popped item is not put back.
            if (!bluetoothGatts.writeCharacteristic(rxblechar)) {
                isWriting = false;
            }
        }


    }

    /**
     * Sends the next queued item on the current link. It runs from an enqueue when no write is in
     * flight, or from a confirmed write when mState is starScanningFlag.
     */
    private void continueRueneCommand() {
        if (this.lists.size() > 0) {
            if (this.lists.size() <= 0) {
                return;
            }
            if (this.lists.get(0).size() <= 0) {
                return;
            }
            rwl.readLock().lock();
            Log.v("[Phone1]==>>[device]", BleUtils.bytesToHexString(this.lists.get(0).get(0)));
            mRxBLEChar.setValue(this.lists.get(0).get(0));
            if (lists.get(0).size() > 1) {
                lists.get(0).remove(lists.get(0).get(0));
            } else {
                lists.remove((lists.get(0)));
            }
            rwl.readLock().unlock();
            // The value is set before the call, because writeCharacteristic sends whatever the
            // characteristic currently holds. isWriting is set first, since the confirmation can
            // come before the call returns.
            isWriting = true;
            if (!mBluetoothGatt.writeCharacteristic(mRxBLEChar)) {
                isWriting = false;
            }
        }
    }


    /**
     * Enables notifications locally, then writes each non-null descriptor of the characteristic
     * with the notify or indicate value, whichever the properties allow; notify wins when both are
     * present.
     */
    private void setNotificationForCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.bluetoothAdapter == null || gatt == null) {
            return;
        }
        // A refusal here is only logged, and the descriptor writes still go ahead.
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.d(TAG, "Seting proper notification status for characteristic failed!");
        }

        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            if (dp != null) {

                // If the characteristic allows neither property, the descriptor is written with
                // whatever value it already holds.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                gatt.writeDescriptor(dp);
            }
        }
    }

    /**
     * RX characteristic of bluetoothGatts, looked up fresh on each continueWriteBLEComminds call.
     */
    BluetoothGattCharacteristic rxblechar;
    /**
     * RX characteristic of each discovered link; message 12 removes the entry when that device's
     * disconnect is reported.
     */
    Map<BluetoothGatt, BluetoothGattCharacteristic> map_gatt = new HashMap<>();

    /**
     * Same steps as setNotificationForCharacteristic, used for the 2TX characteristic 700 ms after
     * discovery.
     */
    private void set2NotificationForCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.bluetoothAdapter == null || gatt == null) {
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.d(TAG, "Seting proper notification status for characteristic failed!");
        }

        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            if (dp != null) {

                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                gatt.writeDescriptor(dp);
            }
        }
    }


    /**
     * In-process broadcast with no extras; receivers learn only the action.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Message codes: 1 and 2 are timer ticks, 10 a TX reply, 11 connected, 12 disconnected, 13 a
     * 2TX frame, 64 the bind timeout, plus TIME_OUT_FWVESION and RESCAN.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each retry resends 0x40. The 3 s timer goBindin queues is replaced by one of 2 s,
                // so one timer runs per retry, and onFail comes once, after three resends.
                case 64:
                    if (bundinReTry < 3) {
                        goBindin(onDeviceBundinLisenter);
                        bundinReTry++;
                        removeMessages(64);
                        sendEmptyMessageDelayed(64, 2000);
                    } else {
                        bundinReTry = 0;
                        onDeviceBundinLisenter.onFail();
                        onDeviceBundinLisenter = null;
                    }
                    break;
                // Reached only when no reply of 4 or more bytes cancelled the timer within 3 s;
                // the listener then gets version "000000".
                case TIME_OUT_FWVESION:
                    if (onDeviveInfor != null) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDeviceVersion("000000");
                        onDeviveInfor.onDevice(deviceInfo);
                        onDeviveInfor = null;
                    }
                    break;
                case 10:
                    byte[] b = msg.getData().getByteArray(res_key);
                    BluetoothDevice bluetoothDevice = msg.getData().getParcelable(res_gatt);
                    // The first byte, read as unsigned, picks the reply type below; for example
                    // 0x85 gives 133.
                    int type = b[0] & 0XFF;
                    // Listeners are offered the reply in a fixed order. Each of the first seven
                    // that is set consumes the reply and returns, so a later listener waits until
                    // the earlier ones are cleared.
                    if (onDeviceSnLisenter != null) {
                        Log.d("onDeviceSnLisenter", "回调数据");
                        onDeviceSnLisenter.onSnData(b);
                        onDeviceSnLisenter = null;
                        return;
                    }
                    Log.d("onDeviceSnLisenter", "is null");
                    if (onDeviceUniqueLisenter != null) {
                        Log.d("onDeviceUniqueLisenter", "回调数据");
                        onDeviceUniqueLisenter.onSnData(b);
                        onDeviceUniqueLisenter = null;
                        return;
                    }
                    Log.d("onDeviceUniqueLisenter", "is null");
                    if (onDeviceEqLisenter != null) {
                        String value = BleUtils.bytesToHexString(b);
                        // Only the exact 3-byte reply 82 00 00 triggers the delayed retry, and the
                        // eq listener stays registered for it.
                        if (b.length == 3 && value.equals("820000")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getEq();
                                }
                            }, 2000);
                            return;
                        }

                        // counteq starts at 0 and only this branch changes it, so the first
                        // matching reply is reported at once: with b[2] = 0x1E, mEq becomes 30,
                        // onEq(30) fires and mEq returns to 200.
                        if (b.length == 3 && value.startsWith("8200")) {
                            // The byte is signed; for example 0x9C is read as -100, which also
                            // replaces the sentinel 200.
                            byte eq = b[2];
                            if (counteq < 0) {
                                counteq++;
                                if (mEq > eq) {
                                    mEq = eq;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getEq(onDeviceEqLisenter);
                                    }
                                },1000);
                                return;
                            } else {
                                counteq = 0;
                                if (mEq > eq) {
                                    mEq = eq;
                                }
                                onDeviceEqLisenter.onEq(mEq);
                                mEq = 200;
                            }

                        } else {
                            counteq = 0;
                            mEq = 200;
                            onDeviceEqLisenter.onEqFail();
                        }
                        onDeviceEqLisenter = null;
                        return;
                    }
                    // A bind reply cancels the pending message 64 and resets the retry count
                    // before the result is reported.
                    if (onDeviceBundinLisenter != null) {
                        String value = BleUtils.bytesToHexString(b);
                        handler.removeMessages(64);
                        bundinReTry = 0;
                        if (value.startsWith("820000")) {
                            onDeviceBundinLisenter.onSuccess();
                        } else {
                            onDeviceBundinLisenter.onFail();
                        }
                        onDeviceBundinLisenter = null;
                        return;
                    }
                    Log.d("onDeviceBundinLisenter", "is null");
                    // The void listener succeeds on any reply whose hex text starts with "820000".
                    if (onDeviceVoidLisenter != null) {
                        String value = BleUtils.bytesToHexString(b);
                        if (value.startsWith("820000")) {
                            onDeviceVoidLisenter.onSuccess();
                        } else {
                            onDeviceVoidLisenter.onFail();
                        }
                        onDeviceVoidLisenter = null;
                        return;
                    }
                    Log.d("onDeviceVoidLisenter", "is null");
                    // Unique1 and Unique2 judge success by length alone: exactly 3 bytes.
                    if (onDeviceUnique1Lisenter != null) {
                        Log.d("onDeviceUnique1Lisenter", "is null");
                        if (b.length == 3) {
                            onDeviceUnique1Lisenter.onSuccess();
                        } else {
                            onDeviceUnique1Lisenter.onFail();
                        }
                        onDeviceUnique1Lisenter = null;
                        return;
                    }
                    Log.d("onDeviceUnique1Lisenter", "is null");
                    if (onDeviceUnique2Lisenter != null) {
                        if (b.length == 3) {
                            onDeviceUnique2Lisenter.onSuccess();
                        } else {
                            onDeviceUnique2Lisenter.onFail();
                        }
                        onDeviceUnique2Lisenter = null;
                        return;
                    }
                    Log.d("onDeviceUnique2Lisenter", "is null");
                    // The voice and reset branches do not return, so the same reply continues to
                    // the version check and the type switch.
                    if (onDeviceVoiceLisenter != null) {
                        if (b.length == 3) {
                            onDeviceVoiceLisenter.onSuccess();
                        } else {
                            onDeviceVoiceLisenter.onFail();
                        }
                        onDeviceVoiceLisenter = null;
                    }
                    if (onDeviceResetLisenter != null) {
                        if (b.length == 3) {
                            onDeviceResetLisenter.onSuccess();
                        } else {
                            onDeviceResetLisenter.onFail();
                        }
                        onDeviceResetLisenter = null;
                    }

                    // Bytes 1 to 3 of the reply become the version. A reply shorter than 4 bytes
                    // leaves the listener and its timeout in place.
                    if (onDeviveInfor != null) {
                        handler.removeMessages(TIME_OUT_FWVESION);
                        if (b.length >= 4) {
                            byte[] versionBytes = new byte[3];
                            System.arraycopy(b, 1, versionBytes, 0, 3);
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setDeviceVersion(BleUtils.bytesToVersion(versionBytes));
                            onDeviveInfor.onDevice(deviceInfo);
                            onDeviveInfor = null;
                        }
                    }

                    // Types not listed here are ignored once the listeners above have had their
                    // turn.
                    switch (type) {
                        case 133: // 0x85
                            // This listener is not cleared here, so every 0x85 reply returns at
                            // this point until setClearNull.
                            if (onClearDeviceInforListener != null) {
                                onClearDeviceInforListener.onSuccess();
                                return;
                            }
                            // A 0x85 reply consumed here clears isFirstW, so a 0x88 that arrives
                            // later goes to the other info listeners.
                            if (isFirstW) {
                                isFirstW = false;
                                if (onFirstBleDeviceInforListener != null) {
                                    onFirstBleDeviceInforListener.onSuccess();
                                }
                                return;
                            }
                            if (onDeviceGuidLisenter != null) {
                                onDeviceGuidLisenter.onSuccess();
                            }
                            break;
                        case 134: // 0x86
                            if (b.length == 3 && b[1] == 0x00 && b[2] == 0x00) {
                                if (onDeviceVoidLisenter != null) {
                                    onDeviceVoidLisenter.onSuccess();
                                    return;
                                }
                            }
                            if (onDeviceVoidLisenter != null) {
                                onDeviceVoidLisenter.onFail();
                            }
                            break;

                        // Layout used: byte 0 is the type, bytes 1 to 4 the GUID as an int, bytes
                        // 5 to 9 the firmware text as hex; the total length gives the device type.
                        case 136: // 0x88，设备信息
                            Log.d("----BLE_DEVICE_INFOR:", BleUtils.bytesToHexString(b));
                            // Replies shorter than 10 bytes are ignored, since the copies below
                            // read up to index 9.
                            if (b.length < 10) {
                                break;
                            }
                            byte[] firs = new byte[5];
                            byte[] guid = new byte[4];
                            byte tyb = b[b.length - 1];
                            System.arraycopy(b, 5, firs, 0, 5);
                            System.arraycopy(b, 1, guid, 0, 4);
                            DeviceInforBean deviceInforBean = new DeviceInforBean();
                            String firmwareHex = BleUtils.bytesToHexString(firs);
                            String firmwareVersion = BleData.convertHexToString(firmwareHex);
                            int guidNumber = BleUtils.bytesToInt(guid, 0);
                            String guidText = String.valueOf(guidNumber);
                            deviceInforBean.setFirversion(firmwareVersion);
                            // A 9-digit GUID gets one leading zero: 123456789 becomes
                            // "0123456789". Other lengths, including negative values, are left as
                            // they are.
                            if (guidText.length() == 9) {
                                guidText = "0" + guidText;
                            }
                            deviceInforBean.setGuid(guidText);
                            deviceInforBean.setMac(bluetoothDevice.getAddress());
                            // 14 bytes gives type 0 and 15 bytes gives type 1; any other length
                            // leaves the bean's default.
                            if (b.length == 14) {
                                deviceInforBean.setType(0);
                            } else if (b.length == 15) {
                                deviceInforBean.setType(1);
                            }
                            // Routing order: the first-info listener while isFirstW is set, then
                            // the multi-device listener, then the single-device one. None of them
                            // is cleared here.
                            if (isFirstW && onFirstBleDeviceInforListener != null) {
                                isFirstW = false;
                                onFirstBleDeviceInforListener.deviceInfor(bluetoothDevice, deviceInforBean);
                            } else {
                                if (onBleDevicesInforListener != null) {
                                    onBleDevicesInforListener.deviceInfor(bluetoothDevice, deviceInforBean);
                                } else if (onBleDeviceInforListener != null) {
                                    onBleDeviceInforListener.deviceInfor(deviceInforBean);
                                }
                            }
                            break;
                    }
                    break;
                // The pending RESCAN message is removed first so only one 10 s restart cycle is
                // ever queued.
                case RESCAN:
                    handler.removeMessages(RESCAN);
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                    handler.sendEmptyMessageDelayed(RESCAN, 10 * 1000);
                    break;

                // A timer tick in connect mode only stops the timer thread.
                case connectFlag:
                    stop();
                    break;

                // The listener and EventBus both learn of the link from this message.
                case 11:
                    BluetoothDevice device = msg.getData().getParcelable("device");
                    if (onconnectListent != null) {
                        onconnectListent.Iconnect(device, true);
                    }
                    EventBus.getDefault().post(new EventDevConnetState(true));
                    break;
                // The listener and EventBus are told first. The GATT for that address is then
                // closed and removed, and its RX entries in map_gatt are pruned.
                case 12:
                    BluetoothDevice disconnectedDevice = msg.getData().getParcelable("device");
                    EventBus.getDefault().post(new EventDevConnetState(false));
                    if (onconnectListent != null) {
                        onconnectListent.Idisconnect(disconnectedDevice, true);
                    }
                    // Cleanup runs only if map still holds a GATT for that address.
                    if (map != null && map.get(disconnectedDevice.getAddress()) != null) {
                        map.get(disconnectedDevice.getAddress()).close();
                        map.remove(disconnectedDevice.getAddress());
                        Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> it = map_gatt.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<BluetoothGatt, BluetoothGattCharacteristic> entry = it.next();
                            if (entry.getKey().getDevice().equals(disconnectedDevice)) {
                                it.remove();
                            }
                        }
                    }
                    break;
                // A timer tick in scan mode ends the scan: it sends a null report if nothing was
                // found, stops the timer and stops scanning.
                case starScanningFlag:
                    if (onScanListener != null && devices.size() == 0) {
                        onScanListener.IscanningDevice(null);
                    }
                    stop();
                    stopScanDevice();
                    break;
                // The skip listener was non-null when the GATT callback queued this message.
                case 13:
                    BluetoothDevice sdevice = msg.getData().getParcelable("device");
                    onSkipNumListener.Irescommand(sdevice, msg.getData().getByteArray(res_skip_key));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts the timer only when none is running; the flag decides which message each tick sends.
     */
    private void start(int flag) {
        if (thread == null) {
            thread = new MyThread(flag);
            thread.start();
        }
    }

    /**
     * 线程扫描
     */
    private class MyThread extends Thread {
        /**
         * starScanningFlag or connectFlag; both handler cases call stop(), so in practice a thread
         * delivers one tick.
         */
        public int threadWhat;
        public boolean stop;

        public MyThread(int threadWhat) {
            this.threadWhat = threadWhat;
        }

        /**
         * Sleeps sleepTime seconds, then sends its flag as a message. It checks stop after waking
         * and after sending, so a stopped thread sends nothing more.
         */
        @Override
        public void run() {
            while (!stop) {
                try {
                    Thread.sleep(sleepTime * 1000);
                    if (stop) {
                        return;
                    }
                    switch (threadWhat) {
                        case starScanningFlag:
                            BleControl.this.handler.sendEmptyMessage(BleControl.starScanningFlag);
                            break;
                        case connectFlag:
                            BleControl.this.handler.sendEmptyMessage(BleControl.connectFlag);
                            break;
                    }
                    if (stop) {
                        return;
                    }

                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on and sleeps again.
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The thread ends only when its current sleep does, up to 15 s later. A start call made in the
     * meantime creates a new thread, and the old one returns without sending once it wakes.
     */
    private void stop() {
        if (thread != null) {
            thread.stop = true;
            thread = null;
        }
    }

    /**
     * Reply listeners set by the command methods; message 10 decides which of them receives each
     * TX reply.
     */
    public OnDeviceSnLisenter onDeviceSnLisenter;
    OnDeviceUnique1Lisenter onDeviceUnique1Lisenter;
    OnDeviceUnique2Lisenter onDeviceUnique2Lisenter;
    OnClearDeviceGuidLisenter onClearDeviceGuidLisenter = null;
    OnDeviceGuidLisenter onDeviceGuidLisenter = null;
    public OnDeviceEqLisenter onDeviceEqLisenter;
    OnDeviceResetLisenter onDeviceResetLisenter;
    public OnDeviceBundinLisenter onDeviceBundinLisenter;
    OnClearDeviceInforListener onClearDeviceInforListener = null;
    public OnDeviceVoidLisenter onDeviceVoidLisenter;
    OnBleDeviceInforListener onBleDeviceInforListener = null;
    OnFirstBleDeviceInforListener onFirstBleDeviceInforListener = null;
    OnBleDevicesInforListener onBleDevicesInforListener = null;
    OnDeviceVoiceLisenter onDeviceVoiceLisenter;
    public OnDeviceUniqueLisenter onDeviceUniqueLisenter;

    /**
     * The unique listener is second in the reply chain, after the SN listener.
     */
    public void getUnique(byte[] command, OnDeviceUniqueLisenter onDeviceUniqueLisenter) {
        this.onDeviceUniqueLisenter = onDeviceUniqueLisenter;
        List<byte[]> listCommand = new ArrayList<>();
        listCommand.add(command);
        continueWriteBLECommind(listCommand);
    }

    /**
     * The result arrives through onReadRemoteRssi on the binder thread, not on the handler's
     * thread; when not connected, nothing is read.
     */
    public void getConnectDevRssi(OnBleRssiLisenter onBleRssiLisenter) {
        this.onBleRssiLisenter = onBleRssiLisenter;
        if (getConnectState() && mBluetoothGatt != null) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Address of the current link only, or "" when the connected flag is false.
     */
    public String getCurrDevAdd() {
        if (getConnectState() && mBluetoothGatt != null) {
            return mBluetoothGatt.getDevice().getAddress();
        } else {
            return "";
        }
    }

    /**
     * getName may return null if the platform has no cached name for the device; "" is returned
     * when not connected.
     */
    public String getCurrDevName() {
        if (getConnectState() && mBluetoothGatt != null) {
            return mBluetoothGatt.getDevice().getName();
        } else {
            return "";
        }
    }

    /**
     * Starts at 0 and only the eq branch of message 10 changes it.
     */
    int counteq = 0;
}
