package com.norvelio.citytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.norvelio.citytag.util.version.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest and resources: each layout the code names inflates with the app's theme, and the
 * FileProvider that installs a downloaded update covers FileUtil.getPackagePath.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static final int[] LAYOUTS = {
            R.layout.activity_main, R.layout.activity_search, R.layout.activity_ota,
            R.layout.fragment_wait, R.layout.fragment_login, R.layout.fragment_login2,
            R.layout.fragment_around, R.layout.fragment_map, R.layout.custom_info,
            R.layout.custom_info_window, R.layout.dialog_choose_map, R.layout.dialog_list,
            R.layout.dialog_process, R.layout.dialog_ota_prompt, R.layout.recyclerview,
            R.layout.popupwindow, R.layout.popupwindow_remove, R.layout.tips_zdialog,
            R.layout.private_dialog, R.layout.tips_sure_zdialog, R.layout.tips_rename_zdialog,
    };

    @Test
    public void everyLayoutInflatesWithTheAppTheme() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int layout : LAYOUTS) {
            assertNotNull(inflater.inflate(layout, new FrameLayout(context), false));
        }
    }

    @Test
    public void downloadedApkGetsAProviderUri() {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(FileUtil.getPackagePath(context), "citytag.apk");
        Uri uri = FileProvider.getUriForFile(context, "online.findmytag.r1.file_provider", apk);
        assertEquals("content", uri.getScheme());
        assertEquals("online.findmytag.r1.file_provider", uri.getAuthority());
    }
}
