/*
 * Checks that leaving the app ends the process, and that OtaActivity opens with its layout. setUp
 * starts the TagService, saves the current SecurityManager and installs one whose checkExit
 * records the status and throws. The throw stops System.exit from ending the test JVM. expectExit
 * can then require exactly one exit with status 0. tearDown restores the saved manager before
 * stopping the service, so later test classes run without the exit trap.
 */
package com.norvelio.citytag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.citytag.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * Leaving (the app's System.exit is stopped and noted), and OtaActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {
    /**
     * Statuses passed to System.exit, in call order; a new list per test instance, so each test
     * starts with it empty.
     */
    private final List<Integer> exits = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private TagService service;
    private SecurityManager before;

    @Before
    public void setUp() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
        before = System.getSecurityManager();
        // Both checkPermission overrides are empty, so every other permission check passes and
        // only exits are intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // The exception unwinds out of the lifecycle or back-press call that exited and is
                // caught in expectExit.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void tearDown() {
        // Putting the saved manager back removes the exit trap; without it System.exit would keep
        // throwing in later tests.
        System.setSecurityManager(before);
        service.stop();
    }

    /**
     * Passes only when leave throws a SecurityException and exactly one exit with status 0 was
     * recorded; if leave returns normally the test fails with "no exit". A SecurityException
     * thrown for another reason still reaches the exits check, which fails when no exit was
     * recorded.
     */
    private void expectExit(Runnable leave) {
        try {
            leave.run();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals(Collections.singletonList(0), exits);
        }
    }

    @Test
    public void theAppInTheBackgroundDisconnectsAndExits() {
        new BleTag("citytag", "C0:4E:30:12:34:56", "CT0000000001", "0.2.2", 80).enterRange(-60);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        BleControl bleControl = BleControl.getInstance(app);
        // The connection uses a null callback; the 2000 ms idle must leave the link connected
        // before the app is backgrounded.
        bleControl.connectDevice("C0:4E:30:12:34:56", null);
        Host.idleFor(2000);
        assertTrue(bleControl.getConnectState());

        // Pause first, then stop: the exit is expected from onStop, not onPause.
        main.pause();
        expectExit(main::stop);
        // The disconnect must already be done after the exit; the short idle lets queued work run
        // before the state is read.
        Host.idleFor(100);
        assertFalse(bleControl.getConnectState());
    }

    @Test
    public void backOnTheTagListExits() {
        // With ISLOGIN set to "1", MainActivity starts SearchActivity instead of its pages, as
        // MainActivityTest also checks.
        SharedPreferenceUtils.putKey(app, "ISLOGIN", "1");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.allowPermissions(main);
        Host.idleFor(100);
        // The tag list is built from the intent MainActivity started, so it gets the same extras
        // as in the app.
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        expectExit(list::onBackPressed);
        // Back on the list both exits the process and finishes the activity.
        assertTrue(list.isFinishing());
    }

    @Test
    public void otaActivityOpensWithItsLayout() {
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class).setup().get();
        // The content frame's first child is the inflated layout root; its first child is expected
        // to be a TextView showing the upgrade title.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ota.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ota.getString(R.string.bracelet_upgrade), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
