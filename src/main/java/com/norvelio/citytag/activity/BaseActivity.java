/*
 * Base activity that sets up the shared BLE controller and network presenter, checks that
 * Bluetooth and location are on before a scan starts, and passes scan results to listeners that
 * screens register. checkble and checkble2 ask the system to turn Bluetooth on when it is off. The
 * answer comes back in onActivityResult, which starts the 15-argument scan if location is enabled.
 * Device callbacks arrive at IscanningDevice and IscanDevice and are forwarded to OnGpsPermisson
 * or OnGpsPermisson2. The isscan flag is shared by both callbacks and is reset at the start of
 * each check.
 */
package com.norvelio.citytag.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.bean.BletoothDevice;
import com.norvelio.blecontrol.interfaces.OnFlScanListener;
import com.norvelio.blecontrol.interfaces.OnScanListener;
import com.norvelio.citytag.R;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.util.MyLocal;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements OnScanListener, OnFlScanListener {
    protected Context mContext;
    public BleControl bleControl;
    public Presenter presenter;
    public OnGpsPermisson onGpsPermisson;
    public OnGpsPermisson2 onGpsPermisson2;
    public final static int REQUEST_CODE_LOCATION_SETTINGS = 101;
    public final static int REQUEST_CODE_OPNE_BLE = 102;
    /**
     * MAC filter for IscanningDevice: an empty string lets every device through, and any other
     * value admits only a device whose MAC equals it.
     */
    public String address = "";
    /**
     * Becomes true once a device has been reported, so OnGpsPermisson.onScanDevice fires at most
     * once per checkble or checkble2 call.
     */
    boolean isscan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext =  this;
        bleControl = BleControl.getInstance(this);
        bleControl.init();
        presenter = Presenter.getInstance(this).setIsEncode(true);
        // If checkBle fails, the activity finishes straight after creation.
        if (!bleControl.checkBle()) {
            finish();
        }
        L.d("ble base oncreat");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bleControl == null) {
            bleControl = BleControl.getInstance(this);
            bleControl.init();
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * When Bluetooth is off, this only launches the enable request; scanning then resumes in
     * onActivityResult under REQUEST_CODE_OPNE_BLE. When location is off, listeners get
     * onSuccess(false) and no scan starts.
     */
    public void checkble() {
        isscan=false;
        if (!bleControl.checkBle()) {
            finish();
        }
        if (!bleControl.isEnabled()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, REQUEST_CODE_OPNE_BLE);
        } else {
            if (MyLocal.isLocationEnable(mContext)){
                if (onGpsPermisson != null)
                    onGpsPermisson.onSuccess(true);
                // The running scan is stopped first, and the new scan is posted 500 ms later, so
                // the stop always comes before the restart.
                bleControl.stopScanDevice();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleControl.scanningDevice(15, BaseActivity.this);
                    }
                },500);

            }else {
                if (onGpsPermisson != null)
                    onGpsPermisson.onSuccess(false);
            }

        }
    }

    public void checkble2() {
        isscan=false;
        if (!bleControl.checkBle()) {
            finish();
        }
        if (!bleControl.isEnabled()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, REQUEST_CODE_OPNE_BLE);
        } else {
            if (MyLocal.isLocationEnable(mContext)){
                if (onGpsPermisson != null)
                    onGpsPermisson.onSuccess(true);
                L.e("开始扫描");
                // Unlike checkble, nothing is stopped first; scanDevice is called after a 1000 ms
                // delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleControl.scanDevice(BaseActivity.this);
                    }
                },1000);

            }else {
                if (onGpsPermisson != null)
                    onGpsPermisson.onSuccess(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the location-settings request, resultCode is ignored and the current location state
        // alone decides whether to scan.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            //GPS定位
            if (MyLocal.isLocationEnable(this)) {
                bleControl.scanningDevice(15, this);
                if (onGpsPermisson != null) {
                    onGpsPermisson.onSuccess(true);
                }
            } else {
                if (onGpsPermisson != null) {
                    onGpsPermisson.onSuccess(false);
                }
            }
        } else {
            // Any result other than RESULT_OK, for any request code apart from location settings,
            // is handled as a refusal to turn on Bluetooth: a toast is shown and the application's
            // BLE dialog flag is set.
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_CODE_OPNE_BLE) {
                    if (MyLocal.isLocationEnable(this)) {
                        if (onGpsPermisson != null) {
                            onGpsPermisson.onSuccess(true);
                        }
                        bleControl.scanningDevice(15, this);
                    } else {
                        if (onGpsPermisson != null) {
                            onGpsPermisson.onSuccess(false);
                        }
                    }
                }
            } else {//取消打开蓝牙
                ToastUtil.show(this, R.string.not_open_ble);
                BaseApplication.getApplication().setBleDialogQuest(true);
            }
        }
    }


    @Override
    public void IscanningDevice(BletoothDevice device) {
        // Passes when address is empty or device.getDeviceMac() equals it exactly (case-sensitive
        // String.equals). For example, address "AA:BB" does not match "aa:bb".
        if (TextUtils.isEmpty(address)||(!TextUtils.isEmpty(address)&&device.getDeviceMac().equals(address))){
            if (onGpsPermisson != null&&!isscan) {
                onGpsPermisson.onScanDevice(device);
            }
            // Set even when no listener is attached, so a listener added later sees nothing until
            // the next check resets the flag.
            isscan=true;
        }
    }



    public void setOnGpsPermisson(OnGpsPermisson onGpsPermisson) {
        this.onGpsPermisson = onGpsPermisson;
    }

    public void setOnGpsPermisson2(OnGpsPermisson2 onGpsPermisson2) {
        this.onGpsPermisson2 = onGpsPermisson2;
    }

    @Override
    public void IscanDevice(BletoothDevice device, int value) {
        // Every result is forwarded with its value to OnGpsPermisson2, with no address filter and
        // no once-only guard, but isscan is still set.
        isscan=true;
        if (onGpsPermisson2 != null) {
            onGpsPermisson2.onScanDevice(device, value);
        }
    }

    public interface OnGpsPermisson {
        void onSuccess(boolean isOpen);//gps（~蓝牙）是否打开

        void onScanDevice(BletoothDevice device);
    }

    public interface OnGpsPermisson2 {
        void onScanDevice(BletoothDevice device, int value);
    }

    protected void toast(String string) {
        ToastUtil.show(mContext, string);

    }

    /**
     * Rebuilt from scratch on each initPermission call.
     */
    private List<String> mPermissionList = new ArrayList<>();// 声明权限数组
    protected void initPermission() {
        mPermissionList.clear();//清空已经允许的没有通过的权限
        //S（APIlevel>=31）及以上申请蓝牙权限，以下申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // The list always holds two or three entries here, so the request with code 1001 is
            // always made; the result is not handled in this class.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[ mPermissionList.size()]), 1001);
        }
    }
}
