/*
 * Connects a SearchActivity's layout to its view fields and routes clicks on eight views to the
 * activity's single onClick(View) method. The constructor looks up each view by resource id under
 * a root view and stores it on the activity. For each clickable view it also keeps the view here,
 * so unbind can later detach the listener. unbind may run only once, after binding; it nulls the
 * activity's view fields and then removes every listener this class set.
 */
package com.norvelio.citytag.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvelio.citytag.R;

public class SearchActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private SearchActivity target;

    /**
     * Views that were given a click listener, held so unbind can clear each listener;
     * tvOpenClickable is the only one not also stored on the activity.
     */
    private View tvAroundClickable;
    private View tvMapClickable;
    private View ivAddClickable;
    private View tvAddClickable;
    private View ivLeftClickable;
    private View ivRightClickable;
    private View tvShowClickable;
    private View tvOpenClickable;

    /**
     * Searches the window's decor view, so any view in the activity's content can be found; the
     * layout must already be set, or the required lookups below throw.
     */
    public SearchActivity_ViewBinding(SearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds against any root view; target is final so the anonymous listeners can capture it.
     */
    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        // Each findRequired call throws IllegalStateException if the id is absent under source or
        // the view has another class; the quoted text names the field or method in that message,
        // and fields assigned before the failure stay set.
        target.flContain = Utils.findRequiredViewAsType(source, R.id.fl_contain, "field 'flContain'", FrameLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // A clickable view is looked up once as a plain View, kept in a field and then cast for
        // the activity, so the same instance gets the listener and is cleared in unbind.
        tvAroundClickable = Utils.findRequiredView(source, R.id.tv_around, "field 'tvAround' and method 'onClick'");
        target.tvAround = Utils.castView(tvAroundClickable, R.id.tv_around, "field 'tvAround'", TextView.class);
         ((View) tvAroundClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        tvMapClickable = Utils.findRequiredView(source, R.id.tv_map, "field 'tvMap' and method 'onClick'");
        target.tvMap = Utils.castView(tvMapClickable, R.id.tv_map, "field 'tvMap'", TextView.class);
         ((View) tvMapClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        target.reclyview = Utils.findRequiredViewAsType(source, R.id.reclyview, "field 'reclyview'", RecyclerView.class);
        // div is kept as a plain View because no cast type is requested.
        target.div = Utils.findRequiredView(source, R.id.div, "field 'div'");
        ivAddClickable = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onClick'");
        target.ivAdd = Utils.castView(ivAddClickable, R.id.iv_add, "field 'ivAdd'", ImageView.class);
         ((View) ivAddClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        tvAddClickable = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onClick'");
        target.tvAdd = Utils.castView(tvAddClickable, R.id.tv_add, "field 'tvAdd'", TextView.class);
         ((View) tvAddClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        // The iv_left view is stored on the field named ivFeft, and unbind clears that same field.
        ivLeftClickable = Utils.findRequiredView(source, R.id.iv_left, "field 'ivFeft' and method 'onClick'");
        target.ivFeft = Utils.castView(ivLeftClickable, R.id.iv_left, "field 'ivFeft'", ImageView.class);
         ((View) ivLeftClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        ivRightClickable = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onClick'");
        target.ivRight = Utils.castView(ivRightClickable, R.id.iv_right, "field 'ivRight'", ImageView.class);
         ((View) ivRightClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        target.constraintLayout02 = Utils.findRequiredViewAsType(source, R.id.cl_02, "field 'constraintLayout02'", ConstraintLayout.class);
        tvShowClickable = Utils.findRequiredView(source, R.id.tv_show, "field 'tvShow' and method 'onClick'");
        target.tvShow = Utils.castView(tvShowClickable, R.id.tv_show, "field 'tvShow'", TextView.class);
         ((View) tvShowClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
        target.ll_open = Utils.findRequiredViewAsType(source, R.id.ll_open, "field 'll_open'", LinearLayout.class);
        target.rlHead = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rlHead'", RelativeLayout.class);
        // tv_open is bound only for its click, so the activity gets no field for it and the view
        // is reachable only through tvOpenClickable.
        tvOpenClickable = Utils.findRequiredView(source, R.id.tv_open, "method 'onClick'");
         ((View) tvOpenClickable).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {

                 target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copies target to a local before nulling the field, so the activity's fields can still be
        // cleared after this binding drops it.
        SearchActivity target = this.target;
        // A repeat unbind finds null here and throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling first means any later call fails the check above.
        this.target = null;

        // Clearing the activity's view references lets the view hierarchy be released even if the
        // activity object lives on.
        target.flContain = null;
        target.tvTitle = null;
        target.tvAround = null;
        target.tvMap = null;
        target.reclyview = null;
        target.div = null;
        target.ivAdd = null;
        target.tvAdd = null;
        target.tvVersion = null;
        target.ivFeft = null;
        target.ivRight = null;
        target.constraintLayout02 = null;
        target.tvShow = null;
        target.ll_open = null;
        target.rlHead = null;

        ((View) tvAroundClickable).setOnClickListener(null);
        tvAroundClickable = null;
        ((View) tvMapClickable).setOnClickListener(null);
        tvMapClickable = null;
        ((View) ivAddClickable).setOnClickListener(null);
        ivAddClickable = null;
        ((View) tvAddClickable).setOnClickListener(null);
        tvAddClickable = null;
        ((View) ivLeftClickable).setOnClickListener(null);
        ivLeftClickable = null;
        ((View) ivRightClickable).setOnClickListener(null);
        ivRightClickable = null;
        ((View) tvShowClickable).setOnClickListener(null);
        tvShowClickable = null;
        ((View) tvOpenClickable).setOnClickListener(null);
        tvOpenClickable = null;
    }
}
