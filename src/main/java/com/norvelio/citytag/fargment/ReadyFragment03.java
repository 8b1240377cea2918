/*
 * Drives the last step of binding a tag. It shows the user's contact, and on Continue it opens a
 * progress dialog that cannot be cancelled, with four rows tracking a chain of asynchronous steps.
 * The chain connects over BLE to the address the application holds, reads the tag's serial number
 * and firmware version, and posts them with the user's details to /U/bind. It then binds the tag
 * on the device, saves the result to preferences and the LitePal device table, and opens
 * SearchActivity. Each callback moves the chain on through notifyChange: state 3 follows a passed
 * step, and state 4 stops the chain and shows the retry and cancel buttons.
 */
package com.norvelio.citytag.fargment;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.bean.DeviceInfo;
import com.norvelio.blecontrol.interfaces.OnDeviceBundinLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceSnLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviveInfor;
import com.norvelio.blecontrol.interfaces.OnconnectListent;
import com.norvelio.blecontrol.util.BleUtils;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.adapter.TraceListAdapter;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.bean.Trace;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.util.DateUtils;
import com.norvelio.citytag.util.GetVersionUtil;
import com.norvelio.citytag.util.HttpUtils;
import com.norvelio.citytag.util.LitePalUtil;
import com.norvelio.citytag.util.OnLitepalFindLisenter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Nearly every path goes through mMainActivity, which onAttach sets only when the host is a
 * MainActivity.
 */
public class ReadyFragment03 extends LazyLoadFragment {

    /**
     * Retry and cancel buttons inside the progress dialog; they are assigned only when
     * showProcessDialog first builds it.
     */
    TextView tv_sure, tv_cancel;
    /**
     * Shared BLE controller from BleControl.getInstance, taken in lazyLoad; goRuquest fails row 0
     * while it is still null.
     */
    private BleControl bleControl;
    TextView tvUser;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the connection callbacks check it
     * because they can arrive after the fragment has detached.
     */
    protected MainActivity mMainActivity;
    RecyclerView rvTrace;
    /**
     * Row holding the retry and cancel buttons; it stays null until the dialog exists, which is
     * why provessInterrup checks it.
     */
    LinearLayout llbtn;
    /**
     * Built once and reused, so every later Continue tap shows the same dialog over the same rows.
     */
    Dialog syncDialog;
    private TraceListAdapter adapter;
    /**
     * Tag name and contact copied from the host; name is sent URL-encoded as tagname, and phone is
     * sent as either phone or email.
     */
    String name, phone;
    /**
     * type 0 sends the contact under the key phone and any other value under email; tagId is sent
     * as tagtype and stored as the device type.
     */
    int type = 0, tagId = 0;
    /**
     * Four progress rows backing the adapter; the chain marks row 0 after connecting, row 1 after
     * the serial read, row 2 after the version read, and row 3 after the final bind.
     */
    private List<Trace> traceList = new ArrayList<>();
    private String TAG = "ReadyFragment03";
    /**
     * When true, testGetUpdata skips the server and the device bind and only calls setUnq on the
     * host.
     */
    boolean test = false;

    /**
     * Keeps the host only when it is a MainActivity; any other context leaves mMainActivity null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        L.d(TAG + "onAttach");
        if (context instanceof MainActivity) {
            this.mMainActivity = (MainActivity) context;
        }
    }

    /**
     * Clearing the host here lets late BLE callbacks see that it is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        L.d(TAG + "onDetach");
        mMainActivity = null;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_login2;
    }

    /**
     * Runs when the fragment is first shown. It wires the three buttons to onClick, takes the BLE
     * controller, copies the binding inputs from the host and rebuilds the progress rows.
     */
    @Override
    protected void lazyLoad() {
        L.d(TAG + "lazyLoad");
        // Leaving early once the fragment is off its activity avoids view lookups and host access
        // that would fail.
        if (!isAdded()) {
            return;
        }
        tvUser = findViewById(R.id.tv_user);
        findViewById(R.id.img_cancel).setOnClickListener(this::onClick);
        findViewById(R.id.tv_back).setOnClickListener(this::onClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onClick);
        bleControl = BleControl.getInstance(mMainActivity);
        name = mMainActivity.tagName;
        phone = mMainActivity.phone;
        type = mMainActivity.type;
        tagId = mMainActivity.tagId;
        L.d("lazyLoad=,tagtype=" + tagId);
        tvUser.setText(phone);
        initData();
    }

    @Override
    protected void onmPause() {

    }

    @Override
    protected void onMresume() {

    }

    /**
     * Copies the binding inputs again each time visibility changes, so values set elsewhere in the
     * host are current before Continue is pressed. It writes to tvUser, so lazyLoad must already
     * have run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d(TAG + "onHiddenChanged");
        if (!isAdded()) {
            return;
        }
        name = mMainActivity.tagName;
        phone = mMainActivity.phone;
        type = mMainActivity.type;
        tagId = mMainActivity.tagId;
        L.d("onHiddenChanged=,tagtype=" + tagId);
        tvUser.setText(phone);
    }

    /**
     * Resets the rows to four entries, all in state 1, and builds a new adapter over them;
     * clearing first stops a repeated load from growing the list to eight.
     */
    private void initData() {
        if (traceList.size() > 0)
            traceList.clear();
        traceList.add(new Trace(1, R.string.bind_step1));
        traceList.add(new Trace(1, R.string.bind_step2));
        traceList.add(new Trace(1, R.string.bind_step3));
        traceList.add(new Trace(1, R.string.bind_step4));
        adapter = new TraceListAdapter(mMainActivity, traceList);
    }

    /**
     * Does nothing before the dialog is built or while it is hidden.
     */
    private void dismissSyncDialog() {
        if (syncDialog != null) {
            if (syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
        }
    }

    /**
     * Sets one row's state and pushes the list back into the adapter. An index past the end
     * changes no row, but state 4 still shows the buttons: for example, notifyChange(5, 4) leaves
     * every row alone and still offers retry.
     */
    private void notifyChange(int position, int state) {
        if (position < traceList.size()) {
            traceList.get(position).setState(state);
            adapter.setTraceListAdapter(traceList);
        }
        if (state == 4)
            provessInterrup();
    }

    /**
     * Has no effect before showProcessDialog has created the button row.
     */
    private void provessInterrup() {
        if (llbtn != null)
            llbtn.setVisibility(View.VISIBLE);
    }

    /**
     * On its first call it builds the dialog around the shared adapter, so row states set earlier
     * stay visible. Back-press and outside-touch cancelling are turned off, so the buttons are the
     * only way out once they appear.
     */
    private void showProcessDialog() {
        if (syncDialog == null) {
            syncDialog = new Dialog(mMainActivity, R.style.style_dialog);
            LayoutInflater layoutInflater = getLayoutInflater();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View dialogView = layoutInflater.inflate(R.layout.dialog_process, null);
            rvTrace = dialogView.findViewById(R.id.rvTrace);
            llbtn = dialogView.findViewById(R.id.ll_btn);
            tv_sure = dialogView.findViewById(R.id.tv_sure);
            tv_cancel = dialogView.findViewById(R.id.tv_cancel);
            // Retry hides the buttons and restarts the whole chain from the connection step, with
            // the dialog kept up to show its progress.
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llbtn.setVisibility(View.GONE);
                    goRuquest();
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSyncDialog();
                }
            });
            rvTrace.setLayoutManager(new LinearLayoutManager(mMainActivity));
            rvTrace.setAdapter(adapter);
            dialogView.setLayoutParams(layoutParams);
            syncDialog.addContentView(dialogView, layoutParams);
            syncDialog.setCancelable(false);
            syncDialog.setCanceledOnTouchOutside(false);
        }
        syncDialog.show();
    }

    /**
     * First stage of the chain: connect, read the serial number and then the firmware version, and
     * pass both to testGetUpdata. Each stage reports through notifyChange, so after a failure the
     * earlier rows keep their marks and the buttons show.
     */
    private void goRuquest() {
        if (bleControl == null) {
            L.e(TAG + "bleControl  is null");
            notifyChange(0, 4);
            return;
        }
        // Connects to the address stored on the application, not to bleControl's current device.
        bleControl.connectDevice(BaseApplication.getApplication().getAdd(), new OnconnectListent() {
            @Override
            public void Iconnect(BluetoothDevice bluetoothDevice, Boolean isConnect) {
                // Dropping this listener on the first connection event keeps a later event from
                // starting the chain a second time.
                bleControl.setOnconnectListent(null);
                BaseApplication.getApplication().setIsConnect(isConnect);
                // Row 0 is set to 3 even when isConnect is false; the else branch below then
                // overwrites it with 4.
                notifyChange(0, 3);
                // With the host gone or finishing, row 1 is failed and the chain stops before any
                // read.
                if (mMainActivity == null) {
                    L.e(TAG + "Activity is null");
                    notifyChange(1, 4);
                    return;
                }
                if (mMainActivity.isFinishing()) {
                    L.e(TAG + "Activity  isFinishing");
                    notifyChange(1, 4);
                    return;
                }
                L.d(TAG + "设备开始激活");
                if (isConnect) {
                    // The firmware read is nested inside the serial callback, so the version is
                    // requested only after the serial bytes arrive.
                    bleControl.getSn(new OnDeviceSnLisenter() {
                        @Override
                        public void onSnData(byte[] bytes) {
                            // The serial is logged as hex but sent to the server decoded as ASCII.
                            L.d(TAG + "sn=" + BleUtils.bytesToHexString(bytes));
                            notifyChange(1, 3);
                            bleControl.getFwVersion(new OnDeviveInfor() {
                                @Override
                                public void onDevice(DeviceInfo deviceInfo) {
                                    notifyChange(2, 3);
                                    try {
                                        // eq reaches the server as the string "0", built from the
                                        // literal 0.
                                        testGetUpdata("" + 0, new String(bytes, "ascii"), deviceInfo.getDeviceVersion());
                                    } catch (UnsupportedEncodingException e) {
                                        // If this catch runs, no row changes and the buttons are
                                        // not shown.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A failed connection overwrites row 0 with 4 and shows the retry buttons.
                    L.e(TAG + "绑定失败：" + BaseApplication.getApplication().getAdd());
                    notifyChange(0, 4);
                }
            }

            @Override
            public void Idisconnect(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                if (mMainActivity == null)
                    return;
                bleControl.setOnconnectListent(null);
                CTDialogControl.dissmissLoadingDialog();
            }
        });
    }

    /**
     * Bound to the three buttons in lazyLoad; any other view id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel:
                mMainActivity.finish();
                break;
            case R.id.tv_continue:
                // The dialog goes up before the chain starts so the first row updates are already
                // on screen.
                showProcessDialog();
                goRuquest();
                break;
            case R.id.tv_back:
                // Passes 1 to the host's show method.
                mMainActivity.show(1);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the field as is, so it is null after onDetach.
     */
    private MainActivity getMyActivity() {
        return mMainActivity;
    }

    /**
     * Final stage: registers the tag with the server, then binds it on the device and saves the
     * record. eq, sn and version come from goRuquest; the contact, tag name and tag type come from
     * fields copied from the host.
     */
    private void testGetUpdata(String eq, String sn, String version) {
        if (!isAdded()) {
            return;
        }
        // Test mode stops here, before any network or device call.
        if (test) {
            mMainActivity.setUnq();
            return;
        }
        // Without an address from bleControl there is nothing to key the stored record on, so row
        // 3 fails.
        String add = bleControl.getCurrDevAdd();
        if (TextUtils.isEmpty(add)) {
            notifyChange(3, 4);
            return;
        }
        HashMap params = new HashMap<>();
        // The did value is a per-install id: the first bind creates it and saves it under UUIDS,
        // and every later bind reuses it.
        final String uuid = SharedPreferenceUtils.getValue(getActivity(), "UUIDS", "");
        // A fresh id for each request: a UUID string has 36 characters, and removing its four
        // dashes leaves 32 hex digits.
        String guid = String.valueOf(UUID.randomUUID()).replace("-", "");
        String random = "";
        if (TextUtils.isEmpty(uuid)) {
            random = String.valueOf(UUID.randomUUID()).replace("-", "");
            SharedPreferenceUtils.putKey(getActivity(), "UUIDS", random);
        } else
            random = uuid;
        params.put("guid", guid);
        params.put("sn", sn);
        params.put(type == 0 ? "phone" : "email", phone);
        params.put("sver", "1.0");
        // Sends the app's own version name alongside the tag's firmware version, which goes as
        // fwcver.
        params.put("cver", GetVersionUtil.getVersionName(mMainActivity));
        params.put("type", "1");
        params.put("tagname", HttpUtils.toURLEncoded(name));
        params.put("tagtype", tagId + "");
        params.put("time", DateUtils.getTimes());
        params.put("did", random);
        params.put("fwcver", version);
        // Posts through the host's presenter; each of the three outcomes below either goes on to
        // the device bind or fails row 3.
        mMainActivity.presenter.postFrom("/U/bind", params, SuccessBean.class, new IView<SuccessBean>() {
            @Override
            public void onSuccess(SuccessBean result) {
                // Only a unique value of exactly 32 characters counts as a successful server bind;
                // any other length fails row 3.
                if (result.getUnique().length() == 32) {
                    // Loads every saved device first, so the success path can choose between
                    // updating an existing record and inserting a new one.
                    LitePalUtil.findAllDataAsync(DeviceListBean.class, new OnLitepalFindLisenter() {
                        @Override
                        public <T> void onFinish(List<T> objectList) {
                            // Binds right away while the application still records a connection;
                            // otherwise it reconnects first.
                            if (BaseApplication.getApplication().getIsConnect()) {
                                bleControl.goBindin(new OnDeviceBundinLisenter() {
                                    @Override
                                    public void onSuccess() {
                                        L.d(TAG + "绑定成功");
                                        CTDialogControl.dissmissLoadingDialog();
                                        // Stores the server's unique value, a logged-in flag, the
                                        // address, the serial and the tag type before the device
                                        // table is touched.
                                        SharedPreferenceUtils.putKey(mMainActivity, "UNIQUE", result.getUnique());
                                        SharedPreferenceUtils.putKey(mMainActivity, "ISLOGIN", "1");
                                        SharedPreferenceUtils.putKey(mMainActivity, "ADDRESS", bleControl.getCurrDevAdd());
                                        SharedPreferenceUtils.putKey(mMainActivity, "SN", sn);
                                        SharedPreferenceUtils.putKey(mMainActivity, "TAGID", tagId);
                                        // Scans every saved device for an address that matches,
                                        // ignoring case; an empty list leaves isFind false and
                                        // takes the insert branch.
                                        boolean isFind = false;
                                        if (objectList.size() > 0) {
                                            for (int i = 0; i < objectList.size(); i++) {
                                                DeviceListBean bean = (DeviceListBean) objectList.get(i);
                                                if (bean.getDevAddress().equalsIgnoreCase(add)) {
                                                    isFind = true;
                                                }
                                            }
                                        }
                                        if (isFind) {
                                            DeviceListBean bean = new DeviceListBean();
                                            bean.setDevAddress(add);
                                            bean.setDevName(bleControl.getCurrDevName());
                                            bean.setDevSn(sn);
                                            bean.setUnque(result.getUnique());
                                            bean.setType(tagId);
                                            bean.setPhone(phone);
                                            bean.setTagName(name);
                                            bean.setEq(eq);
                                            bean.setEqdate(result.getTime());
                                            // Overwrites all rows whose devAddress equals this
                                            // address, so binding a known tag again updates its
                                            // record instead of adding a second one.
                                            bean.updateAll("devAddress = ?", bean.getDevAddress());
                                        } else {
                                            DeviceListBean bean = new DeviceListBean();
                                            bean.setDevAddress(add);
                                            bean.setDevName(bleControl.getCurrDevName());
                                            bean.setDevSn(sn);
                                            bean.setUnque(result.getUnique());
                                            bean.setType(tagId);
                                            bean.setTagName(name);
                                            bean.setPhone(phone);
                                            bean.setEq(eq);
                                            bean.setEqdate(result.getTime());
                                            // First bind of this address: adds a new row.
                                            bean.save();
                                        }
                                        // Row 3 is marked before the dialog closes and the host is
                                        // replaced by SearchActivity, which ends the flow.
                                        notifyChange(3, 3);
                                        dismissSyncDialog();
                                        BaseApplication.getApplication().setIsConnect(true);
                                        ToastUtil.show(getMyActivity(), getString(R.string.bin_success));
                                        Intent intent = new Intent(getMyActivity(), SearchActivity.class);
                                        startActivity(intent);
                                        getMyActivity().finish();
                                    }

                                    @Override
                                    public void onFail() {
                                        L.d(TAG + "绑定失败");
                                        // A device-side refusal fails row 3 after the server bind
                                        // has already succeeded; retry starts the whole chain
                                        // again from the connection.
                                        notifyChange(3, 4);
                                        CTDialogControl.dissmissLoadingDialog();
                                    }
                                });

                            } else {
                                //链接设备
                                bleControl.connectDevice(BaseApplication.getApplication().getAdd(), new OnconnectListent() {
                                    // Reconnect path: it runs the same device bind and save as the
                                    // direct path, but only once the link is back up.
                                    @Override
                                    public void Iconnect(BluetoothDevice bluetoothDevice, Boolean isConnect) {
                                        // As in goRuquest, a later connection event must not bind
                                        // again.
                                        bleControl.setOnconnectListent(null);
                                        BaseApplication.getApplication().setIsConnect(isConnect);
                                        if (isConnect) {
                                            bleControl.goBindin(new OnDeviceBundinLisenter() {
                                                @Override
                                                public void onSuccess() {
                                                    L.d(TAG + "绑定成功");
                                                    CTDialogControl.dissmissLoadingDialog();
                                                    SharedPreferenceUtils.putKey(mMainActivity, "UNIQUE", result.getUnique());
                                                    SharedPreferenceUtils.putKey(mMainActivity, "ISLOGIN", "1");
                                                    SharedPreferenceUtils.putKey(mMainActivity, "ADDRESS", bleControl.getCurrDevAdd());
                                                    SharedPreferenceUtils.putKey(mMainActivity, "SN", sn);
                                                    SharedPreferenceUtils.putKey(mMainActivity, "TAGID", tagId);
                                                    boolean isFind = false;
                                                    if (objectList.size() > 0) {
                                                        for (int i = 0; i < objectList.size(); i++) {
                                                            DeviceListBean bean = (DeviceListBean) objectList.get(i);
                                                            if (bean.getDevAddress().equalsIgnoreCase(add)) {
                                                                isFind = true;
                                                            }
                                                        }
                                                    }
                                                    if (isFind) {
                                                        DeviceListBean bean = new DeviceListBean();
                                                        bean.setDevAddress(add);
                                                        bean.setDevName(bleControl.getCurrDevName());
                                                        bean.setDevSn(sn);
                                                        bean.setUnque(result.getUnique());
                                                        bean.setType(tagId);
                                                        bean.setPhone(phone);
                                                        bean.setTagName(name);
                                                        bean.setEq(eq);
                                                        bean.setEqdate(result.getTime());
                                                        bean.updateAll("devAddress = ?", bean.getDevAddress());
                                                    } else {
                                                        DeviceListBean bean = new DeviceListBean();
                                                        bean.setDevAddress(add);
                                                        bean.setDevName(bleControl.getCurrDevName());
                                                        bean.setDevSn(sn);
                                                        bean.setUnque(result.getUnique());
                                                        bean.setType(tagId);
                                                        bean.setTagName(name);
                                                        bean.setPhone(phone);
                                                        bean.setEq(eq);
                                                        bean.setEqdate(result.getTime());
                                                        bean.save();
                                                    }
                                                    notifyChange(3, 3);
                                                    dismissSyncDialog();
                                                    ToastUtil.show(getMyActivity(), getString(R.string.bin_success));
                                                    BaseApplication.getApplication().setIsConnect(true);
                                                    Intent intent = new Intent(getMyActivity(), SearchActivity.class);
                                                    startActivity(intent);
                                                    getMyActivity().finish();
                                                }

                                                @Override
                                                public void onFail() {
                                                    L.d(TAG + "绑定失败");
                                                    // Unlike the direct path, this failure leaves any
                                                    // loading dialog open.
                                                    notifyChange(3, 4);
                                                }
                                            });
                                        } else {
                                            // The reconnect failed, so row 3 is failed and the
                                            // buttons are shown.
                                            notifyChange(3, 4);
                                        }
                                    }

                                    @Override
                                    public void Idisconnect(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                                        // A drop before the reconnect is up fails row 3 and shows
                                        // the retry buttons.
                                        L.d(TAG + "绑定失败");
                                        notifyChange(3, 4);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // A unique value of the wrong length fails row 3 without contacting the
                    // device.
                    notifyChange(3, 4);
                }
            }

            @Override
            public void onFail(String msg) {
                // A rejection from the server shows its message before failing row 3.
                ToastUtil.show(mMainActivity, msg);
                notifyChange(3, 4);
            }

            @Override
            public void onError(String error) {
                // A transport error fails row 3 silently, without a toast.
                notifyChange(3, 4);
            }
        });
    }
}
