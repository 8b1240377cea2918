/*
 * Builds and shows a full-width confirmation dialog anchored to the bottom, with a title, a note
 * rendered as HTML and two buttons. Each button dismisses the dialog and then calls its listener,
 * if there is one. The dialog is held in one static field, so each call replaces it and
 * dismissDialog closes only the one shown most recently.
 */
package com.norvelio.citytag.util.version;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelio.citytag.R;

public class DialogUtil {

    private static Dialog otaDialog;

    /**
     * cancelble sets both back-key and outside-touch cancellation, and either listener may be
     * null. The inflated layout must contain the two TextView ids and the yes and no ids used
     * below.
     */
    public static void showOTADialog(Activity activity, String title, String note, final boolean cancelble, final View.OnClickListener l, final View.OnClickListener clickListener) {
        otaDialog = new Dialog(activity, R.style.style_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View mView = inflater.inflate(R.layout.dialog_ota_prompt, null);
        mView.setLayoutParams(params);
        otaDialog.addContentView(mView, params);
        setDialogXY(otaDialog);
        TextView mtNote = (TextView) mView.findViewById(R.id.tv_ota_note);
        TextView otaTitle = (TextView) mView.findViewById(R.id.tv_title_dialog);
        otaTitle.setText(title);
        // Markup in the note is rendered as styled text rather than shown literally.
        mtNote.setText(Html.fromHtml(note));
        mView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // otaDialog is read when the click happens, so it refers to whichever dialog was
                // shown last.
                otaDialog.dismiss();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        mView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otaDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        otaDialog.setCancelable(cancelble);
        otaDialog.setCanceledOnTouchOutside(cancelble);
        otaDialog.show();
    }

    public static void dismissDialog() {
        if (otaDialog != null && otaDialog.isShowing()) {
            otaDialog.dismiss();
        }
    }


    public static void setDialogXY(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // A bottom gravity, zero decor padding and MATCH_PARENT width together stretch the window
        // edge to edge. The size changes take effect only when the attributes are written back
        // with setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_bottom); //添加动画

        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
    }
}
