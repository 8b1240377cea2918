/*
 * Drives MainActivity's launch and its four pages in Robolectric, against a TagService started per
 * test and BleTag instances brought into range when needed. Helpers build the activity from the
 * launch intent, name the visible fragment, click a view and idle 100 ms. Other helpers read the
 * next started activity and the last bytes written over the newest GATT link. Most tests launch
 * with permissions allowed and idle so the scan can find the tag; toPageTwo also fills in page one
 * and continues. Assertions cover the visible fragment, toasts, started activities, bytes sent to
 * the tag, the service's stored binding, and the rows and preferences saved locally.
 */
package com.norvelio.citytag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.presenter.Presenter;
import com.google.gson.JsonObject;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.citytag.R;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.util.LitePalUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * The start, and the four pages of MainActivity that find, describe and bind a new tag.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tag's address; tagReceived reads writes sent to this device only.
     */
    private static final String ADDRESS = "C0:4E:30:12:34:56";
    private TagService service;
    private BleTag tag;
    private Application app;

    @Before
    public void setUp() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
        // A new BleTag per test, not in range until a test calls enterRange.
        tag = new BleTag("citytag", ADDRESS, "CT0000000001", "0.2.2", 80);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its start logic has
        // already run when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Launched, permissions allowed: page 0 scans. */
    private MainActivity launch() {
        MainActivity main = open();
        // Without allowing permissions no page is shown, as the first test's null page check
        // shows.
        Host.allowPermissions(main);
        Host.idleFor(100);
        return main;
    }

    /** The page shown. */
    private static String page(MainActivity main) {
        // Returns the simple class name of the first visible fragment, or null when none is
        // visible, for example before permissions are allowed.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getClass().getSimpleName();
            }
        }
        return null;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) Host.view(main, id)).getText().toString();
    }

    private static void click(MainActivity main, int id) {
        Host.view(main, id).performClick();
        Host.idleFor(100);
    }

    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call sees the next one
        // or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The last command written to the tag. */
    private static byte[] tagReceived() {
        // Each connection adds a GATT to the device's shadow list; the last entry is the current
        // link. Throws if no link was ever made, since get(-1) is out of range.
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        return shadowOf(links.get(links.size() - 1)).getLatestWrittenBytes();
    }

    /** Page 0 finds the tag, page 1 is filled in and continued: page 2. */
    private MainActivity toPageTwo() {
        tag.enterRange(-60);
        MainActivity main = launch();
        // After 3000 ms the scan has found the tag and page one (ReadyFragment02) is showing, as
        // pageOneTakesThePickedNameAndAPhoneOrEmail asserts.
        Host.idleFor(3000);
        ((EditText) Host.view(main, R.id.tv_tag_name)).setText("Keys");
        ((EditText) Host.view(main, R.id.et_phoneoremail)).setText("5550100");
        // Continuing with both fields filled moves to page two (ReadyFragment03).
        click(main, R.id.tv_continue);
        return main;
    }

    @Test
    public void startAsksPermissionsThenScansOnPageZeroOrGoesToTheTagList() {
        // Checked before any activity opens, so these come from application start and setUp.
        assertEquals("US", BaseApplication.getApplication().getCountry());
        assertEquals("http://api.tagservice.example", SharedPreferenceUtils.getValue(app, "LAST_IP", ""));
        MainActivity main = open();
        // Until permissions are allowed no fragment is visible.
        assertNull(page(main));
        Host.allowPermissions(main);
        Host.idleFor(100);
        assertEquals("ReadyFragment01", page(main));
        assertEquals(app.getString(R.string.scan_newtag), text(main, R.id.tv_command));
        // Location is on by default here, so the row offering to open the settings is absent.
        assertNull(Host.view(main, R.id.ll_open));

        // With ISLOGIN "1" a new launch skips the pages: it starts SearchActivity and finishes
        // itself, with no permission step.
        SharedPreferenceUtils.putKey(app, "ISLOGIN", "1");
        MainActivity again = open();
        Host.idleFor(100);
        assertEquals(SearchActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void pageZeroTakesOnlyTheTagAndOffersRescanWhenNoneIsFound() {
        // This tag stays in range for the whole wait; the no-device text then shows that the scan
        // refuses it by name, not that nothing was near.
        new BleTag("OtherBand", "C0:4E:30:65:43:21", "X1", "1.0.0", 50).enterRange(-40);
        MainActivity main = launch();
        // 21000 ms is long enough for the scan to give up with nothing taken and show the rescan
        // prompt.
        Host.idleFor(21000);
        assertEquals(app.getString(R.string.scan_nodev), text(main, R.id.tv_command));
        assertNotNull(Host.view(main, R.id.tv_find));

        // The tag enters range only now, so only the rescan can find it.
        tag.enterRange(-60);
        click(main, R.id.tv_rescan);
        Host.idleFor(3000);
        assertEquals("ReadyFragment02", page(main));
        // The found tag's address is kept on the application for the later pages.
        assertEquals(ADDRESS, BaseApplication.getApplication().getAdd());
    }

    @Test
    public void locationOffShowsTheRowWhoseButtonOpensTheSettingsThenScans() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off at launch makes the ll_open row appear.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tag.enterRange(-60);
        MainActivity main = launch();
        assertNotNull(Host.view(main, R.id.ll_open));
        click(main, R.id.tv_open);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());

        // The user turns location on and comes back.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_CANCELED is enough: on return the activity rechecks location, hides the row and
        // scans.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(Host.view(main, R.id.ll_open));
        Host.idleFor(3000);
        assertEquals("ReadyFragment02", page(main));
    }

    @Test
    public void scanTakesTheThreeTagNamesAndOtaNamesInAnyCase() {
        // Of these five, scanDevice is expected to report only CITYFINDER, citypager and TagOTA;
        // otaTag and citytag2 must be left out.
        String[] names = {"CITYFINDER", "citypager", "TagOTA", "otaTag", "citytag2"};
        for (int i = 0; i < names.length; i++) {
            // Addresses end in the index 0 to 4, so every tag is distinct.
            new BleTag(names[i], "C0:4E:30:00:00:0" + i, "X" + i, "1.0.0", 50).enterRange(-50);
        }
        BleControl bleControl = BleControl.getInstance(app);
        bleControl.init();
        // A TreeSet ignores repeated reports of one tag and their order.
        Set<String> found = new TreeSet<>();
        bleControl.scanDevice((device, rssi) -> found.add(device.getDeviceName()));
        Host.idleFor(2000);
        bleControl.stopScanDevice();
        assertEquals(new TreeSet<>(Arrays.asList("CITYFINDER", "TagOTA", "citypager")), found);
    }

    @Test
    public void pageOneTakesThePickedNameAndAPhoneOrEmail() {
        tag.enterRange(-60);
        MainActivity main = launch();
        Host.idleFor(3000);
        assertEquals("ReadyFragment02", page(main));
        // Continue with no name only toasts and stays on the page.
        click(main, R.id.tv_continue);
        assertEquals(app.getString(R.string.please_enter_tagname), ShadowToast.getTextOfLatestToast());

        // The picker: drag up two rows (bicycle -> car) and confirm.
        Dialog picker = pick(main, 2);
        // Confirming closes the picker and writes the picked name into the name field.
        picker.findViewById(R.id.tv_sure).performClick();
        assertFalse(picker.isShowing());
        assertEquals(app.getString(R.string.car), text(main, R.id.tv_tag_name));
        // With a name but no contact, continue toasts the phone prompt.
        click(main, R.id.tv_continue);
        assertEquals(app.getString(R.string.please_phone), ShadowToast.getTextOfLatestToast());

        // Each kind of contact keeps its own text.
        EditText contact = Host.view(main, R.id.et_phoneoremail);
        contact.setText("5550100");
        // The email toggle switches the field between two kinds, each keeping its own text. Phone
        // "5550100" is entered, then the toggle shows an empty email field. The email is typed, a
        // toggle brings the phone back, and a third toggle returns to the email, which is what
        // page two shows.
        click(main, R.id.iv_email);
        assertEquals("", contact.getText().toString());
        contact.setText("keys@example.com");
        click(main, R.id.iv_email);
        assertEquals("5550100", contact.getText().toString());
        click(main, R.id.iv_email);
        click(main, R.id.tv_continue);
        assertEquals("ReadyFragment03", page(main));
        assertEquals("keys@example.com", text(main, R.id.tv_user));
        // type 1 is what the email kind gives here, and tagId 2 is the car entry, two rows down
        // from bicycle at 0.
        assertEquals(1, main.type);
        assertEquals(2, main.tagId);

        // Back on page one: a pick left with an outside touch keeps the shown name's id; the
        // picker confirmed as it opens gives its first entry.
        click(main, R.id.tv_back);
        // cancel() stands for the outside touch: the shown name and tagId 2 stay.
        pick(main, 1).cancel();
        assertEquals(app.getString(R.string.car), text(main, R.id.tv_tag_name));
        click(main, R.id.tv_continue);
        assertEquals(2, main.tagId);
        click(main, R.id.tv_back);
        click(main, R.id.iv_sanjiao);
        // Confirming without a drag picks the first entry, bicycle, which gives tagId 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(app.getString(R.string.bycycle), text(main, R.id.tv_tag_name));
        click(main, R.id.tv_continue);
        assertEquals(0, main.tagId);
    }

    /** Opens page one's picker and drags it up the given number of rows. */
    private static Dialog pick(MainActivity main, int rows) {
        click(main, R.id.iv_sanjiao);
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.pickervier);
        // A row is taken as a fifth of the wheel's height; for a 500 px wheel, row is 100.
        float row = wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down at 3 rows, move and up at 3 - rows rows: for rows 2 and a 100 px row that is y 300
        // to y 100, a 200 px upward drag. Every event has the same time, and up lands where move
        // ended.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 3 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, (3 - rows) * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, (3 - rows) * row, 0));
        return picker;
    }

    @Test
    public void bindingSavesTheTagAndOpensTheTagList() throws Exception {
        MainActivity main = toPageTwo();
        // Continue on page two starts the bind.
        click(main, R.id.tv_continue);
        Host.idleFor(2000);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog lists four steps.
        assertEquals(4, ((RecyclerView) progress.findViewById(R.id.rvTrace)).getAdapter().getItemCount());
        // peekNextStartedActivity leaves the intent in place, so started() can still read it.
        assertTrue(Host.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(SearchActivity.class.getName(), started(main));
        assertFalse(progress.isShowing());
        // The last write to the tag during the bind is the single byte 0x40.
        assertArrayEquals(new byte[]{0x40}, tagReceived());

        // TagService's private bindings map is read by reflection, keyed by serial number; its
        // unique must match the one saved in the database row and in preferences.
        JsonObject binding = ((Map<String, JsonObject>) ReflectionHelpers.getField(service, "bindings")).get("CT0000000001");
        assertEquals("Keys", binding.get("tagname").getAsString());
        assertEquals("5550100", binding.get("contact").getAsString());
        String unique = binding.get("unique").getAsString();
        List<DeviceListBean> saved = LitePalUtil.findAllData(DeviceListBean.class);
        // Exactly one row is saved; a repeated save by the bind would fail here.
        assertEquals(1, saved.size());
        assertEquals(Arrays.asList(ADDRESS, "CT0000000001", "Keys", "5550100", unique),
                Arrays.asList(saved.get(0).getDevAddress(), saved.get(0).getDevSn(), saved.get(0).getTagName(),
                        saved.get(0).getPhone(), saved.get(0).getUnque()));
        assertEquals(Arrays.asList("1", ADDRESS, "CT0000000001", unique), Arrays.asList(
                SharedPreferenceUtils.getValue(app, "ISLOGIN", ""), SharedPreferenceUtils.getValue(app, "ADDRESS", ""),
                SharedPreferenceUtils.getValue(app, "SN", ""), SharedPreferenceUtils.getValue(app, "UNIQUE", "")));
    }

    @Test
    public void aBindThatReconnectsFirstIsNotFailedByALaterDrop() throws Exception {
        MainActivity main = toPageTwo();
        // Clicked without idling, so the loop below can watch the bind step by step.
        Host.view(main, R.id.tv_continue).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The link is taken for down once the firmware version is asked: the bind reconnects first.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Polls at most 300 times, 10 ms apart, until a link exists and its last write is the
        // single byte '2'. If that never happens the loop just ends and the checks below fail.
        for (int i = 0; i < 300 && !(shadowOf(device).getBluetoothGatts().size() > 0 && Arrays.equals(new byte[]{'2'}, tagReceived())); i++) {
            Host.idleFor(10);
        }
        // Marks the app disconnected at that moment; the bind must open a second link rather than
        // fail.
        BaseApplication.getApplication().setIsConnect(false);
        assertTrue(Host.await(() -> shadowOf(device).getBluetoothGatts().size() == 2));
        Host.idleFor(2000);
        assertEquals(SearchActivity.class.getName(), started(main));

        // After the bind succeeded, the tag leaving range must not bring up the dialog's retry and
        // cancel row.
        tag.leaveRange();
        Host.idleFor(5000);
        assertEquals(View.GONE, progress.findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void aFailedBindStepOffersRetryAndCancel() throws Exception {
        MainActivity main = toPageTwo();
        Presenter presenter = Presenter.getInstance(app);
        // Saved so the retry can run against the working address.
        String ip = presenter.getBaseIp();
        // The service can't be reached: nothing listens on port 9 of this machine.
        presenter.setIp("http://127.0.0.1:9");
        click(main, R.id.tv_continue);
        Host.idleFor(2000);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A failed step shows the button row; no activity is started and ISLOGIN stays unset. The
        // "0" default also passes when the key is absent.
        assertTrue(Host.await(() -> progress.findViewById(R.id.ll_btn).getVisibility() == View.VISIBLE));
        assertNull(started(main));
        assertEquals("0", SharedPreferenceUtils.getValue(app, "ISLOGIN", "0"));

        // Retry with the service back: the dialog stays up without its buttons.
        presenter.setIp(ip);
        // tv_sure is the retry button; the retry hides the buttons and keeps the dialog up until
        // the bind ends.
        progress.findViewById(R.id.tv_sure).performClick();
        assertTrue(progress.isShowing());
        assertEquals(View.GONE, progress.findViewById(R.id.ll_btn).getVisibility());
        Host.idleFor(2000);
        assertTrue(Host.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(SearchActivity.class.getName(), started(main));
    }

    @Test
    public void pageThreeBindsTheTagFoundOnPageZero() throws Exception {
        tag.enterRange(-60);
        MainActivity main = launch();
        Host.idleFor(3000);
        // tv_seek_device on page one goes to page three (ReadyFragment04), which takes the name
        // and contact itself.
        click(main, R.id.tv_seek_device);
        assertEquals("ReadyFragment04", page(main));
        click(main, R.id.tv_continue);
        assertEquals(app.getString(R.string.please_enter_tagname), ShadowToast.getTextOfLatestToast());
        ((EditText) Host.view(main, R.id.tv_tag_name)).setText("Keys");
        click(main, R.id.tv_continue);
        assertEquals(app.getString(R.string.please_phone), ShadowToast.getTextOfLatestToast());

        ((EditText) Host.view(main, R.id.et_phoneoremail)).setText("5550100");
        click(main, R.id.tv_continue);
        // The loading dialog shows right after continue; it must be closed once SearchActivity is
        // started.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Host.idleFor(3000);
        assertArrayEquals(new byte[]{0x40}, tagReceived());
        assertEquals(SearchActivity.class.getName(), started(main));
        assertFalse(loading.isShowing());
    }
}
