package com.norvelio.citytag.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvelio.citytag.R;

/**
 * A dialog showing one layout, with its texts and click listeners set by view id.
 */
public class BDialog extends Dialog {

    public BDialog(Context context) {
        super(context, R.style.style_dialog);
    }

    /**
     * Builds the dialog from the layout and shows it at once.
     */
    public static BDialog showDialog(Context context, int layoutId) {
        BDialog dialog = new BDialog(context);
        dialog.setContentView(layoutId);
        dialog.show();
        return dialog;
    }

    public BDialog setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * Each listed view's click goes to the listener with this dialog and the view.
     */
    public void setViewListener(final OnCloseListener listener, int... ids) {
        for (int id : ids) {
            getView(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(BDialog.this, v);
                }
            });
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, View view);
    }
}
