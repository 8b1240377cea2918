/*
 * Sets up process-wide services when the app starts and keeps a few shared values for the rest of
 * the app. onCreate records the locale's country, points the network presenter at a fixed API host
 * and saves that host under LAST_IP. It then installs the crash handler, initializes LitePal and
 * configures the BLE library. It also watches for the app going to the background, where it
 * disconnects the BLE device and ends the process, and forwards Bluetooth adapter on/off changes
 * as sticky EventBus events.
 */
package com.norvelio.citytag.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import cn.com.heaton.blelibrary.ble.Ble;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.presenter.Presenter;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.blecontrol.bean.EventBleState;
import com.norvelio.citytag.util.AppFrontBackHelper;
import com.norvelio.citytag.util.CrashHandler;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class BaseApplication extends Application {
	private boolean isConnect;//是否连接智能设备
	private final String TAG="BaseApplication";
	public static final String channel = "global";
	/**
	 * Static reference assigned in onCreate; getApplication returns null until then.
	 */
	private static BaseApplication myApplication;
	private String add="";
	private String country;
	public boolean isBleDialogQuest=false;

	public boolean isBleDialogQuest() {
		return isBleDialogQuest;
	}

	public void setBleDialogQuest(boolean bleDialogQuest) {
		isBleDialogQuest = bleDialogQuest;
	}
	public boolean getIsConnect() {
		return isConnect;
	}
	public void setIsConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
	/**
	 * Null-safe getters: a null add or country reads as an empty string.
	 */
	public String getAdd() {
		return add==null?"":add;
	}

	public void setAdd(String add) {
		this.add = add;
	}
	public String getCountry() {
		return country==null?"":country;
	}
	public void setCountry(String country) {
		this.country=country;
	}
	public static BaseApplication getApplication(){
		return myApplication;
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate() {
		super.onCreate();
		Configuration configuration =getResources().getConfiguration();
		country=configuration.locale.getCountry();
		L.d("country="+country);
		// Assigned before the calls below because they pass getApplication(), which would
		// otherwise still return null.
		myApplication=this;
		//设置域名
		SharedPreferenceUtils.putKey(getApplication(), "LAST_IP", "http://api.tagservice.example");
		Presenter.getInstance(getApplication()).setIp("http://api.tagservice.example");
		// 注册全局未捕获异常捕捉类
		CrashHandler.getInstance().init(getApplicationContext());
		LitePal.initialize(this);
		AppFrontBackHelper helper = new AppFrontBackHelper();
		//register listener
		helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
			@Override
			public void onFront() {
				L.e("onFront");
			}
			@Override
			public void onBack() {
				L.e("onBack");
				BleControl.getInstance(getApplicationContext()).disConnectDevice();
				// System.exit ends the whole process, so the next launch runs onCreate again from
				// scratch.
				System.exit(0);
			}
		});
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// Only the final ON and OFF states are posted, and intermediate states such as
				// TURNING_ON are dropped. The event is sticky, so subscribers that register later
				// still receive the latest state.
				if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
					EventBus.getDefault().postSticky(new EventBleState(state == BluetoothAdapter.STATE_ON));
				}
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initBle();
	}
	private void initBle() {
		// The result of create is only logged, and a failure code changes no state.
		Ble.options()
				//控制日志输出是否打开
				.setLogBleEnable(false)
				//设置是否抛出蓝牙异常
				.setThrowBleException(true)
				//设置是否自动连接
				.setAutoConnect(false)
				//是否过滤掉重复设备
				.setIgnoreRepeat(false)
				//设置连接超时时长
				.setConnectTimeout(10*1000)
				//设置最大连接设备数量
				.setMaxConnectNum(7)
				//设置扫描超时时长
				.setScanPeriod(20*1000)
				.create(this, new Ble.InitCallback() {

			@Override
			public void success() {
				L.e("BaseApplication初始化成功");
			}

			@Override
			public void failed(int failedCode) {
				L.e("BaseApplication初始化失败："+failedCode);

			}
		});
	}

}
