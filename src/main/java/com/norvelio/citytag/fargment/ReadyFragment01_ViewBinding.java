/*
 * Binds ReadyFragment01's views from a root view and sends clicks from four of them, the cancel
 * image and the open, rescan and find texts, to the fragment's onClick(View). The clickable views
 * are also kept here, so unbind can remove their listeners after clearing the fragment's six view
 * fields. The constructor must run before any of those fields are read, and unbind may run only
 * once.
 */
package com.norvelio.citytag.fargment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvelio.citytag.R;

public class ReadyFragment01_ViewBinding implements Unbinder {
    private ReadyFragment01 target;

    /**
     * Views carrying a listener, kept so unbind can detach them without going through the
     * fragment's fields.
     */
    private View imgCancelClickable;
    private View tvOpenClickable;
    private View tvRescanClickable;
    private View tvFindClickable;

    /**
     * Throws IllegalStateException if any required id is missing under source or has the wrong
     * class; fields assigned before that point stay set.
     */
    public ReadyFragment01_ViewBinding(final ReadyFragment01 target, View source) {
        this.target = target;

        imgCancelClickable = Utils.findRequiredView(source, R.id.img_cancel, "field 'imgCancel' and method 'onClick'");
        target.imgCancel = Utils.castView(imgCancelClickable, R.id.img_cancel, "field 'imgCancel'", ImageView.class);
          ((View) imgCancelClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        tvOpenClickable = Utils.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'onClick'");
        target.tvOpen = Utils.castView(tvOpenClickable, R.id.tv_open, "field 'tvOpen'", TextView.class);
          ((View) tvOpenClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        // llOpen and tvCommand get no listener, only a typed lookup.
        target.llOpen = Utils.findRequiredViewAsType(source, R.id.ll_open, "field 'llOpen'", LinearLayout.class);
        target.tvCommand = Utils.findRequiredViewAsType(source, R.id.tv_command, "field 'tvCommand'", TextView.class);
        tvRescanClickable = Utils.findRequiredView(source, R.id.tv_rescan, "field 'tvRescan' and method 'onClick'");
        target.tvRescan = Utils.castView(tvRescanClickable, R.id.tv_rescan, "field 'tvRescan'", TextView.class);
          ((View) tvRescanClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        tvFindClickable = Utils.findRequiredView(source, R.id.tv_find, "field 'tv_find' and method 'onClick'");
        target.tv_find = Utils.castView(tvFindClickable, R.id.tv_find, "field 'tv_find'", TextView.class);
          ((View) tvFindClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReadyFragment01 target = this.target;
        // The first unbind set target to null, so a repeat call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imgCancel = null;
        target.tvOpen = null;
        target.llOpen = null;
        target.tvCommand = null;
        target.tvRescan = null;
        target.tv_find = null;

        ((View) imgCancelClickable).setOnClickListener(null);
        imgCancelClickable = null;
        ((View) tvOpenClickable).setOnClickListener(null);
        tvOpenClickable = null;
        ((View) tvRescanClickable).setOnClickListener(null);
        tvRescanClickable = null;
        ((View) tvFindClickable).setOnClickListener(null);
        tvFindClickable = null;
    }
}
