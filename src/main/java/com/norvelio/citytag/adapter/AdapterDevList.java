/*
 * Shows tag devices in a RecyclerView, one row per DeviceListBean, with a type icon, the name, an
 * optional last location and time, a focus marker and a proximity icon. The owner supplies rows
 * through setList and registers optional callbacks, and rows report clicks by adapter position.
 * Tapping a row's action area opens one of two menus, chosen by the bean's binding value. For "1"
 * it is a small popup whose remove entry deletes the device's stored records and then reports a
 * forced removal; otherwise it is a dialog whose entries only forward the position to the matching
 * callback.
 */
package com.norvelio.citytag.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aldaria.library.base.log.L;
import com.norvelio.citytag.R;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.BDialog;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.util.LitePalUtil;

import java.util.List;

public class AdapterDevList extends RecyclerView.Adapter<AdapterDevList.ViewHolder> {

    /**
     * Optional listeners, each null until its setter is called; every dispatch below checks for
     * null and does nothing when the listener is missing.
     */
    public OnItemClick onItemClick;
    OnItemForceRemove onItemForceRemove;
    OnItemRemove onItemRemove;
    OnItemUnBindCall onItemUnBindCall;
    OnItemLoseCall onItemLoseCall;
    OnItemAboutCall onItemAboutCall;
    OnItemUpdateCall onItemUpdateCalll;

    /**
     * Used for resources and, in showRemove, cast to Activity, so that popup needs the adapter to
     * be built with an Activity context.
     */
    private Context mContext;
    /**
     * The adapter reads the caller's list directly, so changes to it only show after setList or a
     * notify call. getItemCount calls size on it, so setList must run before the RecyclerView
     * first queries the adapter.
     */
    private List<DeviceListBean> list;

    public AdapterDevList(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the backing list and redraws every row.
     */
    public void setList(List<DeviceListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listeners below capture this position, so clicks report the position the row had
        // when it was bound.
        final DeviceListBean deviceListBean=list.get(position);
        holder.tv_tag_name.setText(deviceListBean.getTagName());
        L.d("position="+position+",tagtype="+deviceListBean.getType());
        // The icon comes from the bean's type through tagImgByid.
        holder.iv_icon.setBackground(mContext.getResources().getDrawable((tagImgByid(deviceListBean.getType()))));
        // With no location name, both location and time are hidden, so the time only ever appears
        // alongside a location.
        if(TextUtils.isEmpty(deviceListBean.getLocationName())){
            holder.tv_tag_location.setVisibility(View.GONE);
            holder.tv_tag_time.setVisibility(View.GONE);
        }else{
            holder.tv_tag_location.setVisibility(View.VISIBLE);
            holder.tv_tag_time.setVisibility(View.VISIBLE);
            holder.tv_tag_location.setText(deviceListBean.getLocationName());
            holder.tv_tag_time.setText(deviceListBean.getLocationTime());
        }
        // INVISIBLE rather than GONE keeps the marker's space in the layout whether or not it is
        // shown.
        holder.focus_state.setVisibility(deviceListBean.isFocus()?View.VISIBLE:View.INVISIBLE);
        // A false isAround shows arround and a true one shows arround02; the same flag decides
        // whether the dialog offers the rl_ble entry.
        if(!deviceListBean.isAround()){
            holder.iv_play.setBackground(mContext.getResources().getDrawable((R.mipmap.arround)));
        }else{
            holder.iv_play.setBackground(mContext.getResources().getDrawable((R.mipmap.arround02)));
        }
        // Binding "1" greys the name (#999999) and also switches the action menu to the remove
        // popup. Any other value, including null, gives the dark #333333 and the full dialog.
        if(TextUtils.equals(deviceListBean.getBinding(),"1")){
            holder.tv_tag_name.setTextColor(Color.parseColor("#999999"));
        }else{
            holder.tv_tag_name.setTextColor(Color.parseColor("#333333"));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       if (onItemClick == null) {
                                           return;
                                       }
                                       onItemClick.onItemClick(position);
                                   }
                               });
        holder.iv_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same binding test as above picks which menu opens.
                if(TextUtils.equals(deviceListBean.getBinding(),"1")) {
                    showRemove(v,position);
                }else {
                    showPopup(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once from R.layout.recyclerview so that binding does not
     * search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout container;
        TextView tv_tag_name,tv_tag_time,tv_tag_location;
        LinearLayout iv_load;
        ImageView iv_play,iv_icon;
        View focus_state;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            focus_state = itemView.findViewById(R.id.focus_state);
            tv_tag_name = itemView.findViewById(R.id.tv_tag_name);
            tv_tag_time = itemView.findViewById(R.id.tv_tag_time);
            iv_load = itemView.findViewById(R.id.iv_load);
            iv_play = itemView.findViewById(R.id.iv_play);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_tag_location = itemView.findViewById(R.id.tv_tag_location);
        }
    }

    /**
     * An oval painted fully transparent, used as the remove popup's background so no visible frame
     * shows around its content.
     */
    private Drawable getDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(mContext.getResources().getColor(android.R.color.transparent));// 透明背景
        return drawable;
    }
    private void showRemove(View v,int position){
        // Inflating through the Activity's layout inflater is what requires mContext to be an
        // Activity.
        View contentView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.popupwindow_remove, null);
        TextView tv_remove = contentView.findViewById(R.id.tv_remove);
        // Fixed size of 114 x 55 dp, converted to pixels with CTDialogControl.dip2px.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                CTDialogControl.dip2px(mContext,114), CTDialogControl.dip2px(mContext,55));
        popupWindow.setBackgroundDrawable(getDrawable());
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Deletes every stored DeviceListBean row whose devAddress matches this item's,
                // then notifies the listener. The adapter's own list is not changed here, so the
                // listener has to update the list and refresh the adapter.
                LitePalUtil.deleteWhereData(DeviceListBean.class,"devAddress",list.get(position).getDevAddress());
                if(onItemForceRemove!=null){
                    onItemForceRemove.onForceRemove(position);
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        // Being focusable and outside-touchable lets a tap outside the popup or the back key
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Anchored below the tapped view, shifted 80 dp left and 2 dp down.
        popupWindow.showAsDropDown(v, CTDialogControl.dip2px(mContext,-80), CTDialogControl.dip2px(mContext,2));
    }
    private void showPopup(View v,int position){
        // The dialog is built from R.layout.popupwindow, titled with the tag name, and can be
        // dismissed with back or an outside tap.
        final BDialog zDialog = BDialog.showDialog(mContext, R.layout.popupwindow);
        zDialog.setCancelable(true);
        zDialog.setCanceledOnTouchOutside(true);
        zDialog.setText(R.id.tv_title,list.get(position).getTagName());
        // The rl_ble entry only appears when the bean is around.
        boolean isBleUnBind=list.get(position).isAround();
        zDialog.getView(R.id.rl_ble).setVisibility(isBleUnBind?View.VISIBLE:View.GONE);
        zDialog.setViewListener(new BDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // Each of the five listed entries closes the dialog first, then forwards the
                // bind-time position to its callback by view id.
                zDialog.dismiss();
                switch (view.getId()) {
                    case R.id.rl_remove:
                        if(onItemRemove!=null){
                            onItemRemove.onRemove(position);
                        }
                        break;
                    case R.id.rl_ble:
                        if(onItemUnBindCall!=null){
                            onItemUnBindCall.onGoUnbin(position);
                        }
                        break;
                    case R.id.rl_qr:
                        if(onItemLoseCall!=null){
                            onItemLoseCall.onLose(position);
                        }
                        break;
                    case R.id.rl_updata:
                        if(onItemUpdateCalll!=null){
                            onItemUpdateCalll.onItemUpdata(position);
                        }
                        break;
                    case R.id.rl_about:
                        if(onItemAboutCall!=null){
                            onItemAboutCall.onAbout(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, R.id.rl_remove, R.id.rl_ble, R.id.rl_qr,R.id.rl_updata,R.id.rl_about);
    }

    // 定义接口
    public interface OnItemForceRemove{
        /**
         * Each callback in these interfaces receives the adapter position captured when the row
         * was bound.
         */
        void onForceRemove(int pos);
    }
    public interface OnItemRemove{
        void onRemove(int pos);
    }
    public interface OnItemUnBindCall{
        void onGoUnbin(int pos);
    }
    public interface OnItemLoseCall{
        void onLose(int pos);
    }
    public interface OnItemAboutCall{
        void onAbout(int pos);
    }
    public interface OnItemClick{
        void onItemClick(int pos);
    }
    public interface OnItemUpdateCall{
        void onItemUpdata(int pos);
    }

    // 设置监听
    public void setOnItemForceRemove(OnItemForceRemove onItemForceRemove){
        this.onItemForceRemove = onItemForceRemove;
    }
    public void setOnItemRemove(OnItemRemove onItemRemove){
        this.onItemRemove = onItemRemove;
    }
    public void setOnItemUnBindCall(OnItemUnBindCall onItemUnBindCall){
        this.onItemUnBindCall = onItemUnBindCall;
    }
    public void setOnItemLoseCall(OnItemLoseCall onItemLoseCall){
        this.onItemLoseCall = onItemLoseCall;
    }
    public void setOnItemAboutCall(OnItemAboutCall onItemAboutCall){
        this.onItemAboutCall = onItemAboutCall;
    }
    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }
    public void setOnItemUpdateCalll(OnItemUpdateCall onItemUpdateCalll){
        this.onItemUpdateCalll = onItemUpdateCalll;
    }
    /**
     * Maps a type to an icon by switching on id + 1, so type 1 hits case 2 (motorbike) and type 17
     * hits case 18 (sf). Every other value keeps the bicycle default, including 0, negatives and
     * values above 17. For example, type 2 gives case 3 and the car icon, while type 0 gives case
     * 1, which has no branch, so bicycle.
     */
    private int tagImgByid(int id){
        int image=R.mipmap.bicycle;
        switch (id+1) {
            case 2:
                image=R.mipmap.motorbike;
                break;
            case 3:
                image=R.mipmap.car;
                break;
            case 4:
                image=R.mipmap.backpack;
                break;
            case 5:
                image=R.mipmap.wallet;
                break;
            case 6:
                image=R.mipmap.handbag;
                break;
            case 7:
                image=R.mipmap.camera;
                break;
            case 8:
                image=R.mipmap.trunk;
                break;
            case 9:
                image=R.mipmap.key;
                break;
            case 10:
                image=R.mipmap.pet;
                break;
            case 11:
                image=R.mipmap.perla;
                break;
            case 12:
                image=R.mipmap.tommy;
                break;
            case 13:
                image=R.mipmap.papa;
                break;
            case 14:
                image=R.mipmap.mama;
                break;
            case 15:
                image=R.mipmap.dhl;
                break;
            case 16:
                image=R.mipmap.fedex;
                break;
            case 17:
                image=R.mipmap.ups;
                break;
            case 18:
                image=R.mipmap.sf;
                break;
        }
        return image;
    }
}
