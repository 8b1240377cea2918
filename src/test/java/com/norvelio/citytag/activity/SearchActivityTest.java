/*
 * Tests the tag list in Robolectric with tags saved through LitePal, a BleTag put in range where a
 * test needs one, and a TagService started and stopped around each test. launch stores the focused
 * address and privacy flag in preferences, then builds SearchActivity, allows permissions and
 * idles 3 s, so the list is loaded before any check. Helpers reach a row through the
 * RecyclerView's layout manager, pick items in a row's menu, and press the confirm button of the
 * latest dialog. Others read saved rows and preferences. ask posts to the service through
 * Presenter and waits for the answer; bound uses it to bind a tag at the service before saving the
 * row.
 */
package com.norvelio.citytag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.R;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.fargment.MapFragment;
import com.norvelio.citytag.util.LitePalUtil;

import java.util.HashMap;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * The tag list (SearchActivity, AdapterDevList, the row menu and CTDialogControl's dialogs) with tags saved
 * as the bind flow saves them, the stand-in tag and the stand-in tag service.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private static final String ADDRESS = "C0:4E:30:12:34:56";
    private static final String SN = "CT0000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private TagService service;

    @Before
    public void setUp() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /** A tag row as ReadyFragment03 saves it after binding (not saved yet). */
    private static DeviceListBean tag(String address, String name) {
        // Every row made here has the same serial, contact and stored battery "80"; only address
        // and name vary, and nothing is saved until the caller calls save().
        DeviceListBean bean = new DeviceListBean();
        bean.setDevAddress(address);
        bean.setDevName("citytag");
        bean.setDevSn(SN);
        bean.setType(8);
        bean.setPhone("5550100");
        bean.setTagName(name);
        bean.setEq("80");
        bean.setEqdate("2026-01-01 10:00:00");
        return bean;
    }

    /** SearchActivity as the bind flow opens it, focused on the tag at address, the user allowing permissions. */
    private SearchActivity launch(String focused, String isPrivate) {
        // Both keys are written before the activity is built. An empty address leaves no tag
        // focused, and ISPRIVATE "0" brings up the privacy dialog.
        SharedPreferenceUtils.putKey(app, "ADDRESS", focused);
        SharedPreferenceUtils.putKey(app, "ISPRIVATE", isPrivate);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        Host.allowPermissions(activity);
        // 3000 ms after permissions lets the list and any scan settle before the test looks.
        Host.idleFor(3000);
        return activity;
    }

    private static View row(SearchActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.reclyview);
        // findViewByPosition returns null for a position that is not laid out, so callers rely on
        // the row being on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String title(SearchActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item. */
    private static void menu(SearchActivity activity, int position, int item) {
        row(activity, position).findViewById(R.id.iv_load).performClick();
        // The latest dialog is the menu that the row's iv_load click just opened.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Host.idleFor(100);
    }

    private static Dialog confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_retry confirms CTDialogControl's dialogs in these tests; the dialog is returned so
        // its message can still be read after the click.
        dialog.findViewById(R.id.btn_retry).performClick();
        return dialog;
    }

    private static List<DeviceListBean> saved() {
        // Tests index this list in the order the rows were saved.
        return LitePalUtil.findAllData(DeviceListBean.class);
    }

    private static String pref(String key) {
        return SharedPreferenceUtils.getValue(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The tag bound at the service (as the bind flow does) and saved; returns its unique. */
    private String bound() throws InterruptedException {
        // The serial is bound at the service with an empty unique; the answer is the new unique,
        // stored on the row so remove and unpair can release it at the service.
        String unique = ask("/U/bind", "");
        DeviceListBean keys = tag(ADDRESS, "Keys");
        keys.setUnque(unique);
        keys.save();
        return unique;
    }

    /** The tag service's answer on route for the tag: the new unique on /U/bind, "ok", or its message. */
    private String ask(String route, String unique) throws InterruptedException {
        HashMap<String, String> map = new HashMap<>();
        map.put("sn", SN);
        map.put("unique", unique);
        // A one-element array lets the anonymous callback hand its answer back to this method.
        String[] answer = new String[1];
        Presenter.getInstance(app).setIsEncode(true).postFrom(route, map, SuccessBean.class, new IView<SuccessBean>() {
            @Override
            public void onSuccess(SuccessBean success) {
                // A success without a unique gives "ok"; onFail's message is returned as is and
                // onError's with "error " in front.
                answer[0] = success.getUnique() == null ? "ok" : success.getUnique();
            }

            @Override
            public void onFail(String msg) {
                answer[0] = msg;
            }

            @Override
            public void onError(String msg) {
                answer[0] = "error " + msg;
            }
        });
        // The result of await is ignored: if no answer arrives, ask returns null.
        Host.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void privacyDialogAgreeStoresItAndCancelCloses() {
        // With ISPRIVATE "0" the latest dialog is the privacy dialog; agreeing stores "1" and
        // keeps the activity open.
        SearchActivity activity = launch("", "0");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry).performClick();
        assertEquals("1", pref("ISPRIVATE"));
        assertFalse(activity.isFinishing());

        // launch writes "0" again, so the second activity shows the dialog too.
        activity = launch("", "0");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("0", pref("ISPRIVATE"));
    }

    @Test
    public void tagListShowsSavedTagsTabsAddAndLocationOff() {
        DeviceListBean keys = tag(ADDRESS, "Keys");
        keys.setLocationName("Harbour Road");
        keys.setLocationTime("2026-01-01 09:30");
        keys.save();
        tag("C0:4E:30:00:00:02", "Wallet").save();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off, with permissions already granted, makes the location row visible after launch.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchActivity activity = launch(ADDRESS, "1");
        View open = activity.findViewById(R.id.ll_open);
        assertEquals(View.VISIBLE, open.getVisibility());

        assertEquals("Keys", title(activity));
        assertEquals("v1.9.4", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        View first = row(activity, 0);
        View second = row(activity, 1);
        assertEquals("Keys", text(first, R.id.tv_tag_name));
        assertEquals("Harbour Road", text(first, R.id.tv_tag_location));
        assertEquals("2026-01-01 09:30", text(first, R.id.tv_tag_time));
        assertEquals(R.mipmap.key, shadowOf(first.findViewById(R.id.iv_icon).getBackground()).getCreatedFromResId());
        // focus_state is visible only on the focused row (ADDRESS); other rows keep its space as
        // INVISIBLE. A row without a location hides the location text as GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.focus_state).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.focus_state).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_tag_location).getVisibility());

        // tv_show toggles cl_02 and its own label between "Tag list" and "Hide list".
        TextView show = activity.findViewById(R.id.tv_show);
        show.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.cl_02).getVisibility());
        assertEquals("Tag list", show.getText().toString());
        show.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_02).getVisibility());
        assertEquals("Hide list", show.getText().toString());

        activity.findViewById(R.id.iv_right).performClick();
        Host.idleFor(100);
        // The map tab is the second fragment in the manager; the arrows switch between it and the
        // first tab.
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(map.isVisible());
        activity.findViewById(R.id.iv_left).performClick();
        Host.idleFor(100);
        assertTrue(map.isHidden());

        activity.findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), add.getComponent().getClassName());
        // Add opens MainActivity with ISSCAN set to true.
        assertTrue(add.getBooleanExtra("ISSCAN", false));

        activity.findViewById(R.id.tv_open).performClick();
        // The settings screen is started for result; RESULT_OK after GPS is turned on hides the
        // row.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, SearchActivity.RESULT_OK, null);
        assertEquals(View.GONE, open.getVisibility());
    }

    @Test
    public void choosingATagFocusesItSavesItAndTellsBothTabs() throws Exception {
        tag(ADDRESS, "Keys").save();
        tag("C0:4E:30:00:00:02", "Wallet").save();
        // With the focused tag in range the ring shows a progress other than 0.
        new BleTag("citytag", ADDRESS, SN, "0.2.2", 80).enterRange(-60);
        SearchActivity activity = launch(ADDRESS, "1");
        View ring = Host.view(activity, R.id.mycircle);
        assertNotEquals(0, (int) ReflectionHelpers.getField(ring, "progress"));
        activity.findViewById(R.id.iv_right).performClick();
        Host.idleFor(100);

        // Clicking row 1's container moves the focus to Wallet and stores its address.
        row(activity, 1).findViewById(R.id.container).performClick();
        Host.idleFor(100);
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.focus_state).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.focus_state).getVisibility());
        assertEquals("Wallet", title(activity));
        assertEquals("C0:4E:30:00:00:02", pref("ADDRESS"));
        // The around tab drops the old tag's distance; the map tab asks the service about the new tag,
        // which it does not hold bound.
        assertEquals(0, (int) ReflectionHelpers.getField(ring, "progress"));
        Host.idleFor(1000);
        // Wallet's saved binding becomes "1" once the service's answer arrives, the value
        // unboundTagIsGreyedAndForceRemoved uses for an unbound row.
        assertTrue(Host.await(() -> "1".equals(saved().get(1).getBinding())));
    }

    @Test
    public void renameSavesTheNameAndShowsIt() {
        tag(ADDRESS, "Keys").save();
        SearchActivity activity = launch(ADDRESS, "1");
        // rl_qr opens the rename dialog filled with the current name.
        menu(activity, 0, R.id.rl_qr);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.tv_name);
        assertEquals("Keys", name.getText().toString());
        name.setText("House keys");
        // Confirming updates the saved row, the title and the row's text.
        confirm();
        Host.idleFor(100);
        assertEquals("House keys", saved().get(0).getTagName());
        assertEquals("House keys", title(activity));
        assertEquals("House keys", text(row(activity, 0), R.id.tv_tag_name));
    }

    @Test
    public void removeDeletesTheRowAndTheServiceBinding() throws Exception {
        // Asking the service first shows the binding is live, so the later "not bound" answer
        // proves the remove released it.
        String unique = bound();
        SearchActivity activity = launch(ADDRESS, "1");
        assertEquals("ok", ask("/D/Gd", unique));

        menu(activity, 0, R.id.rl_remove);
        assertEquals("Remove this tag from your list?", text(confirm().getWindow().getDecorView(), R.id.tv_message1));
        // After confirming, the latest dialog is the loading dialog; the test waits until it
        // closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.await(() -> !loading.isShowing()));
        assertTrue(saved().isEmpty());
        assertEquals("Tag removed", ShadowToast.getTextOfLatestToast());
        // With no rows left the title falls back to "My tags" and the stored ADDRESS is emptied.
        assertEquals("My tags", title(activity));
        assertEquals("", pref("ADDRESS"));
        assertEquals("The tag is not bound", ask("/D/Gd", unique));
    }

    @Test
    @Config(instrumentedPackages = "com.norvelio.citytag.activity")
    public void unpairResetsTheTagInRangeThenRemovesItAndOutOfRangeOnlyToasts() throws Exception {
        String unique = bound();
        BleTag tag = new BleTag("citytag", ADDRESS, SN, "0.2.2", 80);
        tag.enterRange(-60);
        SearchActivity activity = launch(ADDRESS, "1");

        // The menu opened in range; the tag leaves and is marked away before the item is picked.
        row(activity, 0).findViewById(R.id.iv_load).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Opened while the tag is in range, the menu shows the unpair item.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_ble).getVisibility());
        tag.leaveRange();
        // 70 s out of range before the item is picked: picking it only toasts and the row stays
        // saved.
        Host.idleFor(70_000);
        menu.findViewById(R.id.rl_ble).performClick();
        assertEquals("The tag is out of range", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());

        tag.enterRange(-60);
        // Back in range, 3 s lets the tag be found again before a fresh menu is opened.
        Host.idleFor(3000);
        menu(activity, 0, R.id.rl_ble);
        assertEquals("Unpair this tag and reset it to factory settings?",
                text(confirm().getWindow().getDecorView(), R.id.tv_message1));
        Host.idleFor(3000);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        // The last write on the newest link is the single byte 0x43; after it the row is deleted
        // and the service no longer holds the binding.
        assertArrayEquals(new byte[]{0x43}, shadowOf(gatts.get(gatts.size() - 1)).getLatestWrittenBytes());
        assertTrue(saved().isEmpty());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.await(() -> !loading.isShowing()));
        assertEquals("The tag is not bound", ask("/D/Gd", unique));
    }

    @Test
    public void unboundTagIsGreyedAndForceRemoved() {
        DeviceListBean keys = tag(ADDRESS, "Keys");
        // Binding "1" greys the name to #999999 and makes the row's button open a popup with a
        // remove item instead of the menu dialog.
        keys.setBinding("1");
        keys.save();
        SearchActivity activity = launch(ADDRESS, "1");
        assertEquals(Color.parseColor("#999999"), ((TextView) row(activity, 0).findViewById(R.id.tv_tag_name)).getCurrentTextColor());

        row(activity, 0).findViewById(R.id.iv_load).performClick();
        // The popup is taken from the application's shadow, not from ShadowDialog.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_remove).performClick();
        Host.idleFor(100);
        assertFalse(popup.isShowing());
        assertTrue(saved().isEmpty());
        // The list has no child views left.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.reclyview)).getChildCount());
        assertEquals("My tags", title(activity));
        assertEquals("", pref("ADDRESS"));
    }

    @Test
    public void removingARowKeepsTheFocusedTagOrFallsBackToTheFirst() {
        // Four unbound rows at addresses ending in 20 to 23, so forceRemove's popup works on each.
        String[] names = {"Keys", "Wallet", "Bag", "Bike"};
        for (int i = 0; i < names.length; i++) {
            DeviceListBean bean = tag("C0:4E:30:00:00:2" + i, names[i]);
            bean.setBinding("1");
            bean.save();
        }
        // Focus on the last row, remove the first: the focus stays on the same tag.
        SearchActivity activity = launch("C0:4E:30:00:00:23", "1");
        // Removing row 0 shifts Bike from index 3 to 2; the focus follows the tag, not the index.
        forceRemove(activity, 0);
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.focus_state).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.focus_state).getVisibility());
        assertEquals("Bike", title(activity));
        assertEquals("C0:4E:30:00:00:23", pref("ADDRESS"));

        // Remove the focused row: the focus falls back to the first.
        forceRemove(activity, 2);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.focus_state).getVisibility());
        assertEquals("Wallet", title(activity));
        assertEquals("C0:4E:30:00:00:21", pref("ADDRESS"));
    }

    private static void forceRemove(SearchActivity activity, int position) {
        row(activity, position).findViewById(R.id.iv_load).performClick();
        // The same popup path as unboundTagIsGreyedAndForceRemoved; the row must have binding "1".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_remove).performClick();
        Host.idleFor(100);
    }

    @Test
    public void tagInfoMeasuresTheBatteryOfTheTagInRangeAndStoresIt() {
        tag(ADDRESS, "Keys").save();
        // The tag in range reports battery 55, so the stored "80" and its date are replaced.
        new BleTag("citytag", ADDRESS, SN, "0.2.3", 55).enterRange(-60);
        SearchActivity activity = launch(ADDRESS, "1");
        menu(activity, 0, R.id.rl_about);
        View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Contact: 5550100", text(about, R.id.tv_message1));
        // Until the tag answers, the battery line shows the measuring text.
        assertEquals("Battery Measuring…", text(about, R.id.tv_message2));
        assertEquals("Serial number " + SN, text(about, R.id.tv_message3));

        // After 6 s the tag's level is stored with a new date, and the dialog shows the same date.
        Host.idleFor(6000);
        DeviceListBean stored = saved().get(0);
        assertEquals("55", stored.getEq());
        assertNotEquals("2026-01-01 10:00:00", stored.getEqdate());
        assertEquals("Battery 55% (" + stored.getEqdate() + ")", text(about, R.id.tv_message2));
    }

    @Test
    public void tagInfoBatteryTextOfStoredLevels() {
        // Each case is stored level, stored date, and expected text, spaces included. "45" with a
        // date shows 45% and the date. "120" with no date shows 100% and a trailing space. "N/A"
        // shows 70% with no space before the date, and "0" with no date shows 70% alone.
        String[][] cases = {
                {"45", "2026-01-01 10:00:00", "Battery 45% (2026-01-01 10:00:00)"},
                {"120", "", "Battery 100% "},
                {"N/A", "2026-01-01 10:00:00", "Battery 70%(2026-01-01 10:00:00)"},
                {"0", "", "Battery 70%"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Addresses end in 10 to 13 and names run Tag 0 to Tag 3, so row i holds case i.
            DeviceListBean bean = tag("C0:4E:30:00:00:1" + i, "Tag " + i);
            bean.setEq(cases[i][0]);
            bean.setEqdate(cases[i][1]);
            bean.save();
        }
        // An empty focus address, so no row is focused.
        SearchActivity activity = launch("", "1");
        for (int i = 0; i < cases.length; i++) {
            menu(activity, i, R.id.rl_about);
            Dialog about = ShadowDialog.getLatestDialog();
            assertEquals(cases[i][2], text(about.getWindow().getDecorView(), R.id.tv_message2));
            // btn_retry closes the info dialog before the next row's menu is opened.
            about.findViewById(R.id.btn_retry).performClick();
        }
    }

    @Test
    public void firmwareItemIsNotOpenYet() {
        tag(ADDRESS, "Keys").save();
        SearchActivity activity = launch(ADDRESS, "1");
        // The firmware item only shows a toast.
        menu(activity, 0, R.id.rl_updata);
        assertEquals("Not yet open", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A closed tag list leaves no range check running, and a loading dialog closed with back is built
     * anew for the next screen.
     */
    @Test
    public void aClosedTagListLeavesNoRangeCheckAndNoStaleLoadingDialog() throws Exception {
        bound();
        SharedPreferenceUtils.putKey(app, "ISPRIVATE", "1");
        // Built without launch's permission step or idle, so a loading dialog can be shown on it
        // and closed with back at once.
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup();
        CTDialogControl.showLoadingProgressDialog(first.get(), "");
        ShadowDialog.getLatestDialog().onBackPressed();
        SearchActivity second = launch(ADDRESS, "1");
        // The first list is destroyed after the second is up; its handler must hold no Check_Scan
        // message.
        first.pause().stop().destroy();
        assertFalse(first.get().handler.hasMessages(SearchActivity.Check_Scan));

        menu(second, 0, R.id.rl_remove);
        confirm();
        // The removal's loading dialog must belong to the second activity: its base context is
        // second, not the first activity whose dialog was closed.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** LitePalUtil's update by condition sets the one field on the matching rows only. */
    @Test
    public void updateByConditionSetsTheFieldOnTheMatchingRowsOnly() {
        tag(ADDRESS, "Keys").save();
        tag("C0:4E:30:00:00:99", "Bag").save();
        // The condition matches devAddress equal to ADDRESS; only that row's tagName changes.
        LitePalUtil.updataWhereData(DeviceListBean.class, "devAddress", ADDRESS, "tagName", "House keys");
        assertEquals("House keys", saved().get(0).getTagName());
        assertEquals("Bag", saved().get(1).getTagName());
    }

    /** The library's image toast: a view of its own, and the next plain toast has none of it. */
    @Test
    public void imageToastKeepsItsImageToItself() {
        ToastUtil.showImg(app, "Not yet open", R.mipmap.ic_launcher);
        // showImg's toast carries a custom view with two children.
        assertEquals(2, ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildCount());
        ToastUtil.show(app, "Tag removed");
        assertEquals("Tag removed", ShadowToast.getTextOfLatestToast());
        // The plain toast shown next has no custom view, so show does not reuse the image toast's
        // view.
        assertNull(ShadowToast.getLatestToast().getView());
    }
}
