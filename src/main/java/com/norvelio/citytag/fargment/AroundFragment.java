/*
 * Fragment hosted by SearchActivity that shows how near the selected device is on a MyCirCle2 ring
 * and lets the user trigger BleControl.setVoice on it. Readings come from two sources. While
 * connected, handler message 1 polls the connected device's RSSI about every 1.5 s. Scan results
 * for the activity's mAddress use the same distance-to-progress formula without any rescheduling.
 * On resume, on becoming visible and on onMresume the fragment restarts the poll, and on resume
 * and on becoming visible it also registers its callbacks with the activity. Hiding, onmPause and
 * connection changes stop the poll. A tap on the seek button shows the shared loading dialog,
 * checks several preconditions, connects if needed and then requests the voice, closing the dialog
 * when a result arrives.
 */
package com.norvelio.citytag.fargment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.bean.BletoothDevice;
import com.norvelio.blecontrol.interfaces.OnBleRssiLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceVoiceLisenter;
import com.norvelio.blecontrol.interfaces.OnconnectListent;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.util.GetVersionUtil;
import com.norvelio.citytag.util.RssiDis;
import com.norvelio.citytag.weiget.MyCirCle2;

/*
    Shows how near the selected device is, based on its RSSI.
     */
    public class AroundFragment extends LazyLoadFragment {
        private final String TAG = "AroundFragment";
        MyCirCle2 mycircle;
        TextView tvDis, tvVersion, tvTips;
        ImageView ivDis;
        BleControl bleControl;
        private SearchActivity mActivity;
        /**
         * Set by onChangDev to the activity's selected address and cleared by connection or focus
         * changes; elsewhere it is only written to the log when a connect fails.
         */
        String madd;
        /**
         * Message 1 drives the distance poll. Each RSSI result schedules the next read 1.5 s
         * later, in place of any read already queued, and removing message 1 stops the chain.
         */
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Reads RSSI only when BleControl's current address matches the selected
                        // device, case-insensitively; otherwise nothing reschedules message 1 and
                        // the poll ends.
                        if (bleControl.getCurrDevAdd().equalsIgnoreCase(mActivity.getDeviceBean().getDevAddress())) {
                            bleControl.getConnectDevRssi(new OnBleRssiLisenter() {
                                @Override
                                public void onRssi(BluetoothGatt gatt, final int rssi, int status) {
                                    // Views are updated only on the UI thread, and only while the
                                    // fragment is attached: a result after that ends the poll.
                                    if (getMyActivity() == null) return;
                                    getMyActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getMyActivity() == null) return;
                                            // With an empty device list the ring is reset and the
                                            // poll stops, even though a reading arrived.
                                            if (getMyActivity().allData.size() == 0) {
                                                tvDis.setText(getString(R.string.app_name));
                                                if (mycircle != null)
                                                    mycircle.setProgress(0);
                                                handler.removeMessages(1);
                                            } else {
                                                //当连接上设备时，会修改值
                                                getMyActivity().mapDev.put(gatt.getDevice().getAddress(), System.currentTimeMillis());
                                                // Maps distance d to ring progress as 270 − 27·d,
                                                // truncated: d = 2 gives 216 and d = 2.5 gives 202.5
                                                // → 202. Past d = 10 the value turns negative (d =
                                                // 10.5 gives −13) and is raised to 10, while exactly
                                                // 10 still gives 0.
                                                int disa = (int) (270 - 27 * RssiDis.disByRssi(rssi));
                                                disa = disa < 0 ? 10 : disa;
                                                if (mycircle != null)
                                                    mycircle.setProgress(disa);
                                                handler.removeMessages(1);
                                                handler.sendEmptyMessageDelayed(1, 1500);
                                            }
                                        }
                                    });

                                }
                            });
                        }
                        break;

                }
            }
        };

        /**
         * Lets the registration in onResume run only once; later returns to view re-register
         * through onHiddenChanged instead.
         */
        boolean isOnResume = true;

        @Override
        public void onResume() {
            super.onResume();
            L.d("onHiddenChanged2onResume=");
            if (isOnResume) {
                if (getMyActivity() == null)
                    return;
                hideTips(mActivity.isHaveData());
                if (BaseApplication.getApplication().getIsConnect()) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
                // The callbacks are handed to the activity again each time the fragment becomes
                // visible, so the activity's scan, connection and device-change events reach this
                // instance.
                getMyActivity().setOnConnectState(onConnectState);
                getMyActivity().setState(onState);
                getMyActivity().setOnChangDev(onChangDev);
                getMyActivity().setOnScanLisenter(onScanLisenter);
                getMyActivity().setOnFoucChangeIndexLisenter(onFoucChangeIndexLisenter);
                isOnResume = false;
            }
        }

        private void hideTips(boolean hasData) {
            tvTips.setVisibility(View.GONE);
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            L.d("onHiddenChanged2hidden=" + hidden);
            if (!hidden) {
                if (getMyActivity() == null)
                    return;
                if (bleControl == null)
                    return;
                if (BaseApplication.getApplication().getIsConnect()) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
                hideTips(mActivity.isHaveData());
                getMyActivity().setOnConnectState(onConnectState);
                getMyActivity().setState(onState);
                getMyActivity().setOnChangDev(onChangDev);
                getMyActivity().setOnScanLisenter(onScanLisenter);
                getMyActivity().setOnFoucChangeIndexLisenter(onFoucChangeIndexLisenter);
                getMyActivity().checkble2();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
        }

        SearchActivity.OnConnectState onConnectState = new SearchActivity.OnConnectState() {
            @Override
            public void onDevConnect(boolean isConnect) {
                // Any connection change, connect or disconnect, clears madd and stops the poll;
                // the poll comes back on the next visibility change, on onMresume or after a
                // successful voice request.
                madd = "";
                handler.removeMessages(1);
            }

        };
        SearchActivity.OnFoucChangeIndexLisenter onFoucChangeIndexLisenter = new SearchActivity.OnFoucChangeIndexLisenter() {

            @Override
            public void onFouceIndex(int index) {
                if (mycircle != null)
                    mycircle.setProgress(0);
                madd = "";
                hideTips(mActivity.isHaveData());

            }
        };
        SearchActivity.OnState onState = new SearchActivity.OnState() {

            @Override
            public void isArround(boolean isArround) {
                // When not near, the ring drops to 0; when near, the current value stays until the
                // next reading.
                if (!isArround && mycircle != null) {
                    mycircle.setProgress(0);
                }
            }
        };
        SearchActivity.OnChangDev onChangDev = new SearchActivity.OnChangDev() {
            @Override
            public void onChange(int postion, DeviceListBean deviceListBean) {
                if (getMyActivity() == null) return;
                tvDis.setText(getString(R.string.app_name));
                if (mycircle != null)
                    mycircle.setProgress(0);
                L.d("DeviceListBean=\n" + deviceListBean.toString());
                // madd is read from the activity's selected device, not from the bean passed in.
                madd = mActivity.getDeviceBean().getDevAddress();

            }
        };

        SearchActivity.OnScanLisenter onScanLisenter = new SearchActivity.OnScanLisenter() {
            @Override
            public void onScanDevice(BletoothDevice device, final int rssi) {
                // Scan results that arrive before attach or while the device list is empty reset
                // the display, and the device filter below is skipped.
                if (mActivity == null || getMyActivity().allData.size() == 0) {
                    tvDis.setText(getString(R.string.app_name));
                    if (mycircle != null)
                        mycircle.setProgress(0);
                    return;
                }
                // Only advertisements from the activity's mAddress move the ring, through the same
                // formula as the poll; this path never schedules message 1.
                if (mActivity.mAddress.equalsIgnoreCase(device.getDeviceMac())) {
                    getMyActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int disa = (int) (270 - 27 * RssiDis.disByRssi(rssi));
                            disa = disa < 0 ? 10 : disa;
                            if (mycircle != null)
                                mycircle.setProgress(disa);
                        }
                    });
                }
            }
        };

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // mActivity is set only when the host is a SearchActivity; otherwise it stays null and
            // the callbacks that check getMyActivity return early.
            if (context instanceof SearchActivity) {
                mActivity = (SearchActivity) context;
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Clearing the reference is what makes late RSSI results and scan callbacks return
            // without touching views.
            mActivity = null;
        }

        @Override
        protected int setContentView() {
            return R.layout.fragment_around;
        }

        @Override
        protected void lazyLoad() {

            mycircle = (MyCirCle2) findViewById(R.id.mycircle);
            tvDis = (TextView) findViewById(R.id.tv_dis);
            tvVersion = (TextView) findViewById(R.id.tv_version);
            ivDis = (ImageView) findViewById(R.id.iv_dis);
            tvTips = (TextView) findViewById(R.id.tv_tips);
            findViewById(R.id.iv_seek).setOnClickListener(this::onClick);
            bleControl = BleControl.getInstance(getMyActivity());
            tvDis.setVisibility(View.VISIBLE);
            ivDis.setVisibility(View.GONE);
            tvDis.setText(getString(R.string.app_name));
            tvVersion.setText("v" + GetVersionUtil.getVersionName(getMyActivity()));
        }

        private SearchActivity getMyActivity() {
            return mActivity;
        }

        public void onClick(View view) {
            // The loading dialog opens first, and each early return below closes it and shows a
            // toast: no saved devices, connectState 2, or the device not near. Otherwise the voice
            // request goes out, with a connect first when BleControl has no link or is linked to
            // another address.
            CTDialogControl.showLoadingProgressDialog(getMyActivity(), "");
            if (!getMyActivity().isHaveData()) {
                CTDialogControl.dissmissLoadingDialog();
                ToastUtil.show(getMyActivity(), getString(R.string.addDevice));
                return;
            }
            if (getMyActivity().connectState == 2) {
                CTDialogControl.dissmissLoadingDialog();
                ToastUtil.show(getMyActivity(), getString(R.string.connecting));
                return;
            }
            if (!getMyActivity().isArround()) {
                CTDialogControl.dissmissLoadingDialog();
                ToastUtil.show(getMyActivity(), getString(R.string.nonearby));
                return;
            }

            if (!bleControl.getConnectState()) goConnectAndVoice();
            else {//判断是不是当前设备
                if (TextUtils.equals(mActivity.getDeviceBean().getDevAddress(),bleControl.getCurrDevAdd())){
                    // Before the request, the device's stored eq is set to "0" through
                    // updataEqDev; goConnectAndVoice does the same after a successful connect.
                    DeviceListBean data = new DeviceListBean();
                    data.setEq(String.valueOf(0));
                    data.setDevAddress(getMyActivity().mAddress);
                    getMyActivity().updataEqDev(data);
                    bleControl.setVoice(onDeviceVoiceLisenter);
                }else {
                    // Linked to a different device: disconnect it, then connect to the selected
                    // one and continue in goConnectAndVoice.
                    bleControl.disConnectDevice();
                    goConnectAndVoice();
                }

            }
        }

        private void goConnectAndVoice() {
            // The connect result is written to the app-wide connect flag, and the listener is
            // cleared from BleControl on either callback. A successful connect repeats the eq
            // reset and setVoice from onClick, while a failure or a disconnect closes the loading
            // dialog without a toast.
            bleControl.connectDevice(mActivity.getDeviceBean().getDevAddress(), new OnconnectListent() {
                @Override
                public void Iconnect(BluetoothDevice bluetoothDevice, Boolean state) {
                    BaseApplication.getApplication().setIsConnect(state);
                    bleControl.setOnconnectListent(null);
                    if (state) {
                        DeviceListBean data = new DeviceListBean();
                        data.setEq(String.valueOf(0));
                        data.setDevAddress(getMyActivity().mAddress);
                        getMyActivity().updataEqDev(data);
                        bleControl.setVoice(onDeviceVoiceLisenter);
                    } else {
                        L.d("发声失败:" + madd);
                        CTDialogControl.dissmissLoadingDialog();
                    }
                }

                @Override
                public void Idisconnect(BluetoothDevice bluetoothDevice, Boolean state) {
                    bleControl.setOnconnectListent(null);
                    CTDialogControl.dissmissLoadingDialog();
                }
            });
        }

        //发声
        OnDeviceVoiceLisenter onDeviceVoiceLisenter = new OnDeviceVoiceLisenter() {
            @Override
            public void onSuccess() {
                CTDialogControl.dissmissLoadingDialog();
                ToastUtil.show(getMyActivity(), getString(R.string.dev_voice));
                L.d("发声成功1");
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFail() {
                CTDialogControl.dissmissLoadingDialog();
            }

        };

        @Override
        protected void onmPause() {
            L.d("AroundFragmentonPause");
            handler.removeMessages(1);
        }

        @Override
        protected void onMresume() {
            L.d("AroundFragmentonMresume");
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }
