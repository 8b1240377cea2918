package com.norvelio.citytag.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog holding a given view, placed and sized through setProperty.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setView(View view) {
        setContentView(view);
    }

    /**
     * Window offset (x, y) and size (width, height) in pixels.
     */
    public void setProperty(int x, int y, int width, int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
    }
}
