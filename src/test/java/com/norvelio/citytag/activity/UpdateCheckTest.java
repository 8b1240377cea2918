/*
 * Checks the update offer SearchActivity makes at start against a tag service started from a JSON
 * file that names an appver, a flag and an update file. launch writes that JSON and update.apk
 * into a temporary folder, starts the service and opens the activity, then waits until the
 * activity logs "channelName=", the sign that the answer has been handled. One test accepts the
 * offer and follows it through the unknown-sources settings screen, a progress dialog and the
 * install intent. The other checks which versions get an offer and that flag "1" makes the offer
 * dialog non-cancelable.
 */
package com.norvelio.citytag.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.R;
import com.norvelio.citytag.util.version.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.Host;
import standin.TagService;

/**
 * The app update check SearchActivity makes at start (POST /O/Ver), against the stand-in tag service
 * offering a given appver; the app is 1.9.4.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A fresh folder for each test holds the version JSON and update.apk; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private TagService service;

    @After
    public void tearDown() {
        // service is set only in launch, so every test has to call launch at least once before
        // this runs.
        service.stop();
    }

    /** The tag list opened with the service offering appver (flag 0 choose, 1 force) and the update file. */
    private SearchActivity launch(String appver, String flag, byte[] apk) throws Exception {
        // launch may run several times in one test (the second test runs it three times), so the
        // earlier service is stopped before the next one starts.
        if (service != null) {
            service.stop();
        }
        // The JSON file is named after appver, so each launch gets its own file, while update.apk
        // is overwritten on every call.
        File json = new File(folder.getRoot(), appver + ".json");
        Files.write(json.toPath(), ("{\"version\": {\"appver\": \"" + appver + "\", \"flag\": \"" + flag
                + "\", \"appnote_en\": \"Bug fixes\", \"file\": \"update.apk\"}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "update.apk").toPath(), apk);
        service = Host.start(json);
        SharedPreferenceUtils.putKey(app, "ISPRIVATE", "1");
        // Clearing the log first keeps a "channelName=" line from an earlier launch from
        // satisfying the wait below.
        ShadowLog.clear();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        Host.allowPermissions(activity);
        // The answer has been handled when the activity logs the channel it checks for.
        assertTrue(Host.await(() -> ShadowLog.getLogsForTag("CityTag").stream().anyMatch(log -> log.msg.startsWith("channelName="))));
        return activity;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // 5000 bytes whose values cycle through 0..255, because the cast wraps (i = 256 gives 0, i
        // = 300 gives 44), so any misplaced or missing chunk shows in the final comparison.
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        SearchActivity activity = launch("2.0.0", "0", apk);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New version available", ((TextView) offer.findViewById(R.id.tv_title_dialog)).getText().toString());
        offer.findViewById(R.id.yes).performClick();

        // No install permission yet: the settings screen, from which the user comes back allowing it.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The permission is granted before the result is delivered, so the activity sees it
        // allowed when it handles the result and starts the download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The download finishes asynchronously, so this polls until the install intent has been
        // started.
        assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("online.findmytag.r1.file_provider", install.getData().getAuthority());
        // The progress maximum equals the file length, 5000.
        assertEquals(apk.length, progress.getMax());
        assertFalse(progress.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtil.getPackagePath(activity), "update.apk").toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAForcedOneCannotBeDismissed() throws Exception {
        // The same version as the app gets no offer, and no dialog has been shown yet in this
        // test, so the latest dialog is null.
        launch("1.9.4", "0", new byte[1]);
        assertNull(ShadowDialog.getLatestDialog());
        launch("2.0", "0", new byte[1]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 1.10.0 has to count as newer than 1.9.4, which only a part-by-part numeric comparison
        // gives; compared as text, "1.10" sorts before "1.9".
        launch("1.10.0", "1", new byte[1]);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertFalse(shadowOf(offer).isCancelable());
    }
}
