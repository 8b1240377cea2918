/*
 * Binds ReadyFragment03's seven view fields from a root view and forwards taps on its cancel image
 * and its back and continue texts to the fragment's onClick(View) through debouncing listeners.
 * Those three views are also kept here, so unbind can detach their listeners after nulling the
 * fragment's fields. unbind may run only once.
 */
package com.norvelio.citytag.fargment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvelio.citytag.R;

public class ReadyFragment03_ViewBinding implements Unbinder {
    private ReadyFragment03 target;

    /**
     * Held only so unbind can clear the listeners.
     */
    private View imgCancelClickable;
    private View tvBackClickable;
    private View tvContinueClickable;

    /**
     * A missing id or a wrong view class under source throws IllegalStateException; the fields
     * assigned before that point stay set.
     */
    public ReadyFragment03_ViewBinding(final ReadyFragment03 target, View source) {
        this.target = target;

        // tvTitle, citytagicon, tvUser and tvCommand get typed lookups only, with no listener.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        imgCancelClickable = Utils.findRequiredView(source, R.id.img_cancel, "field 'imgCancel' and method 'onClick'");
        target.imgCancel = Utils.castView(imgCancelClickable, R.id.img_cancel, "field 'imgCancel'", ImageView.class);
          ((View) imgCancelClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        target.citytagicon = Utils.findRequiredViewAsType(source, R.id.citytagicon, "field 'citytagicon'", ImageView.class);
        target.tvUser = Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'tvUser'", TextView.class);
        target.tvCommand = Utils.findRequiredViewAsType(source, R.id.tv_command, "field 'tvCommand'", TextView.class);
        tvBackClickable = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
        target.tvBack = Utils.castView(tvBackClickable, R.id.tv_back, "field 'tvBack'", TextView.class);
          ((View) tvBackClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        tvContinueClickable = Utils.findRequiredView(source, R.id.tv_continue, "field 'tvContinue' and method 'onClick'");
        target.tvContinue = Utils.castView(tvContinueClickable, R.id.tv_continue, "field 'tvContinue'", TextView.class);
          ((View) tvContinueClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReadyFragment03 target = this.target;
        // Throws on a second call, since the first sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.imgCancel = null;
        target.citytagicon = null;
        target.tvUser = null;
        target.tvCommand = null;
        target.tvBack = null;
        target.tvContinue = null;

        ((View) imgCancelClickable).setOnClickListener(null);
        imgCancelClickable = null;
        ((View) tvBackClickable).setOnClickListener(null);
        tvBackClickable = null;
        ((View) tvContinueClickable).setOnClickListener(null);
        tvContinueClickable = null;
    }
}
