/*
 * Runs the screen that checks Bluetooth and location before scanning for a tag, or jumps straight
 * to SearchActivity when a stored login flag is "1" and MainActivity is not in scan-only mode.
 * goView runs whenever the fragment resumes or is shown again. It registers this fragment as
 * MainActivity's GPS-permission callback before calling checkble, and onDestroyView clears that
 * callback. onSuccess toggles the "open location" panel, and onScanDevice either stores an
 * accepted device's MAC and moves MainActivity to view 1 or, on null, offers rescan and find.
 */
package com.norvelio.citytag.fargment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.blecontrol.bean.BletoothDevice;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.BaseActivity;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.base.BaseApplication;

public class ReadyFragment01 extends LazyLoadFragment implements BaseActivity.OnGpsPermisson{

    LinearLayout llOpen;
    TextView tvCommand;
    TextView tvRescan;
    TextView tv_find;
    /**
     * Gates the goView call in onResume.
     */
    boolean isOnResume=true;
    @Override
    protected int setContentView() {
        return R.layout.fragment_wait;
    }

    @Override
    protected void onMresume() {

    }

    @Override
    protected void onmPause() {

    }

    @Override
    protected void lazyLoad(){
        llOpen =(LinearLayout) findViewById(R.id.ll_open);
        tvCommand=(TextView) findViewById(R.id.tv_command);
        tvRescan=(TextView) findViewById(R.id.tv_rescan);
        tv_find=(TextView) findViewById(R.id.tv_find);
        findViewById(R.id.img_cancel).setOnClickListener(this::onClick);
        findViewById(R.id.tv_open).setOnClickListener(this::onClick);
        findViewById(R.id.tv_rescan).setOnClickListener(this::onClick);
        findViewById(R.id.tv_find).setOnClickListener(this::onClick);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onHiddenChanged also calls goView, so the check repeats each time the fragment is shown
        // again, not only on resume.
        if(isOnResume){
            goView();
        }
    }
    void goView(){
        // Scan-only mode always goes to checking, ignoring the login flag.
        if(((MainActivity)getActivity()).isOnlyScan){
            ((MainActivity)getActivity()).setOnGpsPermisson(this);
            ((MainActivity)getActivity()).checkble();
        }else {
            // A missing key reads as "0", so a first launch takes the checking branch.
            if(SharedPreferenceUtils.getValue(getActivity(),"ISLOGIN","0").equals("1")){
                startActivity(new Intent(getActivity(), SearchActivity.class));
                // Finishing MainActivity keeps Back from returning to this screen.
                getActivity().finish();
            }else{
                ((MainActivity)getActivity()).setOnGpsPermisson(this);
                ((MainActivity)getActivity()).checkble();
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d("onHiddenChanged2hidden="+hidden);
        if(!hidden){
            goView();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the callback stops MainActivity from reporting into this fragment's released
        // views.
        super.onDestroyView();
        ((MainActivity)getActivity()).setOnGpsPermisson(null);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel:
                getActivity().finish();
                break;
            case R.id.tv_find:
                ((MainActivity)getActivity()).show(3);
                break;
            case R.id.tv_open:
                // Opens the system location settings screen under the activity's request code 101.
                getActivity().startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), BaseActivity.REQUEST_CODE_LOCATION_SETTINGS);
                break;
            case R.id.tv_rescan:
                // Resets the screen to its scanning state before checkble starts again, undoing
                // what a null scan result revealed.
                tvRescan.setVisibility(View.GONE);
                tvCommand.setText(R.string.scan_newtag);
                tv_find.setVisibility(View.GONE);
                ((MainActivity)getActivity()).checkble();
                break;
        }
    }

    @Override
    public void onSuccess(boolean isOK) {
        L.d("ble gps "+isOK);
        // False shows the panel whose tv_open button opens location settings; true hides it.
        if(!isOK){
            llOpen.setVisibility(View.VISIBLE);
        }else {
            llOpen.setVisibility(View.GONE);
        }
    }


            @Override
            public void onScanDevice(BletoothDevice device) {
                if (device != null) {
                    L.d("scan----" + device.getDeviceName() + ".address=" + device.getDeviceMac()+"rssi="+device.getRssi());
                    // Accept the device when no address is expected or when it matches the expected one
                    if(TextUtils.isEmpty(((MainActivity)getActivity()).address)||(!TextUtils.isEmpty(((MainActivity)getActivity()).address)&&device.getDeviceMac().equals(((MainActivity)getActivity()).address))){
                        // The accepted MAC is kept in the application object for later screens.
                        BaseApplication.getApplication().setAdd(device.getDeviceMac());
                        ((MainActivity)getActivity()).show(1);
                    }else {
                        L.d("scan \u641c\u7d22\u5230\u5176\u4ed6\u84dd\u7259:"+device.getDeviceMac());
                    }
                }
                else {
                    // A null device shows the no-device text and reveals the rescan and find
                    // buttons that tv_rescan hides again.
                    tvCommand.setText(R.string.scan_nodev);
                    tvRescan.setVisibility(View.VISIBLE);
                    tv_find.setVisibility(View.VISIBLE);
                }
            }
}
