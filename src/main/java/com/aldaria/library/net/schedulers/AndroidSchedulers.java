/*
 * Wraps an Executor that posts each task to the main looper through a new Handler, so work
 * scheduled here runs on the UI thread.
 */
package com.aldaria.library.net.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * 主线程调度器
 */
public class AndroidSchedulers {
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
