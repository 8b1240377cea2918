/*
 * Static wrappers over android.util.Log that write every message under one fixed tag;
 * String.valueOf turns a null message into the text "null", and the two-argument d puts the given
 * tag inside the message text.
 */
package com.aldaria.library.base.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志输出
 */
public class L {
    private static final String TAG = "CityTag";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, String tag) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void d(String... msgs) {
        Log.d(TAG, TextUtils.join(" ", msgs));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
