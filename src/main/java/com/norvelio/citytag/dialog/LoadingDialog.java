package com.norvelio.citytag.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvelio.citytag.R;

/**
 * A spinner with an optional tip below it; an empty tip hides the text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String tips) {
        super(context, R.style.style_dialog);
        setContentView(R.layout.dialog_loading);
        TextView tvTips = findViewById(R.id.tv_loading_tips);
        tvTips.setText(tips);
        tvTips.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
    }
}
