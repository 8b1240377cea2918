/*
 * Drives BleControl under Robolectric against a BleTag that is in range and a TagService that Host
 * starts. Every listener call and every EventBus connect-state event goes into one list, heard,
 * and each test asserts that list in order. Between calls the tests wait with Host.idleFor, so
 * replies, timeouts and retries have time to arrive. setUp inits BleControl and registers the test
 * with EventBus. tearDown unregisters it, so this instance hears nothing from the next test.
 */
package com.norvelio.blecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import com.norvelio.blecontrol.bean.DeviceInforBean;
import com.norvelio.blecontrol.bean.EventDevConnetState;
import com.norvelio.blecontrol.config.Config;
import com.norvelio.blecontrol.interfaces.OnBleDeviceInforListener;
import com.norvelio.blecontrol.interfaces.OnDeviceBundinLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceEqLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceResetLisenter;
import com.norvelio.blecontrol.interfaces.OnDeviceVoiceLisenter;
import com.norvelio.blecontrol.interfaces.OnconnectListent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * BleControl's protocol calls against the stand-in tag.
 */
@RunWith(RobolectricTestRunner.class)
public class BleControlTest {
    private static final String ADDRESS = "C0:4E:30:12:34:56";
    /**
     * Compared whole, so an extra, missing or late call fails the test.
     */
    private final List<String> heard = new ArrayList<>();
    private BleControl bleControl;
    private BleTag tag;

    private TagService service;

    @Before
    public void setUp() throws IOException {
        service = Host.start(Host.SERVICE_DATA);
        bleControl = BleControl.getInstance(RuntimeEnvironment.getApplication());
        bleControl.init();
        // The name, serial, version and battery given here are what the assertions expect back
        // from the tag.
        tag = new BleTag("citytag", ADDRESS, "CT2018000042", "0.2.2", 80);
        // The −58 given here is the RSSI that getConnectDevRssi reports later.
        tag.enterRange(-58);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.stop();
    }

    @Subscribe
    public void onConnectState(EventDevConnetState state) {
        // Events go into the same list as listener calls, so their place in it shows the order of
        // the two.
        heard.add("event " + state.isConnect());
    }

    /** Listeners that note what they hear. */
    private OnconnectListent link() {
        return new OnconnectListent() {
            @Override
            public void Iconnect(BluetoothDevice device, Boolean isSuccess) {
                heard.add("connect " + device.getAddress() + " " + isSuccess);
            }

            @Override
            public void Idisconnect(BluetoothDevice device, Boolean isSuccess) {
                heard.add("disconnect " + device.getAddress() + " " + isSuccess);
            }
        };
    }

    private OnDeviceBundinLisenter bind() {
        return new OnDeviceBundinLisenter() {
            @Override
            public void onSuccess() {
                heard.add("bind");
            }

            @Override
            public void onFail() {
                heard.add("bind failed");
            }
        };
    }

    private OnDeviceVoiceLisenter ring() {
        return new OnDeviceVoiceLisenter() {
            @Override
            public void onSuccess() {
                heard.add("ring");
            }

            @Override
            public void onFail() {
                heard.add("ring failed");
            }
        };
    }

    @Test
    public void connectedTagAnswersEachCommandAndLeavingRangeDisconnects() {
        bleControl.connectDevice(ADDRESS, link());
        Host.idleFor(2000);
        // On connect, the listener is called before the event is posted.
        assertEquals(Arrays.asList("connect " + ADDRESS + " true", "event true"), heard);
        assertEquals("citytag", bleControl.getCurrDevName());
        heard.clear();

        // Each command is followed by a wait, so its reply comes before the next command is
        // written. The second test covers commands sent back to back.
        bleControl.getSn(bytes -> heard.add("sn " + new String(bytes, StandardCharsets.US_ASCII)));
        Host.idleFor(100);
        bleControl.getFwVersion(info -> heard.add("version " + info.getDeviceVersion()));
        Host.idleFor(100);
        bleControl.goBindin(bind());
        Host.idleFor(100);
        bleControl.setVoice(ring());
        Host.idleFor(100);
        bleControl.reset(new OnDeviceResetLisenter() {
            @Override
            public void onSuccess() {
                heard.add("reset");
            }

            @Override
            public void onFail() {
                heard.add("reset failed");
            }
        });
        Host.idleFor(100);
        bleControl.getEq(new OnDeviceEqLisenter() {
            @Override
            public void onEq(int eq) {
                // Logged as battery to match the 80 given to BleTag.
                heard.add("battery " + eq);
            }

            @Override
            public void onEqFail() {
                heard.add("battery failed");
            }
        });
        Host.idleFor(3000);
        bleControl.getConnectDevRssi((gatt, rssi, status) -> heard.add("rssi " + rssi));
        // Long enough for any version timeout or bind retry to show up.
        Host.idleFor(5000);
        // Replies come in the order of the calls, and no failure, timeout or repeated reply shows
        // up during the last wait.
        assertEquals(Arrays.asList("sn CT2018000042", "version 0.2.2", "bind", "ring", "reset", "battery 80",
                "rssi -58"), heard);
        heard.clear();

        // Leaving range posts the event before the disconnect listener is called, the reverse of
        // the order on connect.
        tag.leaveRange();
        Host.idleFor(100);
        assertEquals(Arrays.asList("event false", "disconnect " + ADDRESS + " true"), heard);
        assertFalse(bleControl.getConnectState());
    }

    @Test
    public void commandsSentBeforeTheFirstIsConfirmedEachGetTheirOwnReply() {
        // Connecting with a null listener must still work; only the replies are checked.
        bleControl.connectDevice(ADDRESS, null);
        Host.idleFor(2000);
        // As on a phone, the write is confirmed a moment later, and another is refused until then.
        ShadowBluetoothGatt gatt = shadowOf(bleControl.map_gatt.keySet().iterator().next());
        BluetoothGattCallback link = gatt.getGattCallback();
        // Write confirmations are delayed by one main-looper task, and while one is pending,
        // writes return ERROR_GATT_WRITE_REQUEST_BUSY. The posted task restores SUCCESS and puts
        // back the bytes that were sent, because a later write may have changed c's value. It then
        // hands the confirmation to BleControl's own callback.
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] sent = c.getValue();
                gatt.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                new Handler(Looper.getMainLooper()).post(() -> {
                    gatt.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                    c.setValue(sent);
                    link.onCharacteristicWrite(g, c, status);
                });
            }
        });
        bleControl.getSn(bytes -> heard.add("sn " + new String(bytes, StandardCharsets.US_ASCII)));
        // Sent right after getSn, so this write meets the busy state and has to wait for the first
        // confirmation.
        bleControl.getFwVersion(info -> heard.add("version " + info.getDeviceVersion()));
        Host.idleFor(1000);
        // Sent after the first two are done, so the commands still go out one at a time
        // afterwards.
        bleControl.getDeviceInfo(new OnBleDeviceInforListener() {
            @Override
            public void deviceInfor(DeviceInforBean bean) {
                heard.add("info");
            }

            @Override
            public void deviceInforFail() {
                heard.add("info failed");
            }
        });
        Host.idleFor(5000);
        assertEquals(Arrays.asList("sn CT2018000042", "version 0.2.2", "info"), heard);
    }

    @Test
    public void bindTheTagNeverAnswersFailsOnceAndTakesNoLaterReply() {
        // A lower-case MAC, which connectDevice takes too.
        bleControl.connectDevices(ADDRESS.toLowerCase(), 0, link());
        Host.idleFor(2000);
        // The tag's replies stop reaching the phone until its notifications are on again.
        BluetoothGattDescriptor tagDescriptor = bleControl.mRxBLEChar.getService().getCharacteristic(Config.BLE_UUID_TX)
                .getDescriptors().get(0);
        tagDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        bleControl.goBindin(bind());
        // This wait covers bind's timeout and any retries, and the assertion allows exactly one
        // bind failed.
        Host.idleFor(30000);
        tagDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // With notifications on again, this reply has to reach the ring listener and not the
        // failed bind.
        bleControl.setVoice(ring());
        Host.idleFor(100);
        // The connection was made with the lower-case address, but the listener hears it in upper
        // case.
        assertEquals(Arrays.asList("connect " + ADDRESS + " true", "event true", "bind failed", "ring"), heard);
    }

    @Test
    public void stoppedScanStaysStopped() {
        // Each device found adds its MAC.
        bleControl.scanDevice((device, rssi) -> heard.add(device.getDeviceMac()));
        // Stopped in the second between one scan period (20 s) and the next.
        Host.idleFor(20500);
        bleControl.stopScanDevice();
        heard.clear();
        // A scan period starting after the stop would add devices here, so the list has to stay
        // empty.
        Host.idleFor(5000);
        assertEquals(Arrays.asList(), heard);
    }
}
