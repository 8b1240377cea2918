package com.norvelio.citytag.fargment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.ImageView;

import cn.com.heaton.blelibrary.ble.Ble;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * The tag list's in-range marks, the around tab's distance ring and ringing the tag, with the
 * stand-in tag. SearchActivity's package is instrumented so that its System.currentTimeMillis (the 60 s
 * check) follows the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvelio.citytag.activity")
public class AroundFragmentTest {
    private static final String ADDRESS = "C0:4E:30:12:34:56";
    private final Application app = RuntimeEnvironment.getApplication();
    private TagService service;
    private BleTag tag;
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
        tag = new BleTag("citytag", ADDRESS, "CT0000000001", "0.2.2", 80);
        SharedPreferenceUtils.putKey(app, "ISPRIVATE", "1");
        SharedPreferenceUtils.putKey(app, "ADDRESS", ADDRESS);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** The row ReadyFragment03 saves when the tag is bound. */
    private void saveTag() {
        DeviceListBean bean = new DeviceListBean();
        bean.setDevAddress(ADDRESS);
        bean.setTagName("Keys");
        bean.setType(1);
        bean.setDevSn("CT0000000001");
        bean.setUnque("0123456789");
        assertTrue(bean.save());
    }

    private void launch() {
        controller = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        activity = controller.get();
        Host.allowPermissions(activity);
        Host.idleFor(100);
    }

    private boolean rowAround() {
        ImageView play = Host.view(activity, R.id.iv_play);
        return shadowOf(play.getBackground()).getCreatedFromResId() == R.mipmap.arround02;
    }

    /** The degrees MyCirCle2 fills. */
    private int ring() {
        return ReflectionHelpers.getField(Host.view(activity, R.id.mycircle), "progress");
    }

    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        Host.idleFor(0);
    }

    private List<BluetoothGatt> links() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
    }

    @Test
    public void scanMarksTagAroundUntilUnseenFor60sAndBluetoothOffStopsTheScan() {
        saveTag();
        launch();
        assertFalse(rowAround());
        tag.enterRange(-60);
        Host.idleFor(5000);
        assertTrue(rowAround());

        // Bluetooth off: the scan stops and the tag is unseen. The check runs every 3 s from a minute
        // after the start: the one at about 58 s unseen leaves it around, the next marks it away.
        bluetooth(false);
        assertFalse(Ble.getInstance().isScanning());
        Host.idleFor(58_000);
        assertTrue(rowAround());
        Host.idleFor(3000);
        assertFalse(rowAround());

        // Bluetooth on: the scan runs again and finds the tag.
        bluetooth(true);
        Host.idleFor(3000);
        assertTrue(rowAround());
    }

    @Test
    public void ringFollowsTheScanRssiAndThenThePolledRssiOfTheConnectedTag() {
        saveTag();
        tag.enterRange(-60);
        launch();
        Host.idleFor(3000);
        // Distance 10^((60-55)/20) = 1.78 m: 270 - 27 * 1.78 = 221.
        assertEquals(221, ring());

        Host.view(activity, R.id.iv_seek).performClick();
        Host.idleFor(3000);
        assertTrue(activity.bleControl.getConnectState());
        // The link reads weaker than the advertisements: only the 1.5 s poll of the link shows it.
        // -80 is beyond 10 m: the ring shows its least, 10; then -70 (5.62 m): 118.
        for (int rssi : new int[]{-80, -70}) {
            for (BluetoothGatt gatt : links()) {
                shadowOf(gatt).setRssi(rssi);
            }
            int expected = rssi == -80 ? 10 : 118;
            boolean seen = false;
            for (int i = 0; i < 200 && !seen; i++) {
                Host.idleFor(10);
                seen = ring() == expected;
            }
            assertTrue("ring " + expected, seen);
        }

        // Bluetooth off: the connected tag is marked away and the ring empties.
        bluetooth(false);
        assertFalse(rowAround());
        assertEquals(0, ring());

        // Add tag opens the scan page and the system reclaims the list behind it while a read of the
        // link's RSSI is under way: the read's answer comes afterwards.
        activity.findViewById(R.id.tv_add).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        BluetoothGatt link = links().get(links().size() - 1);
        controller.pause().stop().destroy();
        shadowOf(link).getGattCallback().onReadRemoteRssi(link, -60, BluetoothGatt.GATT_SUCCESS);
        Host.idleFor(3000);
    }

    @Test
    public void ringingTheTagConnectsAndSends0x42() {
        launch();
        Host.view(activity, R.id.iv_seek).performClick();
        assertEquals(app.getString(R.string.addDevice), ShadowToast.getTextOfLatestToast());

        // A tag is bound meanwhile (page 2) and the list comes back.
        saveTag();
        controller.pause().resume();
        Host.idleFor(100);
        Host.view(activity, R.id.iv_seek).performClick();
        assertEquals(app.getString(R.string.nonearby), ShadowToast.getTextOfLatestToast());

        tag.enterRange(-60);
        Host.idleFor(3000);
        Host.view(activity, R.id.iv_seek).performClick();
        Host.idleFor(2000);
        assertTrue(activity.bleControl.getConnectState());
        BluetoothGatt link = links().get(links().size() - 1);
        assertArrayEquals(new byte[]{0x42}, shadowOf(link).getLatestWrittenBytes());
        assertEquals(app.getString(R.string.dev_voice), ShadowToast.getTextOfLatestToast());

        // Connected already: rings at once.
        ShadowToast.reset();
        Host.view(activity, R.id.iv_seek).performClick();
        Host.idleFor(100);
        assertEquals(app.getString(R.string.dev_voice), ShadowToast.getTextOfLatestToast());
    }
}
