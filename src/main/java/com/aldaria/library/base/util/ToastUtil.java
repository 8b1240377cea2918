package com.aldaria.library.base.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast显示修复
 * 1.每次显示最新的toast
 */

public class ToastUtil {
    /**
     * One shared Toast, so each call replaces the text of the toast on screen instead of queuing a
     * new one.
     */
    public static Toast mToast;

    public static void show(Context context, String text) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        // The first caller's application context creates the Toast; later calls only change its text.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    public static void show(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }


    public static void showCenter(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
        // The next plain call makes a new toast, in the usual place.
        mToast = null;
    }


    /**
     * A text toast has no view on newer systems, so the image toast gets a view of its own; the
     * shared toast is cancelled and made anew by the next plain call, without the image.
     */
    public static void showImg(Context context, String text, int imgId) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        Toast toast = new Toast(context);
        LinearLayout toastView = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        toastView.addView(textView);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imgId);
        toastView.addView(imageView);
        toast.setView(toastView);
        toast.show();
    }
}
