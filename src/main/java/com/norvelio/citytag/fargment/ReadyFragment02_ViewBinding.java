/*
 * Binds ReadyFragment02's views from a root view. It fills twelve fields and attaches click
 * forwarding to five views: the cancel and email images, the continue and seek-device texts and
 * the iv_sanjiao image. All five call the fragment's onClick(View), and iv_sanjiao is bound for
 * its click only. unbind, allowed once, nulls the fields and then removes the five listeners.
 */
package com.norvelio.citytag.fargment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvelio.citytag.R;

public class ReadyFragment02_ViewBinding implements Unbinder {
    private ReadyFragment02 target;

    /**
     * One field per view given a listener; sanjiaoClickable is the only one with no matching
     * fragment field, so unbind can reach that view only here.
     */
    private View imgCancelClickable;
    private View ivEmailClickable;
    private View tvContinueClickable;
    private View tvSeekDeviceClickable;
    private View sanjiaoClickable;

    /**
     * Lookups run one after another; a missing or mistyped id throws IllegalStateException at that
     * point, and the remaining fields stay unset.
     */
    public ReadyFragment02_ViewBinding(final ReadyFragment02 target, View source) {
        this.target = target;

        imgCancelClickable = Utils.findRequiredView(source, R.id.img_cancel, "field 'imgCancel' and method 'onClick'");
        target.imgCancel = Utils.castView(imgCancelClickable, R.id.img_cancel, "field 'imgCancel'", ImageView.class);
          ((View) imgCancelClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        target.citytagicon = Utils.findRequiredViewAsType(source, R.id.citytagicon, "field 'citytagicon'", ImageView.class);
        target.llName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'llName'", LinearLayout.class);
        // div01 and div02 are stored as plain Views, since no type is asked for.
        target.div01 = Utils.findRequiredView(source, R.id.div01, "field 'div01'");
        // Only the class given here is checked; a view of another class under this id makes
        // binding throw.
        target.etPhoneoremail = Utils.findRequiredViewAsType(source, R.id.et_phoneoremail, "field 'etPhoneoremail'", EditText.class);
        ivEmailClickable = Utils.findRequiredView(source, R.id.iv_email, "field 'ivEmail' and method 'onClick'");
        target.ivEmail = Utils.castView(ivEmailClickable, R.id.iv_email, "field 'ivEmail'", ImageView.class);
          ((View) ivEmailClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
        target.div02 = Utils.findRequiredView(source, R.id.div02, "field 'div02'");
        tvContinueClickable = Utils.findRequiredView(source, R.id.tv_continue, "field 'tvContinue' and method 'onClick'");
        target.tvContinue = Utils.castView(tvContinueClickable, R.id.tv_continue, "field 'tvContinue'", TextView.class);
          ((View) tvContinueClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        target.ivPhone = Utils.findRequiredViewAsType(source, R.id.iv_phone, "field 'ivPhone'", ImageView.class);
        // tvTagName is looked up as an EditText and gets no listener.
        target.tvTagName = Utils.findRequiredViewAsType(source, R.id.tv_tag_name, "field 'tvTagName'", EditText.class);
        tvSeekDeviceClickable = Utils.findRequiredView(source, R.id.tv_seek_device, "field 'tvSeekDevice' and method 'onClick'");
        target.tvSeekDevice = Utils.castView(tvSeekDeviceClickable, R.id.tv_seek_device, "field 'tvSeekDevice'", TextView.class);
          ((View) tvSeekDeviceClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
        // iv_sanjiao is bound only for clicks; the fragment holds no field for it.
        sanjiaoClickable = Utils.findRequiredView(source, R.id.iv_sanjiao, "method 'onClick'");
          ((View) sanjiaoClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                  target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the fragment's fields be cleared after the binding's own reference
        // is dropped.
        ReadyFragment02 target = this.target;
        // A repeat unbind throws because the first call set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imgCancel = null;
        target.citytagicon = null;
        target.llName = null;
        target.div01 = null;
        target.etPhoneoremail = null;
        target.ivEmail = null;
        target.llPhone = null;
        target.div02 = null;
        target.tvContinue = null;
        target.ivPhone = null;
        target.tvTagName = null;
        target.tvSeekDevice = null;

        ((View) imgCancelClickable).setOnClickListener(null);
        imgCancelClickable = null;
        ((View) ivEmailClickable).setOnClickListener(null);
        ivEmailClickable = null;
        ((View) tvContinueClickable).setOnClickListener(null);
        tvContinueClickable = null;
        ((View) tvSeekDeviceClickable).setOnClickListener(null);
        tvSeekDeviceClickable = null;
        ((View) sanjiaoClickable).setOnClickListener(null);
        sanjiaoClickable = null;
    }
}
