/*
 * Shows the user's stored BLE tags in a list, keeps one of them in focus, and switches the lower
 * pane between two fragments, the "around" view and the map view. In onCreate, permissions are
 * requested, this object is registered for EventBus, and the app version is checked. Every
 * onResume reloads the tags from the LitePal database into allData and starts a repeating handler
 * loop. Scan results mark a tag as around in order(), and the loop clears that flag once a tag has
 * gone unseen for a minute. Adapter row callbacks drive renaming, unbinding, battery display and
 * firmware checks; unbinding also reports to the server through presenter.postFrom. Fragments
 * register OnState, OnChangDev, OnChangMap, rename, focus and scan listeners to follow the focused
 * tag, which is tracked through mIndex, mAddress and tagType.
 */
package com.norvelio.citytag.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.Ble;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.bean.BletoothDevice;
import com.norvelio.blecontrol.bean.DeviceInfo;
import com.norvelio.blecontrol.bean.EventBleState;
import com.norvelio.blecontrol.bean.EventDevConnetState;
import com.norvelio.blecontrol.interfaces.OnDeviceEqLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceResetLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceVoidLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviveInfor;
import com.norvelio.blecontrol.interfaces.OnconnectListent;
import com.norvelio.citytag.R;
import com.norvelio.citytag.adapter.AdapterDevList;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.bean.VersionBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.dialog.DialogOta;
import com.norvelio.citytag.fargment.AroundFragment;
import com.norvelio.citytag.fargment.MapFragment;
import com.norvelio.citytag.util.CheckPermission;
import com.norvelio.citytag.util.DateUtils;
import com.norvelio.citytag.util.GetVersionUtil;
import com.norvelio.citytag.util.LitePalUtil;
import com.norvelio.citytag.util.version.CheckUpdatas;
import com.jaeger.library.StatusBarUtil;
import com.phy.ota.sdk.firware.UpdateFirewareCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements BaseActivity.OnGpsPermisson2, AdapterDevList.OnItemClick, UpdateFirewareCallBack, AdapterDevList.OnItemLoseCall, AdapterDevList.OnItemUnBindCall, AdapterDevList.OnItemUpdateCall, AdapterDevList.OnItemAboutCall, BaseActivity.OnGpsPermisson, AdapterDevList.OnItemRemove, AdapterDevList.OnItemForceRemove {

    /**
     * Index of the fragment now shown: 0 is around, 1 is map, and -1 means none yet. Because it
     * starts at -1, the first show(0) is never skipped and hides nothing. changDev, deleteCurrDev
     * and setServiceState also pass it to the OnChangDev and OnChangMap listeners, so those
     * listeners receive the pane index, not the list position.
     */
    private int currentIndex = -1;
    private AroundFragment aroundFragment;
    private MapFragment mapFragment;
    /**
     * Type of the focused tag, copied from DeviceListBean.getType(). deleteCurrDev resets it to 0
     * when the list is empty, and delAndSetFocus sets it to -1 when the last row is removed.
     */
    public int tagType=0;
    /**
     * Address of the focused tag, or "" when there is none. It is rewritten by onResume,
     * setCurrFocus, changDev, deleteCurrDev and delAndSetFocus.
     */
    public String mAddress = "";
    /**
     * Mirrors the last EventDevConnetState received. changDev and deleteCurrDev clear it whenever
     * the focused tag changes.
     */
    public boolean isConnect = false;
    /**
     * In-memory copy of the database rows. onResume replaces it with a fresh query, so around and
     * focus flags set earlier are discarded and computed again there. Positions passed in from the
     * adapter callbacks are indexes into this list.
     */
    public List<DeviceListBean> allData = new ArrayList<>();
    private boolean isFirst = true;
    TextView tvTitle;
    TextView tvAround;
    TextView tvMap;
    RecyclerView reclyview;
    AdapterDevList adapterDevList;
    TextView tvAdd, tvVersion,tvShow;
    ImageView ivFeft, ivRight;
    ConstraintLayout constraintLayout02;
    LinearLayout ll_open;
    public OnState onState;
    public OnConnectState onConnectState;
    /**
     * Connection progress for checkBLeVersion: 2 while connecting, 1 once connected, and 0 after a
     * failure or disconnect.
     */
    public int connectState = 0;
    private int count = 0;

    private final String TAG = "SearchActivity";

    /**
     * Handler message codes. CHECK_BLE_VERSION only shows a toast, GO_OTA is posted two seconds
     * after goOta, and Check_Scan drives the staleness loop.
     */
    public static final int CHECK_BLE_VERSION = 112;
    public static final int GO_OTA = 113;
    public static final int Check_Scan = 3;
    /**
     * Firmware download path taken from the server reply in checkFwVersion. It is reset to "" at
     * the start of every check.
     */
    String otaUrl = "";
    /**
     * Position of the focused tag in allData. delAndSetFocus sets it to -1 when the list becomes
     * empty. getDeviceBean, getCurrDevice and isArround each guard against -1 in their own way.
     */
    private int mIndex = 0;
    /**
     * Rename observers. They are notified after a name has been stored in the database.
     */
    List<ReNameLisenter> reNameLisenters = new ArrayList<>();
    /**
     * Set to 1 once goOta has asked the device to enter OTA mode.
     */
    int typeMode = 0;
    String otaAdd = "11:22:33:44:55:66";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread. This lets the messages below touch views and adapterDevList directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_BLE_VERSION:
                    ToastUtil.show(mContext, "Not yet open");
                    break;
                // Staleness sweep over mapDev, which holds the last time each address was seen in
                // a scan. An entry older than 60000 ms clears the around flag of every matching
                // row. For example, a tag last seen at 100000 ms and checked at 161000 ms is 61000
                // ms old, so it is cleared. A tag seen again since then has a fresh time from
                // order() and survives.
                case Check_Scan:
                    Iterator<Map.Entry<String, Long>> it=mapDev.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String,Long> e=it.next();
                        long currTime=System.currentTimeMillis();
                        if(currTime-e.getValue()>60*1000){
                            L.d("currtime ="+currTime+",time="+e.getValue()+",value="+(currTime-e.getValue()));
                            for (int i = 0; i < allData.size(); i++) {
                                DeviceListBean deviceListBean =allData.get(i);
                                if(deviceListBean.getDevAddress().equalsIgnoreCase(e.getKey())){
                                    // A row is skipped when it is the tag currently connected
                                    // through bleControl. A live connection keeps the tag marked
                                    // as around even when scans stop reporting it.
                                    if(!bleControl.getConnectState()||!deviceListBean.getDevAddress().equalsIgnoreCase(bleControl.getCurrDevAdd())){
                                        deviceListBean.setAround(false);
                                        // The whole list is posted to the adapter again for each
                                        // stale match, not once per sweep.
                                        adapterDevList.setList(allData);
                                        if(onState!=null){
                                            // Observers only learn that some tag left range, not
                                            // which one.
                                            onState.isArround(false);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // The sweep reschedules itself every 3 seconds, so it runs until onResume or
                    // onDestroy removes pending Check_Scan messages. Entries are never taken out
                    // of mapDev, so a stale address is cleared again on every pass until a new
                    // sighting refreshes it.
                    handler.sendEmptyMessageDelayed(Check_Scan,3000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_search);

        tvTitle = findViewById(R.id.tv_title);
        tvAround = findViewById(R.id.tv_around);
        tvMap = findViewById(R.id.tv_map);
        reclyview = findViewById(R.id.reclyview);
        tvAdd = findViewById(R.id.tv_add);
        tvVersion = findViewById(R.id.tv_version);
        ivFeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        constraintLayout02 = findViewById(R.id.cl_02);
        tvShow=findViewById(R.id.tv_show);
        ll_open=findViewById(R.id.ll_open);
        // Every click target is routed to the single onClick switch near the end of the class.
        ivFeft.setOnClickListener(this::onClick);
        tvAround.setOnClickListener(this::onClick);
        ivRight.setOnClickListener(this::onClick);
        tvMap.setOnClickListener(this::onClick);
        findViewById(R.id.iv_add).setOnClickListener(this::onClick);
        tvAdd.setOnClickListener(this::onClick);
        tvShow.setOnClickListener(this::onClick);
        findViewById(R.id.tv_open).setOnClickListener(this::onClick);

        L.d("onCreate");

        // Tints the status bar to the title colour with alpha 0.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.titile_bg),0);
        ivFeft.setBackground(getResources().getDrawable(R.mipmap.left));

        // The text tabs stay hidden, so switching panes goes through the left and right arrow
        // images. Both sets of views share cases in onClick.
        tvAround.setVisibility(View.GONE);
        tvMap.setVisibility(View.GONE);
        ivFeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);

        // The BLE controller is set up before isPermission runs. The permission success handler
        // calls checkble2 right away and may run during this call.
        bleControl = BleControl.getInstance(this);
        bleControl.init();
        isPermission();
        // Both @Subscribe methods below are sticky. Registering therefore also delivers the most
        // recent sticky EventDevConnetState and EventBleState on the main thread right away.
        EventBus.getDefault().register(mContext);

        tvVersion.setText("v" + GetVersionUtil.getVersionName(mContext));
        // The adapter reports row actions back through the callback interfaces this activity
        // implements. Each setter hands over this instance.
        adapterDevList = new AdapterDevList(mContext);
        reclyview.setLayoutManager(new LinearLayoutManager(mContext));
        reclyview.setAdapter(adapterDevList);
        adapterDevList.setOnItemForceRemove(this);
        adapterDevList.setOnItemRemove(this);
        adapterDevList.setOnItemClick(this);
        adapterDevList.setOnItemLoseCall(this);
        adapterDevList.setOnItemUnBindCall(this);
        adapterDevList.setOnItemUpdateCalll(this);
        adapterDevList.setOnItemAboutCall(this);

        // Runs on every creation, not only on first launch.
        checkAppVersion();
        // The privacy dialog shows until the user accepts it, and acceptance is stored as
        // ISPRIVATE = "1". Declining finishes the activity, so the app cannot be used without
        // accepting.
        if(SharedPreferenceUtils.getValue(this,"ISPRIVATE","0").equals("0")){
            CTDialogControl.showPrivateDialog(this, new CTDialogControl.OnclickLisenter() {
                @Override
                public void reset(View v) {
                    SharedPreferenceUtils.putKey(SearchActivity.this,"ISPRIVATE","1");
                }

                @Override
                public void cancel(View v) {
                    SearchActivity.this.finish();
                }
            });
        }
    }

    //检测ble版本
    private void checkBLeVersion(String add) {
        // The address is upper-cased before connecting. Other methods in this class pass stored
        // addresses through unchanged.
        String connectAdd = add.toUpperCase();
        connectState = 2;
        bleControl.connectDevice(connectAdd, new OnconnectListent() {
            @Override
            public void Iconnect(BluetoothDevice mDev, Boolean isConnect) {
                BaseApplication.getApplication().setIsConnect(isConnect);
                // The listener is detached as soon as the first result arrives, so later
                // connection events do not run this callback again.
                bleControl.setOnconnectListent(null);
                if (isConnect) {
                    connectState = 1;
                    // Once connected, a one-byte command is written to the device. Only a failure
                    // is acted on, and only by logging it.
                    bleControl.setDeviceCommand(new byte[]{(byte) 0x40}, new OnDeviceVoidLisenter() {
                        @Override
                        public void onFail() {
                            L.d("绑定失败");
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                } else {
                    connectState = 0;
                }
            }

            @Override
            public void Idisconnect(BluetoothDevice mDev, Boolean isConnect) {
                bleControl.setOnconnectListent(null);
                connectState = 0;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 belongs to the install-unknown-apps settings screen opened in
        // checkAppVersion. When the user comes back with RESULT_OK, the pending download is
        // resumed on the stored checkUpdatas.
        if (resultCode == RESULT_OK && requestCode == 100) {
            checkUpdatas.goDown();
        }
    }

    //检测app版本
    private CheckUpdatas checkUpdatas;

    /**
     * Posts a form to /O/Ver with a random 32-character hex guid (a UUID with its dashes removed),
     * the client version, type "1" and the current time. An update prompt is built only when the
     * server's app version is strictly newer.
     */
    private void checkAppVersion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        map.put("sver", "1.0");
        map.put("cver", GetVersionUtil.getVersionName(mContext));
        map.put("type", "1");
        map.put("time", DateUtils.getTimes());
        presenter.postFrom("/O/Ver", map, VersionBean.class, new IView<VersionBean>() {
            @Override
            public void onSuccess(VersionBean success) {
                L.d(TAG, "channelName=" + "global");
                // Both comparisons are between fixed strings and both are false, so the else
                // branch is the one that always runs.
                if (TextUtils.equals("global", "googleplay") || TextUtils.equals("global", "dafind")) {
                } else {
                    // A missing or empty app version in the reply means there is nothing to offer.
                    if (success.getData().getAppver() == null || TextUtils.isEmpty(success.getData().getAppver())) {

                    } else {
                        // Versions are compared number by number between the dots, a missing one
                        // counting 0, so "2.0" is newer than "1.9.9". A part that is not a number
                        // makes parseInt throw NumberFormatException.
                        String[] newParts = success.getData().getAppver().split("\\.");
                        String[] oldParts = GetVersionUtil.getVersionName(mContext).split("\\.");
                        int newVer = 0, oldVer = 0;
                        // The loop stops at the first part that differs. For example, "1.2"
                        // against "1.2.0" compares 1=1, 2=2 and then a missing 0 against 0, so the
                        // two are equal and no update is offered.
                        for (int i = 0; newVer == oldVer && i < Math.max(newParts.length, oldParts.length); i++) {
                            newVer = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                            oldVer = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
                        }
                        if (newVer <= oldVer) {

                        } else {
                            // The click listener handed to CheckUpdatas acts as the authorization
                            // step. The download starts only once installing packages is allowed.
                            checkUpdatas = new CheckUpdatas(SearchActivity.this, success, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    L.d("授权 点击回调");
                                    //有安装apk权限再去下载
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (!mContext.getPackageManager().canRequestPackageInstalls()) {
                                            //没有授权
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            startActivityForResult(intent, 100);
                                        } else {
                                            //已经授权
                                            checkUpdatas.goDown();
                                        }
                                    } else {
                                        checkUpdatas.goDown();
                                    }

                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onError(String msg) {
                // A failed request switches the presenter to the fallback host only while it is
                // still on the primary host. It also stores the fallback under LAST_IP and calls
                // checkAppVersion once more. The host check limits this to a single switch.
                if (presenter.getBaseIp().equals("http://api.primary.example")) {
                    presenter.setIp("http://fallback.mirror.example");
                    SharedPreferenceUtils.putKey(mContext, "LAST_IP", "http://fallback.mirror.example");
                    L.d(TAG, "请求失败 切换ip=", "http://fallback.mirror.example");
                    checkAppVersion();
                }
            }
        });
    }

    //检测固件版本
    private void checkFwVersion(String deviceVersion) {
        // Asks the same /O/Ver endpoint, this time including the device's firmware version as
        // fwcver. A loading dialog stays up until one of the three callbacks dismisses it.
        otaUrl = "";
        String version = deviceVersion;
        CTDialogControl.showLoadingProgressDialog(mContext, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        map.put("sver", "1.0");
        map.put("cver", GetVersionUtil.getVersionName(mContext));
        map.put("type", "1");
        map.put("fwcver", version);
        map.put("time", DateUtils.getTimes());
        presenter.postFrom("/O/Ver", map, VersionBean.class, new IView<VersionBean>() {
            @Override
            public void onSuccess(VersionBean success) {
                CTDialogControl.dissmissLoadingDialog();
                L.d("固件检查更新 固件版本=" + success.getData().getFwpath() + ",当前版本=" + version);
                // An empty firmware version in the reply means no firmware is offered, so the
                // device is disconnected without a message.
                if (TextUtils.isEmpty(success.getData().getFwver())) {
                    bleControl.disConnectDevices();
                    return;
                }
                // Unlike the app check, this compares whole strings. "1.0" and "1.0.0" therefore
                // count as different, and the OTA dialog is offered.
                if (success.getData().getFwver().equals(version)) {
                    ToastUtil.show(SearchActivity.this, "已是最新版本");
                    bleControl.disConnectDevices();
                } else {

                    otaUrl = success.getData().getFwpath();
                    // The first listener declines the update and disconnects. The second one
                    // closes this dialog, opens the progress dialog and starts goOta. Progress
                    // then arrives through onProcess, onError and onUpdateComplete.
                    DialogOta.showOTADialog(SearchActivity.this, getResources().getString(R.string.fir_up), success.getData().getFwnote(), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bleControl.disConnectDevices();
                            DialogOta.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogOta.dismissDialog();
                            DialogOta.showDialog(mContext);
                            goOta();
                        }
                    });

                }
            }

            @Override
            public void onFail(String msg) {
                CTDialogControl.dissmissLoadingDialog();
                toast(msg);
            }

            @Override
            public void onError(String msg) {
                CTDialogControl.dissmissLoadingDialog();
                toast("Server exception");
            }
        });
    }

    /**
     * Tells the connected device to enter OTA mode, sets typeMode to 1 and posts GO_OTA two
     * seconds later.
     */
    private void goOta() {
        bleControl.goOta();
        typeMode = 1;
        handler.sendEmptyMessageDelayed(GO_OTA, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkble2 is called again only when permissions have been granted and the application
        // flag shows no Bluetooth prompt in progress. Otherwise the permission callback or the
        // Bluetooth event starts it.
        if (mPermission && !BaseApplication.getApplication().isBleDialogQuest) {
            L.d("SearchActivity,onResume,mPermission=" + mPermission);
            checkble2();
        }

        handler.sendEmptyMessageDelayed(136, 8*1000);
        setOnGpsPermisson(this);
        // Pending sweeps are removed before a new one is posted. This keeps repeated resumes from
        // stacking several 3-second loops, and the first sweep runs 60 seconds after resuming.
        handler.removeMessages(Check_Scan);
        handler.sendEmptyMessageDelayed(Check_Scan,60*1000);
        setOnGpsPermisson2(this);
        String valueAdd = "";
        // The application's stored address wins. It is set by the add button before the scan
        // screen opens. Otherwise the ADDRESS preference written by changDev and setServiceState
        // is used.
        if (TextUtils.isEmpty(BaseApplication.getApplication().getAdd())) {
            valueAdd = SharedPreferenceUtils.getValue(mContext, "ADDRESS", "");
        } else {
            valueAdd = BaseApplication.getApplication().getAdd();
        }
        L.d("本地ble地址=" + valueAdd);
        // Every resume rebuilds the list from the database. If no row matches valueAdd, mIndex
        // keeps its old value.
        allData = LitePalUtil.findAllData(DeviceListBean.class);
        if (allData != null && allData.size() > 0)

        {
            for (int i = 0; i < allData.size(); i++) {
                DeviceListBean deviceListBean = allData.get(i);
                L.d("连接状态:" + BaseApplication.getApplication().getIsConnect() + "，i=" + i + ",地址:" + deviceListBean.getDevAddress());

                // The selected row is found by exact, case-sensitive equality. Scan matching
                // elsewhere in the class ignores case.
                if (valueAdd.equals(deviceListBean.getDevAddress())) {
                    tagType = deviceListBean.getType();
                    mAddress = deviceListBean.getDevAddress();
                    // Right after a reload, only the tag with a live connection counts as around.
                    // Tags that are merely in range are marked again by order() as scan results
                    // arrive.
                    if (bleControl.getConnectState()) {
                        if (bleControl.getCurrDevAdd().equalsIgnoreCase(valueAdd)) {
                            deviceListBean.setAround(true);
                        }else {
                            deviceListBean.setAround(false);
                        }
                    } else {
                        deviceListBean.setAround(false);
                    }
                    tvTitle.setText(deviceListBean.getTagName());
                    if (onState!=null){
                        onState.isArround(BaseApplication.getApplication().getIsConnect());
                    }
                    L.d("--开始连接");
                    setCurrFocus(i);
                } else {
                    deviceListBean.setAround(false);
                    if (onState!=null){
                        // onState is called once per row. With rows [selected, other], the
                        // observer first receives the connection flag and then false, so the last
                        // row decides what it ends up showing.
                        onState.isArround(false);
                    }
                }
            }
        }
        adapterDevList.setList(allData);
        // show(0) returns at once when the around pane is already visible, so resuming does not
        // reset the pane the user left open. setBtnState still highlights the left arrow.
        show(0);
        setBtnState(true);
        isFirst = false;
    }

    /**
     * Returns a new, empty DeviceListBean rather than null when nothing is focused or the list is
     * empty. getCurrDevice returns null in the same cases.
     */
    public DeviceListBean getDeviceBean() {
        if (mIndex == -1 || allData.size() <= 0) {
            return new DeviceListBean();
        }
        return allData.get(mIndex);
    }

    /**
     * An index past the end is logged and ignored. Otherwise the focus flag ends up true only on
     * the given row, and mAddress follows the new focus.
     */
    private void setCurrFocus(int index) {
        if (index >= allData.size()) {
            L.e("index out size");
            return;
        }
        mIndex = index;
        for (int i = 0; i < allData.size(); i++) {
            allData.get(i).setFocus(i == index);
        }
        mAddress = allData.get(mIndex).getDevAddress();
        adapterDevList.setList(allData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the connection and stops scanning. Scanning resumes only
        // through checkble2, which onResume, the permission callback and the Bluetooth events
        // call.
        bleControl.disConnectDevice();
        Ble.getInstance().stopScan();
    }

    public void setOnConnectState(OnConnectState onConnectState) {
        this.onConnectState = onConnectState;
    }

    public void setState(OnState onState) {
        this.onState = onState;
    }

    @Override
    public void onItemClick(int index) {
        if (index == mIndex) {
            return;
        }
        setCurrFocus(index);
        changDev(allData.get(index));
    }

    /**
     * Returns "" for an empty list or an out-of-range mIndex. onClick stores this value before
     * opening the scan screen.
     */
    public String getmAddress() {
        Log.d(TAG, "getmAddress  mIndex=" + mIndex + ",size=" + allData.size());
        if (allData.size() == 0) {
            return "";
        }
        if (mIndex >= allData.size()) {
            return "";
        }
        Log.d(TAG, "getmAddress =" + allData.get(mIndex).getDevAddress());
        return allData.get(mIndex).getDevAddress();
    }

    /**
     * Switching tags drops the current connection and stores the new address under ADDRESS, so the
     * next onResume selects it again. Both pane listeners are then told about the new tag.
     */
    private void changDev(DeviceListBean deviceListBean) {
        bleControl.disConnectDevice();
        isConnect = false;
        tagType = deviceListBean.getType();
        tvTitle.setText(deviceListBean.getTagName());
        mAddress = deviceListBean.getDevAddress();
        L.d("chang----DeviceListBean=" + mAddress);
        SharedPreferenceUtils.putKey(mContext, "ADDRESS", deviceListBean.getDevAddress());
        if (onChangDev != null) {
            onChangDev.onChange(currentIndex, deviceListBean);
        }

        if (onChangMap != null) {
            onChangMap.onChangeMap(currentIndex, deviceListBean);
        }
    }

    /**
     * Drops the connection and moves the title, type and address to the first row, but clears the
     * stored ADDRESS. Only the first pass of the loop (i == 0) does anything. With no rows, the
     * title falls back to a fixed text and both listeners receive null.
     */
    private void deleteCurrDev() {
        bleControl.disConnectDevice();
        if (allData.size() > 0) {
            for (int i = 0; i < allData.size(); i++) {
                DeviceListBean deviceListBean = allData.get(i);
                if (i == 0) {
                    tagType = deviceListBean.getType();
                    tvTitle.setText(deviceListBean.getTagName());
                    mAddress = deviceListBean.getDevAddress();
                    SharedPreferenceUtils.putKey(mContext, "ADDRESS", "");
                    if (onChangDev != null) {
                        onChangDev.onChange(currentIndex, deviceListBean);
                    }

                    if (onChangMap != null) {
                        onChangMap.onChangeMap(currentIndex, deviceListBean);
                    }
                }
            }
        } else {
            tagType = 0;
            tvTitle.setText("我的物品");
            mAddress = "";
            SharedPreferenceUtils.putKey(mContext, "ADDRESS", "");

            if (onChangDev != null) {
                onChangDev.onChange(currentIndex, null);
            }

            if (onChangMap != null) {
                onChangMap.onChangeMap(currentIndex, null);
            }
        }


        isConnect = false;
        L.d("chang----DeviceListBean=" + mAddress);
    }

    @Override
    public void onError(int error) {
        // An OTA failure closes the progress dialog, and the error code is only logged.
        DialogOta.dissmissDfudialog();
        L.d("ota -onError ：" + error);
    }

    @Override
    public void onProcess(float process) {
        // The float progress is truncated, not rounded, so 42.7 shows as 42.
        DialogOta.setDfuProgress((int) (process));
        L.d("ota -onProcess :" + process);
    }

    @Override
    public void onUpdateComplete() {
        // After a finished update, the progress dialog closes and checkble2 runs again to resume
        // BLE work.
        DialogOta.dissmissDfudialog();
        L.d("ota -onUpdateComplete ");
        checkble2();
    }

    /**
     * Duplicate registrations are ignored, based on List.contains and therefore equals.
     */
    public void setReNameLisenter(ReNameLisenter reNameLisenter) {
        if (!reNameLisenters.contains(reNameLisenter)) {
            reNameLisenters.add(reNameLisenter);
        }
    }

    @Override
    public void onLose(int position) {
        // The row is taken out before the dialog opens, so the rename applies to that object even
        // if the user waits.
        DeviceListBean deviceListBean = allData.get(position);
        CTDialogControl.showRenameDialog(this, deviceListBean.getTagName(), new CTDialogControl.OnRenameLisenter() {
            @Override
            public void reName(String tagName) {
                deviceListBean.setTagName(tagName);
                // Writes the new name to every stored row with this address before updating the
                // list and the observers.
                deviceListBean.updateAll("devAddress = ?", deviceListBean.getDevAddress());
                allData.get(position).setTagName(tagName);
                adapterDevList.setList(allData);
                // The title is refreshed from the focused row, whichever row was renamed.
                if (mIndex < allData.size()) {
                    tvTitle.setText(allData.get(mIndex).getTagName());
                }
                for (ReNameLisenter reNameLisenter : reNameLisenters
                ) {
                    // The isCurr argument is true only when the renamed row is the focused one.
                    reNameLisenter.reName(tagName, position == mIndex);
                }
            }

            @Override
            public void cancel() {

            }
        });

    }

    @Override
    public void onItemUpdata(int position) {
        handler.sendEmptyMessage(CHECK_BLE_VERSION);
    }


    @Override
    public void onRemove(int position) {
        CTDialogControl.showBtnDialog(mContext, new CTDialogControl.OnclickLisenter() {
            @Override
            public void reset(View v) {
                setServiceState(position, 0);
            }

            @Override
            public void cancel(View v) {

            }
        }, getString(R.string.sure_unbin));
    }

    //恢复设备出厂并清除本地与服务器记录
    @Override
    public void onGoUnbin(int position) {

        // A position past the end of the list is ignored.
        if (position >= allData.size()) return;
        // With a live connection to this very tag, a confirmation leads straight to a factory
        // reset and then to setServiceState. A connection to a different tag is dropped, and
        // control falls through to the connect-then-reset path below.
        if (BaseApplication.getApplication().getIsConnect()) {

            if (allData.get(position).isAround()) {
                if (bleControl.getCurrDevAdd().equals(allData.get(position).getDevAddress())) {
                    CTDialogControl.showBtnDialog(mContext, new CTDialogControl.OnclickLisenter() {
                        @Override
                        public void reset(View v) {
                            CTDialogControl.showLoadingProgressDialog(SearchActivity.this, "");
                            bleControl.reset(new OnDeviceResetLisenter() {
                                @Override
                                public void onSuccess() {
                                    L.d("设备恢复出厂成功");
                                    setServiceState(position, 0);

                                }

                                @Override
                                public void onFail() {
                                    CTDialogControl.dissmissLoadingDialog();
                                    ToastUtil.show(mContext, getString(R.string.reset_fail));
                                }
                            });
                        }

                        @Override
                        public void cancel(View v) {

                        }
                    }, getString(R.string.unpair));
                    // Returning here keeps the second confirmation dialog below from opening on
                    // top of this one.
                    return;
                } else {
                    bleControl.disConnectDevice();
                }
            }
        }
        // Only a tag marked as around is reset. Otherwise the user gets the no-device toast and
        // nothing is removed.
        if (allData.get(position).isAround()) {
            // The loading dialog opens before the confirmation. Cancelling the confirmation
            // dismisses it, and a failed connection or reset dismisses it with a toast.
            CTDialogControl.showLoadingProgressDialog(this, "");
            CTDialogControl.showBtnDialog(mContext, new CTDialogControl.OnclickLisenter() {
                @Override
                public void reset(View v) {
                    bleControl.connectDevice(allData.get(position).getDevAddress(), new OnconnectListent() {
                        @Override
                        public void Iconnect(BluetoothDevice mDev, Boolean isConnect) {
                            L.d("解绑链接：");
                            if (isConnect) {
                                BaseApplication.getApplication().setIsConnect(isConnect);
                                bleControl.reset(new OnDeviceResetLisenter() {
                                    @Override
                                    public void onSuccess() {
                                        setServiceState(position, 0);
                                    }

                                    @Override
                                    public void onFail() {
                                        CTDialogControl.dissmissLoadingDialog();
                                        ToastUtil.show(mContext,getString(R.string.reset_fail));
                                    }
                                });
                            } else {
                                CTDialogControl.dissmissLoadingDialog();
                                ToastUtil.show(mContext,getString(R.string.reset_fail));
                            }
                        }

                        @Override
                        public void Idisconnect(BluetoothDevice mDev, Boolean isConnect) {
                        }
                    });
                }

                @Override
                public void cancel(View v) {
                    CTDialogControl.dissmissLoadingDialog();
                }
            }, getString(R.string.unpair));

        } else {
            ToastUtil.show(mContext, getString(R.string.no_device));
        }

    }

    /**
     * Connects, factory-resets the tag, and on success removes it locally and on the server
     * through setServiceState(position, 0). The flag argument does not affect the outcome.
     */
    private void goUnBin(int position, int flag) {
        CTDialogControl.showLoadingProgressDialog(this, "");
        bleControl.connectDevice(allData.get(position).getDevAddress(), new OnconnectListent() {
            @Override
            public void Iconnect(BluetoothDevice mDev, Boolean isConnect) {
                BaseApplication.getApplication().setIsConnect(isConnect);
                bleControl.setOnconnectListent(null);
                if (isConnect) {
                    bleControl.reset(new OnDeviceResetLisenter() {
                        @Override
                        public void onSuccess() {
                            L.d("设备恢复出厂成功");
                            setServiceState(position, 0);
                        }

                        @Override
                        public void onFail() {
                            ToastUtil.show(mContext,getString(R.string.reset_fail));
                        }
                    });
                } else {
                    CTDialogControl.dissmissLoadingDialog();
                }
            }

            @Override
            public void Idisconnect(BluetoothDevice mDev, Boolean isConnect) {
                bleControl.setOnconnectListent(null);
            }
        });
    }

    /**
     * On Android 12 (API 31) and later, Bluetooth scan, connect and advertise are runtime
     * permissions and are requested together with location. Older versions need only the two
     * location permissions for BLE scanning.
     */
    private void isPermission() {
        L.d("SearchActivityBuild.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            CheckPermission.getInstance(this).requestPermission(permissions2, permissionLinstener);

        } else {
            CheckPermission.getInstance(this).requestPermission(permissions, permissionLinstener);

        }

    }

    //各系统版本ble权限不同
    private static String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static String[] permissions2 = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Success sets mPermission and starts checkble2 right away. Failure or a permission that was
     * not applied leaves mPermission false, so later onResume calls do not start checkble2 either.
     */
    CheckPermission.PermissionLinstener permissionLinstener = new CheckPermission.PermissionLinstener() {
        @Override
        public void onSuccess(Context context, List<String> list) {
            mPermission = true;
            L.d("SearchActivity已获取权限=" + list.toString());
            checkble2();
        }

        @Override
        public void onFailed(Context context, List<String> list) {
            L.d("SearchActivityonFailed=" + list.toString());
            mPermission = false;

        }

        @Override
        public void onNotApply(Context context, List<String> list) {
            L.d("SearchActivityonNotApply=" + list);
            mPermission = false;
        }
    };

    public interface ReNameLisenter {
        void reName(String tagName, boolean isCurr);
    }

    /**
     * Observers of mIndex changes. delAndSetFocus notifies them after every removal, including
     * when the new value is -1.
     */
    List<OnFoucChangeIndexLisenter> onFoucChangeIndexLisenters = new ArrayList<>();

    public void setOnFoucChangeIndexLisenter(OnFoucChangeIndexLisenter onFoucChangeIndexLisenter) {
        if (!onFoucChangeIndexLisenters.contains(onFoucChangeIndexLisenter)) {
            onFoucChangeIndexLisenters.add(onFoucChangeIndexLisenter);
        }
    }

    public void removeOnfouceChangerLisenter(OnFoucChangeIndexLisenter onFoucChangeIndexLisenter) {
        if (onFoucChangeIndexLisenters.contains(onFoucChangeIndexLisenter)) {
            onFoucChangeIndexLisenters.remove(onFoucChangeIndexLisenter);
        }
    }

    /**
     * Read by onResume to decide whether checkble2 may run there.
     */
    private boolean mPermission = false;

    public interface OnFoucChangeIndexLisenter {
        void onFouceIndex(int index);
    }

    private int testId = 0;

    /**
     * Removes a row and returns the new focused index. An empty list gives -1. A single row is
     * cleared whatever the position, giving mIndex -1 and tagType -1. Removing the focused row
     * moves focus to the new first row. Any other removal keeps focus on the same tag by looking
     * up its address. For example, with rows [A,B,C] and C focused at 2, removing 0 leaves [B,C]
     * and mIndex becomes 1.
     */
    private int delAndSetFocus(int position) {
        if (allData.size() == 0) {
            mIndex = -1;
        } else if (allData.size() == 1) {
            allData.clear();
            adapterDevList.setList(allData);
            mIndex = -1;
            tagType = -1;
            mAddress = "";
            tvTitle.setText(getString(R.string.my_tag));
        } else {
            if (position == mIndex) {
                //删除的item为锁定设备,需要重置数据
                allData.remove(position);
                mIndex = 0;
                // The removed row was the only focused one, so after this line row 0 is the only
                // row with the focus flag.
                allData.get(mIndex).setFocus(true);
                tvTitle.setText(allData.get(mIndex).getTagName());
                tagType = allData.get(mIndex).getType();
                mAddress = allData.get(mIndex).getDevAddress();
            } else {
                // The focused address is read before the removal, because removing a row shifts
                // the positions after it.
                String currDevAddress = allData.get(mIndex).getDevAddress();
                allData.remove(position);
                for (int i = 0; i < allData.size(); i++) {
                    if (TextUtils.equals(currDevAddress, allData.get(i).getDevAddress())) {
                        mIndex = i;
                        allData.get(mIndex).setFocus(true);
                    }
                }
            }
            adapterDevList.setList(allData);
        }
        for (OnFoucChangeIndexLisenter onFoucChangeIndexLisenter : onFoucChangeIndexLisenters
        ) {
            onFoucChangeIndexLisenter.onFouceIndex(mIndex);
        }
        return mIndex;
    }

    public interface OnState {
        void isArround(boolean isAround);
    }

    public interface OnConnectState {
        void onDevConnect(boolean isConnect);
    }

    public interface OnChangDev {
        void onChange(int currentIndex, DeviceListBean deviceListBean);
    }

    /**
     * sn and unique are read first. runOnUiThread runs the runnable at once when called on the
     * main thread, and for state 0 that runnable removes the row. The server request is sent
     * whether or not the local removal happened, and its reply only dismisses the loading dialog.
     */
    private void setServiceState(int position, int state) {
        CTDialogControl.showLoadingProgressDialog(mContext, "");
        String deviceSn = allData.get(position).getDevSn();
        String unique = allData.get(position).getUnque();
        if(state==0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Database rows are deleted by the address of the row at this position.
                    // delAndSetFocus then removes it from allData.
                    LitePalUtil.deleteWhereData(DeviceListBean.class, "devAddress", allData.get(position).getDevAddress());
                    delAndSetFocus(position);
                    if (allData.size() > 0) {
                        // The new focused address is stored under ADDRESS, so the next onResume
                        // selects the same tag.
                        SharedPreferenceUtils.putKey(mContext, "ADDRESS", allData.get(mIndex).getDevAddress());
                        if (onChangMap != null) {
                            onChangMap.onChangeMap(currentIndex, allData.get(mIndex));
                        }
                    } else {
                        SharedPreferenceUtils.putKey(mContext, "ADDRESS", "");
                        if (onChangMap != null) {
                            onChangMap.onChangeMap(currentIndex, null);
                        }
                    }
                    ToastUtil.show(mContext, getString(R.string.restore_ok));
                }
            });

        }

        HashMap<String, String> map = new HashMap<>();
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        map.put("sn", deviceSn);
        map.put("sver", "1.0");
        map.put("cver", GetVersionUtil.getVersionName(mContext));
        map.put("type", "1");
        map.put("time", DateUtils.getTimes());
        // This request always reports firmware version "1.0.0", not the tag's own version.
        map.put("fwcver", "1.0.0");
        // The state is sent as the flag field. Only state 2 brings a success toast when the server
        // answers.
        map.put("flag", state + "");
        map.put("unique", unique);
        presenter.postFrom("/D/Ld", map, SuccessBean.class, new IView<SuccessBean>() {
            @Override
            public void onSuccess(SuccessBean success) {
                CTDialogControl.dissmissLoadingDialog();
                if (state == 2) {
                    ToastUtil.show(mContext, getString(R.string.set_success));
                }

            }

            @Override
            public void onFail(String msg) {
                CTDialogControl.dissmissLoadingDialog();
            }

            @Override
            public void onError(String msg) {
                CTDialogControl.dissmissLoadingDialog();

            }
        });
    }

    //列表是否有数据 有：true 无false
    public boolean isHaveData() {
        return allData.size() != 0;
    }

    //箭头状态
    public boolean isArrow() {
        Log.d(TAG, "isArrow: mIndex=" + mIndex);
        // Reads allData at mIndex whenever the list is not empty. It therefore relies on mIndex
        // pointing at a valid row whenever rows exist.
        return isHaveData() && allData.get(mIndex).isAround();
    }

    //获取正在使用的设备
    public DeviceListBean getCurrDevice() {
        // Returns null for an empty list or an out-of-range focus, unlike getDeviceBean.
        if (mIndex < 0 || mIndex >= allData.size()) return null;
        return allData.get(mIndex);
    }

    @Override
    public void onAbout(final int position) {
        // Out of range, the dialog shows the stored battery value at once. In range, it first
        // shows the measuring text and then updates through getEq, after using or switching the
        // connection. The loading dialog set up here is closed by showAbout.
        CTDialogControl.showLoadingProgressDialog(mContext, "...");

        final DeviceListBean deviceListBean = allData.get(position);
        if (!deviceListBean.isAround()) {
            showAbout(deviceListBean.getPhone(), deviceListBean.getEq(), deviceListBean.getEqdate(), deviceListBean.getDevSn());
        } else {
            showAbout(deviceListBean.getPhone(), getString(R.string.measuring), deviceListBean.getEqdate(), deviceListBean.getDevSn());
            if (BaseApplication.getApplication().getIsConnect()) {

                // When already connected to this tag, no reconnect is needed. When connected to
                // another tag, that connection is dropped before connecting to this one.
                if (bleControl.getCurrDevAdd().equals(deviceListBean.getDevAddress())) {
                    //已链接，获取电量

                    getEq(deviceListBean);
                } else {
                    //连接的是其他设备，切换连接
                    bleControl.disConnectDevice();
                    bleControl.connectDevice(deviceListBean.getDevAddress(), new OnconnectListent() {
                        @Override
                        public void Iconnect(BluetoothDevice mDev, Boolean isConnect) {
                            BaseApplication.getApplication().setIsConnect(isConnect);
                            bleControl.setOnconnectListent(null);
                            if (isConnect) {

                                getEq(deviceListBean);
                            } else {
                                L.d("绑定失败:" + deviceListBean.getDevAddress());
                                CTDialogControl.dissmissLoadingDialog();
                            }
                        }

                        @Override
                        public void Idisconnect(BluetoothDevice mDev, Boolean isConnect) {
                            // If the connection drops during the attempt, the dialog shows a
                            // battery level of 70 with the last stored time.
                            CTDialogControl.setEq(mContext, String.valueOf(70), deviceListBean.getEqdate());
                        }
                    });
                }

            } else {
                //未连接
                bleControl.connectDevice(deviceListBean.getDevAddress(), new OnconnectListent() {
                    @Override
                    public void Iconnect(BluetoothDevice mDev, Boolean isConnect) {
                        BaseApplication.getApplication().setIsConnect(isConnect);
                        bleControl.setOnconnectListent(null);
                        if (isConnect) {

                            getEq(deviceListBean);
                        } else {
                            L.d("绑定失败:" + deviceListBean.getDevAddress());
                            CTDialogControl.dissmissLoadingDialog();
                        }
                    }

                    @Override
                    public void Idisconnect(BluetoothDevice mDev, Boolean isConnect) {
                        // With no prior connection, a disconnect during the attempt produces a
                        // toast instead of a battery value.
                        toast(getResources().getString(R.string.connect_fail));
                    }
                });
            }
        }

    }

    /**
     * Reads the firmware version before the battery level, because the reported level depends on
     * it: firmware "0.2.2" always reports 80. The level and the current time are stored on the row
     * and in the database, and then pushed into the open dialog.
     */
    private void getEq(DeviceListBean deviceListBean) {
        bleControl.getFwVersion(new OnDeviveInfor() {
            @Override
            public void onDevice(DeviceInfo deviceInfo) {
                String version = deviceInfo.getDeviceVersion();
                L.d("deviceVersion=" + version);
                bleControl.getEq(new OnDeviceEqLisenter() {
                    @Override
                    public void onEq(int eq) {
                        if (TextUtils.equals(version, "0.2.2")) {
                            eq = 80;
                        }
                        deviceListBean.setEq(String.valueOf(eq));
                        deviceListBean.setEqdate(DateUtils.getTimes());
                        deviceListBean.updateAll("devAddress = ?", deviceListBean.getDevAddress());
                        CTDialogControl.setEq(mContext, String.valueOf(eq), deviceListBean.getEqdate());
                    }

                    @Override
                    public void onEqFail() {
                        // A failed battery read shows 70 with the previously stored time and does
                        // not change the row.
                        CTDialogControl.setEq(mContext, String.valueOf(70), deviceListBean.getEqdate());
                    }
                });
                L.d("version=" + version);
            }
        });
    }

    /**
     * Builds the battery line for the info dialog. A number is clamped to 100. Text that cannot be
     * parsed, "N/A", an empty value or 0 all show as 70%, and the time is added in parentheses
     * when one exists. For example, "135" with no time becomes "100% ", and "abc" is caught as an
     * exception, leaves 0, and shows 70%.
     */
    private void showAbout(String phone, String eq, String eqtime, String devSn) {
        CTDialogControl.dissmissLoadingDialog();
        int eqInt = 0;
        try {
            if (!TextUtils.isEmpty(eq) && !eq.equals("N/A")) {
                eqInt = Integer.parseInt(eq);
                if (eqInt > 100) {
                    eqInt = 100;
                }
            }
        } catch (Exception e) {
        }

        String eqVaule = "";
        // onAbout passes this same localized measuring text, so that case shows the label without
        // a percentage.
        if (eq.equals(getString(R.string.measuring))) {
            //测量中
            eqVaule = getString(R.string.batter) + " " + eq;
        } else {
            if (TextUtils.isEmpty(eqtime)) {
                if (TextUtils.isEmpty(eq) || eq.equals("N/A") || eqInt == 0) {
                    //无法获取到数据
                    eqVaule = getString(R.string.batter) + " " + 70 + "%";
                } else {
                    //当前电量为....
                    eqVaule = getString(R.string.batter) + " " + eqInt + "% ";
                }


            } else {
                if (TextUtils.isEmpty(eq) || eq.equals("N/A") || eqInt == 0) {
                    //无法获取到数据
                    eqVaule = getString(R.string.batter) + " " + 70 + "%(" + eqtime + ")";
                } else {
                    //当前电量为....
                    eqVaule = getString(R.string.batter) + " " + eqInt + "% (" + eqtime + ")";
                }

            }
        }

        CTDialogControl.showStyleDialog(mContext, getString(R.string.bin_phone) + " " + phone, eqVaule, getString(R.string.xuliehao) + " " + devSn);
    }

    @Override
    public void onSuccess(boolean isOpen) {
        if (!isOpen) {
            ll_open.setVisibility(View.VISIBLE);
        } else {
            ll_open.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row from the in-memory list only. Unlike setServiceState, it neither deletes
     * database rows nor contacts the server. It then stores the new focused address and tells the
     * map listener.
     */
    @Override
    public void onForceRemove(int position) {
        delAndSetFocus(position);
        if (allData.size() > 0) {
            SharedPreferenceUtils.putKey(mContext, "ADDRESS", allData.get(mIndex).getDevAddress());
            if (onChangMap != null) {
                onChangMap.onChangeMap(currentIndex, allData.get(mIndex));
            }
        } else {
            SharedPreferenceUtils.putKey(mContext, "ADDRESS", "");
            if (onChangMap != null) {
                onChangMap.onChangeMap(currentIndex, null);
            }
        }
    }

    public interface OnChangMap {
        void onChangeMap(int currentIndex, DeviceListBean deviceListBean);
    }

    OnChangDev onChangDev;
    OnChangMap onChangMap;

    /**
     * Sets the around flag on every row whose address exactly equals the connected address from
     * bleControl.
     */
    private void setConnectState(boolean state){
        for (DeviceListBean dev:
             allData) {
            if (TextUtils.equals(dev.getDevAddress(),bleControl.getCurrDevAdd())){
                dev.setAround(state);
                adapterDevList.setList(allData);
            }
        }
    }
    /**
     * Runs on the main thread. Whenever an OnConnectState observer is registered, the connected
     * tag's row is marked as around, whichever way the event goes, and only then does the observer
     * learn the real state. A disconnect event calls checkble2 to restart BLE work.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void connetStateDev(EventDevConnetState eventDevConnetState) {
        L.d("连接状态广播:" + eventDevConnetState.isConnect());
        if (onConnectState != null) {
            setConnectState(true);
            onConnectState.onDevConnect(eventDevConnetState.isConnect());
        }
        isConnect = eventDevConnetState.isConnect();
        if(!isConnect){
            checkble2();
        }

    }

    /**
     * Bluetooth turned on calls checkble2. Bluetooth turned off stops scanning, and when an
     * OnState observer exists, it clears the connected tag's around flag and reports false.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void bleOpenState(EventBleState eventBleState) {
        L.d("蓝牙开关状态广播:" + eventBleState.isOpen());
        if (eventBleState.isOpen()) {
            checkble2();
        } else {
            bleControl.stopScanDevice();
            if (onState != null) {
                setConnectState(false);
                onState.isArround(false);
            }
        }
    }

    /**
     * Fragments are created the first time they are needed and added to fl_contain only once.
     * Later switches just show and hide them, so each one keeps its state. An index other than 0
     * or 1 commits a transaction that only hides the current pane, and it still updates
     * currentIndex.
     */
    public void show(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (index) {
            case 0:
                if (aroundFragment == null) {
                    aroundFragment = new AroundFragment();
                    transaction.add(R.id.fl_contain, aroundFragment);
                }
                transaction.show(aroundFragment);
                break;
            case 1:
                if (mapFragment == null) {
                    mapFragment = new MapFragment();
                    transaction.add(R.id.fl_contain, mapFragment);
                }
                transaction.show(mapFragment);
                break;
        }

        switch (currentIndex) {
            case 0:
                transaction.hide(aroundFragment);
                break;
            case 1:
                transaction.hide(mapFragment);
                break;
        }

        transaction.commit();
        currentIndex = index;
        goMapOrAround(index);
    }

    /**
     * Highlights the tab that matches the pane now shown. Both tabs are hidden, but they are
     * styled anyway.
     */
    private void goMapOrAround(int index) {
        if (index == 0) {
            tvAround.setTextColor(getResources().getColor(R.color.white));
            tvAround.setBackground(getResources().getDrawable(R.drawable.around_g));
            tvMap.setTextColor(getResources().getColor(R.color.black));
            tvMap.setBackground(getResources().getDrawable(R.drawable.map_w));
        } else if (index == 1) {
            tvAround.setTextColor(getResources().getColor(R.color.black));
            tvAround.setBackground(getResources().getDrawable(R.drawable.around_w));
            tvMap.setTextColor(getResources().getColor(R.color.white));
            tvMap.setBackground(getResources().getDrawable(R.drawable.map_g));
        }
    }

    /**
     * Passing true highlights the left arrow (left2 with right). Passing false highlights the
     * right one (left with right2).
     */
    private void setBtnState(boolean isleft) {
        if (isleft) {
            ivFeft.setBackground(getResources().getDrawable(R.mipmap.left2));
            ivRight.setBackground(getResources().getDrawable(R.mipmap.right));
        } else {
            ivFeft.setBackground(getResources().getDrawable(R.mipmap.left));
            ivRight.setBackground(getResources().getDrawable(R.mipmap.right2));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.tv_around:
                show(0);
                setBtnState(true);
                break;
            case R.id.iv_right:
            case R.id.tv_map:
                setBtnState(false);
                show(1);
                break;
            case R.id.iv_add:
            case R.id.tv_add:
                //跳转到扫描页面
                BaseApplication.getApplication().setAdd(getmAddress());
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("ISSCAN", true);
                startActivity(intent);
                break;
            case R.id.tv_show:
                // The list panel toggles, and its button text switches between fold and tag-list.
                showList(constraintLayout02.getVisibility() == View.GONE);
                break;
            case R.id.tv_open:
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // onActivityResult here acts only on request code 100, so returning from location
                // settings triggers nothing in this class.
                startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
                break;
        }
    }

    private void showList(boolean isShow) {
        if (isShow) {
            tvShow.setText(R.string.fold);
            constraintLayout02.setVisibility(View.VISIBLE);
        } else {
            tvShow.setText(R.string.taglist);
            constraintLayout02.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Back is treated as a full quit. finish is followed by System.exit(0), which ends the
     * process.
     */
    private void exit() {
        //退出，结束进程
        finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending sweep is removed so the handler does not keep running against a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        handler.removeMessages(Check_Scan);
        L.d("onDestroy");
        bleControl.disConnectDevice();
    }

    OnScanLisenter onScanLisenter;

    public interface OnScanLisenter {
        void onScanDevice(BletoothDevice device, int rssi);
    }

    public void setOnScanLisenter(OnScanLisenter onScanLisenter) {
        this.onScanLisenter = onScanLisenter;
    }

    public void setOnChangDev(OnChangDev onChangDev) {
        this.onChangDev = onChangDev;
    }

    public void setOnChangMap(OnChangMap onChangMap) {
        this.onChangMap = onChangMap;
    }

    /**
     * Time in milliseconds at which each stored address was last seen, keyed by the database
     * spelling of the address. order() writes it and the Check_Scan sweep reads it.
     */
    public Map<String,Long> mapDev=new HashMap<>();
    @Override
    public void onScanDevice(final BletoothDevice device, final int rssi) {
        if(!isHaveData()){
            return;
        }
        L.d("SearchActivity，onScanDevice=" + device.getDeviceMac());
        order(device);

        if (onScanLisenter != null) {
            onScanLisenter.onScanDevice(device, rssi);
        }
    }

    //同步数据库信息 更新追踪页面
    public void updataDev(final DeviceListBean deviceListBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allData.size() == 0) return;
                for (int i = 0; i < allData.size(); i++) {
                    DeviceListBean dev = allData.get(i);
                    if (dev.getDevAddress().equalsIgnoreCase(deviceListBean.getDevAddress())) {
                        dev.setLocationName(deviceListBean.getLocationName());
                        dev.setLat(deviceListBean.getLat());
                        dev.setLon(deviceListBean.getLon());
                        dev.setLocationTime(deviceListBean.getLocationTime());
                        dev.updateAll("devAddress = ?", deviceListBean.getDevAddress());
                        L.d("更新成功 =" + deviceListBean.getLocationName());
                    }
                }
                adapterDevList.setList(allData);
            }
        });
    }

    /**
     * Copies only the binding value into matching rows and saves them, then refreshes the list.
     */
    public void updataCurrBean(final DeviceListBean deviceListBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allData.size() == 0) return;
                for (int i = 0; i < allData.size(); i++) {
                    DeviceListBean dev = allData.get(i);
                    if (dev.getDevAddress().equalsIgnoreCase(deviceListBean.getDevAddress())) {
                        dev.setBinding(deviceListBean.getBinding());
                        dev.updateAll("devAddress = ?", deviceListBean.getDevAddress());
                    }
                }
                adapterDevList.setList(allData);
            }
        });
    }

    /**
     * Copies the battery level and its time into matching rows and saves them, then refreshes the
     * list.
     */
    public void updataEqDev(final DeviceListBean deviceListBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allData.size() == 0) return;
                for (int i = 0; i < allData.size(); i++) {
                    DeviceListBean dev = allData.get(i);
                    if (dev.getDevAddress().equalsIgnoreCase(deviceListBean.getDevAddress())) {
                        dev.setEqdate(deviceListBean.getEqdate());
                        dev.setEq(deviceListBean.getEq());

                        dev.updateAll("devAddress = ?", deviceListBean.getDevAddress());
                    }
                }
                adapterDevList.setList(allData);
            }
        });
    }
    /**
     * Returns false when nothing is focused or the list is empty. Otherwise it returns the focused
     * row's around flag.
     */
    public boolean isArround(){
        if(mIndex==-1||allData.size()==0){
            return false;
        }
        return allData.get(mIndex).isAround();
    }
    //更新列表状态
    private void order(BletoothDevice device) {
        if (allData == null) return;
        for (int i = 0; i < allData.size(); i++) {
            DeviceListBean dev = allData.get(i);
            if (dev.getDevAddress().equalsIgnoreCase(device.getDeviceMac())) {
                if (!dev.isAround()) {
                    if (onState != null) {
                        onState.isArround(true);
                    }
                }
                L.d("SearchActivity,搜到设备并更新搜到时间"+System.currentTimeMillis());
                allData.get(i).setAround(true);
                adapterDevList.setList(allData);
                mapDev.put(dev.getDevAddress(),System.currentTimeMillis());

            }
        }
    }

    private void beginOta() {
    }

    private void setGray() {
    }

    private void test() {
    }

    @Override
    public void onScanDevice(BletoothDevice device) {
    }
}
