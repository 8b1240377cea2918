/*
 * Binds ReadyFragment04's ten view fields from a root view and routes taps on the cancel image and
 * the back and continue texts to the fragment's onClick(View). The phone-or-email input is typed
 * as XEditText, so the layout must use that class under et_phoneoremail. unbind clears the fields
 * and then the three listeners, and it throws if called a second time.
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
import com.norvelio.citytag.weiget.XEditText;

public class ReadyFragment04_ViewBinding implements Unbinder {
    private ReadyFragment04 target;

    /**
     * Views with listeners, kept so unbind can clear them.
     */
    private View imgCancelClickable;
    private View tvBackClickable;
    private View tvContinueClickable;

    /**
     * Each required lookup throws IllegalStateException, naming the field, if its id is absent
     * under source or the view has another class.
     */
    public ReadyFragment04_ViewBinding(final ReadyFragment04 target, View source) {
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
        // tvTagName is looked up as an EditText, with no listener.
        target.tvTagName = Utils.findRequiredViewAsType(source, R.id.tv_tag_name, "field 'tvTagName'", EditText.class);
        target.llName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'llName'", LinearLayout.class);
        // div01 and div02 are plain Views, so their class is not checked.
        target.div01 = Utils.findRequiredView(source, R.id.div01, "field 'div01'");
        target.etPhoneoremail = Utils.findRequiredViewAsType(source, R.id.et_phoneoremail, "field 'etPhoneoremail'", XEditText.class);
        target.llPhone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
        target.div02 = Utils.findRequiredView(source, R.id.div02, "field 'div02'");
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
        ReadyFragment04 target = this.target;
        // A second call throws, because target is null after the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Fields are nulled first and listeners detached after, so the fragment holds none of
        // these views and the views no longer reference the fragment.
        target.imgCancel = null;
        target.citytagicon = null;
        target.tvTagName = null;
        target.llName = null;
        target.div01 = null;
        target.etPhoneoremail = null;
        target.llPhone = null;
        target.div02 = null;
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
