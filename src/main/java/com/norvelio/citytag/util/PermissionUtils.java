package com.norvelio.citytag.util;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Asks for one permission under requestCode; the answer goes to the activity's
     * onRequestPermissionsResult. finishActivity is not acted on here: nothing closes the
     * activity.
     */
    public static void requestPermission(Activity activity, int requestCode, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
