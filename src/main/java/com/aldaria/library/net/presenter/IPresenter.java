/*
 * Lifecycle hooks a presenter receives from its screen, plus the incoming intent and the view it
 * reports to.
 */
package com.aldaria.library.net.presenter;

import android.content.Intent;

import com.aldaria.library.net.view.View;

public interface IPresenter {
    void onCreate();

    void onStart();

    void pause();

    void onStop();

    void attachIncomingIntent(Intent intent);

    void attachView(View v);
}
