/*
 * Hosts a four-step setup flow made of fragments in R.id.fl_contain. The first step appears only
 * after the permission set chosen for the API level is granted. The controller's advertisement
 * filter is on from onCreate and onResume and off in onPause and onDestroy. A sticky
 * EventConnectBean sets the inherited address filter. Fragments can store tag details through
 * setInfor. setUnq sends the one-byte command 0x40, connecting to the application's stored address
 * first if the application's connect flag is false. On success it opens SearchActivity and closes
 * this activity.
 */
package com.norvelio.citytag.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.interfaces.OnDeviceVoidLisenter;
import com.norvelio.blecontrol.interfaces.OnconnectListent;
import com.norvelio.citytag.R;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.EventConnectBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.fargment.ReadyFragment01;
import com.norvelio.citytag.fargment.ReadyFragment02;
import com.norvelio.citytag.fargment.ReadyFragment03;
import com.norvelio.citytag.fargment.ReadyFragment04;
import com.norvelio.citytag.util.CheckPermission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Used below API 31 (S): location and external storage only.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Used only when SDK_INT equals 31: location, the three Bluetooth permissions and storage.
     */
    private static String[] permissions2 = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    /**
     * Used above API 31: location and Bluetooth, with no storage permissions.
     */
    private static String[] permissions13 = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
    };
    static String TAG = "MainActivity";
    private ReadyFragment01 readyFragment01;
    private ReadyFragment02 readyFragment02;
    private ReadyFragment03 readyFragment03;
    private ReadyFragment04 readyFragment04;

    /**
     * -1 means no fragment is shown yet, so the first show call adds and shows without hiding
     * anything.
     */
    private int currentIndex = -1;
    public String tagName = "citytag";
    public String phone = "";
    public int type = 0;
    public int tagId = 0;
    /**
     * Read from the "ISSCAN" intent extra (default false); it can be changed later through
     * setOnlyScan.
     */
    public boolean isOnlyScan = false;
    String mAdd = "";
    /**
     * When permissions are granted the first step, show(0), is displayed. A denial only shows a
     * toast listing the failed permissions, so no fragment appears. onNotApply only logs.
     */
    CheckPermission.PermissionLinstener permissionLinstener = new CheckPermission.PermissionLinstener() {
        @Override
        public void onSuccess(Context context, List<String> permission) {
            L.d("SearchActivity已获取权限=" + permission.toString());
            show(0);
        }

        @Override
        public void onFailed(Context context, List<String> failedPermissions) {
            toast(getString(R.string.no_install_premission) + "," + failedPermissions.toString());
            L.d("SearchActivityonFailed=" + failedPermissions.toString());
        }

        @Override
        public void onNotApply(Context context, List<String> permission) {
            L.d("SearchActivityonNotApply=" + permission);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        L.d("fillterAvd onCreate");
        bleControl = BleControl.getInstance(this);
        bleControl.init();
        // BaseActivity.onCreate has already initialised the controller, so this turns the
        // advertisement filter on for this screen.
        bleControl.setFillterAvd(true);
        isOnlyScan = getIntent().getBooleanExtra("ISSCAN", false);
        // Nothing is placed in the container until the permission listener's onSuccess calls
        // show(0).
        isPermission();

        // The subscription is sticky, so the last EventConnectBean already posted is delivered as
        // soon as registration happens.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        L.d("fillterAvd onResume");
        super.onResume();
        bleControl.setFillterAvd(true);
    }

    @Override
    protected void onPause() {
        L.d("fillterAvd onPause");
        super.onPause();
        // Off while paused; onResume turns it back on.
        bleControl.setFillterAvd(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void connetNewDev(EventConnectBean repsonse) {
        // From here on, IscanningDevice reports only the device with this MAC.
        setAddress(repsonse.getAddress());
    }

    public void setOnlyScan(boolean isOnlyScan) {
        this.isOnlyScan = isOnlyScan;
    }

    private void isPermission() {
        L.d("MainActivityBuild.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // The version picks the array: 31 uses permissions2, above 31 uses permissions13, and
        // below 31 uses permissions. For example, on API 33 no storage permission is requested.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            CheckPermission.getInstance(this).requestPermission(permissions2, permissionLinstener);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            CheckPermission.getInstance(this).requestPermission(permissions13, permissionLinstener);
        } else {
            CheckPermission.getInstance(this).requestPermission(permissions, permissionLinstener);
        }
    }

    /**
     * Does nothing for the index already shown or when the activity is finishing or destroyed.
     * Otherwise it builds one transaction that lazily creates and adds the target fragment once,
     * shows it, hides the previous one and commits. Example: currentIndex 0 and show(2) creates
     * readyFragment03 if null, adds and shows it, then hides readyFragment01. An index outside 0
     * to 3 shows nothing but still hides the previous fragment and is stored.
     */
    public void show(int currentIndex) {

        if (isFinishing()) return;
        if (isDestroyed()) return;

        if (this.currentIndex == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (currentIndex) {
            case 0:
                if (readyFragment01 == null) {
                    readyFragment01 = new ReadyFragment01();
                    transaction.add(R.id.fl_contain, readyFragment01);
                }
                transaction.show(readyFragment01);
                break;
            case 1:
                if (readyFragment02 == null) {
                    readyFragment02 = new ReadyFragment02();
                    transaction.add(R.id.fl_contain, readyFragment02);
                }
                transaction.show(readyFragment02);
                break;
            case 2:
                if (readyFragment03 == null) {
                    readyFragment03 = new ReadyFragment03();
                    transaction.add(R.id.fl_contain, readyFragment03);
                }
                transaction.show(readyFragment03);
                break;
            case 3:
                if (readyFragment04 == null) {
                    readyFragment04 = new ReadyFragment04();
                    transaction.add(R.id.fl_contain, readyFragment04);
                }
                transaction.show(readyFragment04);
                break;
        }
        // Hides the fragment for the old index; when it is -1 no case matches and nothing is
        // hidden.
        switch (this.currentIndex) {
            case 0:
                transaction.hide(readyFragment01);
                break;
            case 1:
                transaction.hide(readyFragment02);
                break;
            case 2:
                transaction.hide(readyFragment03);
                break;
            case 3:
                transaction.hide(readyFragment04);
                break;
        }
        transaction.commit();
        // Stored after commit so that the next call hides this fragment.
        this.currentIndex = currentIndex;
    }

    public void setInfor(String tagName, String phone, int type, int tagId) {
        this.tagName = tagName;
        this.phone = phone;
        this.type = type;
        this.tagId = tagId;
    }

    public void setUnq() {
        // If the application flag says a device is connected, the command goes out directly;
        // otherwise the device is connected first and the same command and callbacks run on
        // success.
        if (BaseApplication.getApplication().getIsConnect()) {
            bleControl.setDeviceCommand(new byte[]{0x40}, new OnDeviceVoidLisenter() {
                @Override
                public void onSuccess() {
                    L.d("绑定成功");
                    CTDialogControl.dissmissLoadingDialog();
                    ToastUtil.show(mContext, getString(R.string.bin_success));
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFail() {
                    L.d("绑定失败");
                    CTDialogControl.dissmissLoadingDialog();
                }
            });
        } else {
            bleControl.connectDevice(BaseApplication.getApplication().getAdd(), new OnconnectListent() {
                @Override
                public void Iconnect(BluetoothDevice device, Boolean isSuccess) {
                    // The outcome is stored before acting on it, so after a successful connection
                    // a later setUnq call takes the direct-command branch.
                    BaseApplication.getApplication().setIsConnect(isSuccess);
                    if (isSuccess) {
                        //连接成功绑定
                        bleControl.setDeviceCommand(new byte[]{0x40}, new OnDeviceVoidLisenter() {
                            @Override
                            public void onSuccess() {
                                L.d("绑定成功");
                                CTDialogControl.dissmissLoadingDialog();
                                ToastUtil.show(mContext, getString(R.string.bin_success));
                                Intent intent = new Intent(mContext, SearchActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFail() {
                                L.d("绑定失败");
                                CTDialogControl.dissmissLoadingDialog();
                            }
                        });
                    } else {
                        // A failed connection only dismisses the loading dialog, with no toast.
                        CTDialogControl.dissmissLoadingDialog();
                    }

                }

                @Override
                public void Idisconnect(BluetoothDevice device, Boolean isSuccess) {
                    // A disconnect during binding counts as failure and only dismisses the loading
                    // dialog.
                    L.d("绑定失败");
                    CTDialogControl.dissmissLoadingDialog();
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        L.d("fillterAvd onDestroy");
        bleControl.setFillterAvd(false);
    }
}
