/*
 * Creates the main-looper Handler lazily under the class lock, so callers on any thread share one.
 * postDelayed runs the task on the main thread after the delay.
 */
package com.norvelio.citytag.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One app-wide Handler on the main thread.
 */
public class GlobalHandlerUtil {
    private static Handler handler;

    public static synchronized Handler getInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getInstance().postDelayed(runnable, delayMillis);
    }
}
