/*
 * Shows the activity_ota layout and has no logic of its own; all Bluetooth and presenter setup
 * comes from BaseActivity.onCreate.
 */
package com.norvelio.citytag.activity;

import android.os.Bundle;

import com.norvelio.citytag.R;

public class OtaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);

    }
}
