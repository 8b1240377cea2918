/*
 * Static helpers that show and close the app's dialogs: a shared loading spinner, a three-line
 * status dialog whose battery line can be rewritten later, a consent dialog, a two-button
 * confirmation and a rename prompt. All but the spinner are built with BDialog.showDialog from a
 * layout and wired with setViewListener and a list of view ids. Their click callbacks branch on
 * the clicked id, call the caller's OnclickLisenter or OnRenameLisenter, and most close the dialog
 * afterwards. Two static fields carry state between calls: loadingDialog links
 * showLoadingProgressDialog to dissmissLoadingDialog, and tvEq links showStyleDialog to later
 * setEq calls.
 */
package com.norvelio.citytag.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvelio.citytag.R;

/**
 * DialogControl
 */
public class CTDialogControl {
    /**
     * Set by showStyleDialog to the dialog's second message view and cleared by that dialog's
     * button; setEq writes to it only while it is non-null.
     */
    static TextView tvEq;
    private static LoadingDialog loadingDialog;
    OnclickLisenter onclickLisenter;

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before the int cast so positive
     * results round to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Loading Dialog
     *
     * @param act  activity that shows the dialog
     * @param tips Loading text
     */
    public static void showLoadingProgressDialog(Context act, String tips) {
        // One loading dialog is shared by all callers while it shows. One that isn't showing (never
        // shown, or closed with back) is built anew with this caller's context and tips.
        if (loadingDialog==null||!loadingDialog.isShowing()){
            loadingDialog = new LoadingDialog(act, tips);
        }
       try{
           // The context is cast to Activity so that a finishing screen gets no dialog; an
           // exception from the cast or from show is only logged, which leaves loadingDialog built
           // but not shown.
           if (loadingDialog != null && !((Activity) act).isFinishing() && !loadingDialog.isShowing()) {
               loadingDialog.show();
           }
       }catch (Exception e){
           Log.d("sam >>>>>>>>>>>e", e.toString());
       }
    }
    /**
     * Dismisses the Loading Dialog
     */
    public static void dissmissLoadingDialog() {
        // A dialog that was built but never shown stays in the field; the next
        // showLoadingProgressDialog call replaces it anyway, because it is not showing.
        if (loadingDialog!=null&&loadingDialog.isShowing()) {
            try{
                loadingDialog.dismiss();
                // Clearing the field makes the next show build a fresh dialog with the caller's
                // context and tips.
                loadingDialog = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the battery line only while the style dialog is open, since tvEq is set there and
     * cleared by its button. An empty, "N/A", unparsable or zero eq shows a fixed 70% without the
     * time. A value above 100 is capped, e.g. "120" gives "100% (time)".
     */
    public static void setEq(Context context, String eq, String eqtime) {
        if (tvEq != null) {
            int eqInt = 0;
            try{
                if (!TextUtils.isEmpty(eq)&&!eq.equals("N/A")) {
                    eqInt = Integer.parseInt(eq);
                    if (eqInt > 100) {
                        eqInt = 100;
                    }
                }
            }catch (Exception e){

            }

            String text = "";
            if (!TextUtils.isEmpty(eq)&&!eq.equals("N/A")&&eqInt!=0) {
                text = context.getString(R.string.batter) + " " + eqInt + "%" + " (" + eqtime + ")";
            } else {
                text = context.getString(R.string.batter) + " 70%";
            }
            tvEq.setText(text);
        }
    }

    /**
     * param must hold at least three strings, which fill the three message lines in order; with
     * fewer, param[2] throws ArrayIndexOutOfBoundsException. The second line is the view that
     * setEq rewrites while this dialog stays open.
     */
    public static void showStyleDialog(Context context,String...param){
        BDialog bDialog = BDialog.showDialog(context, R.layout.tips_zdialog);
        tvEq = (TextView) bDialog.getView(R.id.tv_message2);
        bDialog.setText(R.id.tv_message1,param[0])
                .setText(R.id.tv_message2,param[1])
                .setText(R.id.tv_message3,param[2])
                .setViewListener(new BDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        // Cleared before dismissing so that setEq stops writing to the view of a
                        // closed dialog.
                        tvEq=null;
                        dialog.dismiss();
                    }
                },R.id.btn_retry);
    }

    /**
     * Back and outside taps cannot close this dialog, so the user has to press one of the two
     * buttons. Each button reports to the listener and then closes the dialog. Tapping the privacy
     * text opens the policy page through ACTION_VIEW and leaves the dialog open.
     */
    public static void showPrivateDialog(Context act, OnclickLisenter onclickLisenter) {
        BDialog bdialog=BDialog.showDialog(act,R.layout.private_dialog);
        bdialog.setCancelable(false);
        bdialog.setCanceledOnTouchOutside(false);
        bdialog.setViewListener(new BDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        if (v.getId()== R.id.btn_retry){
                            onclickLisenter.reset(v);
                            dialog.dismiss();
                        }else if (v.getId()==R.id.btn_cancel){
                            onclickLisenter.cancel(v);
                            dialog.dismiss();
                        }else if (v.getId()==R.id.tv_privacy){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("http://www.company.example/app/privacy_new.html");
                            intent.setData(content_url);
                            act.startActivity(intent);
                        }

                    }
                },R.id.btn_retry,R.id.btn_cancel,R.id.tv_privacy);
    }

    /**
     * Shows s as the message. btn_retry calls reset and btn_cancel calls cancel, and the dialog
     * closes after either click once the callback has returned.
     */
    public static void showBtnDialog(Context act, OnclickLisenter onclickLisenter, String s) {
        BDialog bdialog=BDialog.showDialog(act,R.layout.tips_sure_zdialog);
        bdialog.setText(R.id.tv_message1,s)
                .setViewListener(new BDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        if (v.getId()== R.id.btn_retry){
                                onclickLisenter.reset(v);
                        }else if (v.getId()==R.id.btn_cancel){
                                onclickLisenter.cancel(v);
                        }
                        dialog.dismiss();
                    }
                },R.id.btn_retry,R.id.btn_cancel);
    }

    /**
     * Prefills the field with name and puts the cursor at its end, so name must be non-null
     * because its length is read. Confirm passes the text as it stands, possibly empty, to reName;
     * the other button calls cancel; both close the dialog.
     */
    public static void showRenameDialog(Context context, String name, OnRenameLisenter onRenameLisenter) {
        BDialog bDialog = BDialog.showDialog(context, R.layout.tips_rename_zdialog);
        EditText editText= (EditText) bDialog.getView(R.id.tv_name);
        editText.setText(name);
        editText.setSelection(name.length());
        bDialog.setViewListener(new BDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                if (v.getId()== R.id.btn_retry){
                    String text = editText.getText().toString();
                    onRenameLisenter.reName(text);
                }else if (v.getId()==R.id.btn_cancel){
                    onRenameLisenter.cancel();
                }
                dialog.dismiss();

            }
        },R.id.btn_retry,R.id.btn_cancel);
    }

    /**
     * Callbacks for the two-button dialogs: reset answers the btn_retry view and cancel answers
     * btn_cancel, and each gets the clicked view.
     */
    public interface OnclickLisenter {
        void reset(View v);
        void cancel(View v);

    }

    /**
     * Rename prompt callbacks: reName receives the field's current text on confirm, and cancel
     * takes no argument.
     */
    public interface  OnRenameLisenter{
        void reName(String name);
        void cancel();
    }

}
