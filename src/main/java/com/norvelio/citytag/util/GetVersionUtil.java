package com.norvelio.citytag.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetVersionUtil {

    /**
     * The app's versionName from the package manager, "" if it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
