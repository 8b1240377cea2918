/*
 * Stores strings, ints and booleans in Android SharedPreferences in three layouts. putKey and
 * getValue give each key its own private file of the same name, setBoolean and getBoolean use the
 * default preferences, and the level-up data and the cookie each live in a fixed file. Writes to
 * the fixed files go through editors cached in static fields, which are created from the first
 * context passed in and reused after that.
 */
package com.aldaria.library.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @功能描述:存储
 */
public class SharedPreferenceUtils {

    public static final String UUIDS = "UUIDS";
    public static final String LAST_IP = "LAST_IP";
    public static String USERID = "USERID";
    public static String PUBLICKEY = "PUBLICKEY";
    public static String NEWURL = "NEWURL";
    /**
     * Editor for the APPConfig_DATA file, created lazily by CreateSharePre and shared by every
     * later call.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences.Editor cookieEditor;
    private static String APPConfig_DATA = "APPConfig_DATA";//配置文件
    private static String APPConfig_Cookie = "APPConfig_Cookie";//配置文件

    private static String LEVEUPDATA = "LEVEUPDATA";

    private static String COOKIE = "COOKIE";

    // 以key作为文件名和键名存储
    public static void putKey(Context context, String key, String value) {
        // The key is both the file name and the entry name, so getValue must be called with the
        // same key to read the value back; commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putKey(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getValue(Context context, String key, int res) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getInt(key, res);
    }

    public static String getValue(Context context, String key, String res) {
        SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getString(key, res);
    }

    public static void setBoolean(Context context, String key, boolean res) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background, unlike the commit used by the other setters.
        sp.edit().putBoolean(key, res).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean res) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, res);
    }



    public static String getLeveupData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APPConfig_DATA, Context.MODE_PRIVATE);
        // Reads the same file that setLeveupData writes through the cached editor; null when
        // nothing was stored.
        return pref.getString(LEVEUPDATA, null);
    }

    public static void setLeveupData(Context context, String leveupData) {
        CreateSharePre(context);
        editor.putString(LEVEUPDATA, leveupData);
        editor.commit();
    }

    public static void setCookie(Context context, String cookie) {
        cookiesSharePre(context);
        cookieEditor.putString(COOKIE, cookie);
        cookieEditor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences pref = context.getSharedPreferences(APPConfig_Cookie, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no cookie has been stored.
        return pref.getString(COOKIE, "");
    }

    private static void CreateSharePre(Context context) {
        if (editor == null) {
            editor = context.getSharedPreferences(APPConfig_DATA, Context.MODE_PRIVATE).edit();
        }
    }

    private static void cookiesSharePre(Context context) {
        if (cookieEditor == null) {
            cookieEditor = context.getSharedPreferences(APPConfig_Cookie, Context.MODE_PRIVATE).edit();
        }
    }
}
