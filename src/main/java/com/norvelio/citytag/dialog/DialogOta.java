/*
 * Static helpers for two dialogs, each held in its own static field so that later calls can reach
 * it. showOTADialog builds a custom prompt with a title and an HTML-formatted note; each of its
 * two buttons closes the prompt and then calls its optional listener, and dismissDialog closes it
 * from outside. showDialog builds a horizontal progress dialog from 0 to 100, which setDfuProgress
 * updates and dissmissDfudialog closes. Progress reported before the first showDialog call is
 * dropped.
 */
package com.norvelio.citytag.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelio.citytag.R;
import com.norvelio.citytag.util.version.DialogUtil;

public class DialogOta {
    /**
     * Each showOTADialog call replaces this reference, so dismissDialog and the button handlers
     * act on the most recent prompt.
     */
    private static Dialog otaDialog;
    public static void showOTADialog(Activity activity, String title, String note,
                                     boolean ifCanCalcel, final View.OnClickListener clickListener,
                                     final View.OnClickListener clickListener2) {
        otaDialog = new Dialog(activity, R.style.style_dialog);
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the layout root loses its own params; full-width params
        // are set here and passed again to addContentView.
        View view = inflater.inflate(R.layout.dialog_ota_prompt, null);
        view.setLayoutParams(lParams);
        otaDialog.addContentView(view, lParams);
        DialogUtil.setDialogXY(otaDialog);
        TextView contenTxt = (TextView) view.findViewById(R.id.tv_ota_note);
        TextView titleTxt = (TextView) view.findViewById(R.id.tv_title_dialog);
        titleTxt.setText(title);
        // The note is parsed as HTML, so any tags in it render as formatting instead of text.
        contenTxt.setText(Html.fromHtml(note));
        view.findViewById(R.id.no).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs, so a listener that
                        // opens a new prompt does not have it closed by this dismiss on the shared
                        // field.
                        otaDialog.dismiss();
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
        view.findViewById(R.id.yes).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otaDialog.dismiss();
                        if (clickListener2 != null) {
                            clickListener2.onClick(v);
                        }
                    }
                });
        // ifCanCalcel controls both back-key and outside-touch cancelling, and a cancel made
        // either way calls neither listener.
        otaDialog.setCancelable(ifCanCalcel);
        otaDialog.setCanceledOnTouchOutside(ifCanCalcel);
        otaDialog.show();
    }
    public static void dismissDialog(){
        if (otaDialog!=null&&otaDialog.isShowing()){
            otaDialog.dismiss();
        }
    }

    private static ProgressDialog dfuDialog;

    /**
     * Back can cancel this dialog but an outside touch cannot. context must be an Activity for the
     * finishing check, and when that Activity is finishing the dialog is built and stored but not
     * shown.
     */
    public static void showDialog(Context context) {
        dfuDialog = new ProgressDialog(context);
        dfuDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dfuDialog.setCancelable(true);
        dfuDialog.setCanceledOnTouchOutside(false);
        dfuDialog.setIcon(R.mipmap.logo2);
        dfuDialog.setTitle(R.string.bracelet_upgrade);
        dfuDialog.setMax(100);
        dfuDialog.setMessage(context.getResources().getString(R.string.bracelet_upgrade_commind));
        if (!((Activity) context).isFinishing()) {
            dfuDialog.show();
        }
    }

    /**
     * Ignored until showDialog has run once. percent is passed unchanged because the bar's max is
     * 100, so 45 fills 45% of it.
     */
    public static void setDfuProgress(int percent) {
        if (dfuDialog == null) {
            return;
        }

        dfuDialog.setProgress(percent);
    }
    public static void dissmissDfudialog(){
        if (dfuDialog!=null&&dfuDialog.isShowing()){
         dfuDialog.dismiss();
        }
    }
}
