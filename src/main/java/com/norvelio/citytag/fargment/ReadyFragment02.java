/*
 * Collects a tag name, a tag type and a phone number or email, then passes them to
 * MainActivity.setInfor and switches it to view 2. One EditText serves both contact kinds:
 * changContent swaps icons, hint and text, keeping each kind's last input in its own cache.
 * Tapping the triangle rebuilds an 18-entry picker dialog each time. Scrolling updates pickedTagID
 * and currTagName, confirming commits both, and the name button clears them for a typed name.
 */
package com.norvelio.citytag.fargment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.ToastUtil;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.bean.Pickers;
import com.norvelio.citytag.dialog.MyDialog;
import com.norvelio.citytag.weiget.PickerScrollView;

import java.util.ArrayList;
import java.util.List;

public class ReadyFragment02 extends LazyLoadFragment {

/**
 * True means the contact field holds a phone number, false an email.
 */
boolean isPhoneOrEmail=true;
    EditText etPhoneoremail;
    /**
     * Holds the phone text while the field shows email, restored on the next toggle.
     */
    private String cachePhone="";
    private String cacheEmail="";
    ImageView ivEmail;
    ImageView ivPhone;
    EditText tvTagName;
    private List<Pickers> list;
    private String[] name;
    private String[] id;
    private int imgId[];
    String currTagName;
    /**
     * The tag type sent by checkInfor. It is only changed by confirming or clearing the picker,
     * and its default 0 is also the index of the first entry.
     */
    int currTagID=0;
    /** The picker's entry, taken as currTagID when the user confirms it. */
    int pickedTagID=0;

    @Override
    protected int setContentView() {
        return R.layout.fragment_login;
    }

    @Override
    protected void onMresume() {

    }

    @Override
    protected void onmPause() {

    }

    @Override
    protected void lazyLoad(){

        etPhoneoremail = (EditText) findViewById(R.id.et_phoneoremail);
        ivEmail =(ImageView) findViewById(R.id.iv_email);
        ivPhone =(ImageView) findViewById(R.id.iv_phone);
        tvTagName =(EditText) findViewById(R.id.tv_tag_name);
        findViewById(R.id.img_cancel).setOnClickListener(this::onClick);
        // Only iv_email has a listener, so it alone toggles between phone and email.
        findViewById(R.id.iv_email).setOnClickListener(this::onClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onClick);
        findViewById(R.id.iv_sanjiao).setOnClickListener(this::onClick);
        findViewById(R.id.tv_seek_device).setOnClickListener(this::onClick);
        etPhoneoremail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    private void initData(){
        L.d("initdata");
        list = new ArrayList<>();

        // Entries pair with imgId by index, so both arrays must keep the same order and length.
        name = new String[]{getString(R.string.bycycle),getString(R.string.motorbike),getString(R.string.car),getString(R.string.backpack),getString(R.string.wallet), getString(R.string.handbag),getString(R.string.camera),getString(R.string.trunk),getString(R.string.key), getString(R.string.pet),getString(R.string.perla), getString(R.string.tommy),getString(R.string.papa), getString(R.string.mama),getString(R.string.dhl), getString(R.string.fedex),getString(R.string.ups), getString(R.string.sf)};
        id=new String[name.length];
        imgId = new int[]{R.mipmap.bicycle, R.mipmap.motorbike, R.mipmap.car, R.mipmap.backpack, R.mipmap.wallet, R.mipmap.handbag, R.mipmap.camera, R.mipmap.trunk, R.mipmap.key, R.mipmap.pet, R.mipmap.perla, R.mipmap.tommy, R.mipmap.papa, R.mipmap.mama, R.mipmap.dhl, R.mipmap.fedex, R.mipmap.ups, R.mipmap.sf};
        for (int i = 0; i < name.length; i++) {
            // Ids are 1-based strings, so picking "car", third with id "3", gives pickedTagID 2 in
            // onSelect.
            id[i]=String.valueOf(i+1);
            list.add(new Pickers(name[i], imgId[i],id[i])); }
        // Reset on every opening so that a confirm without scrolling matches setSelected(0) below.
        currTagName=getString(R.string.bycycle);
        pickedTagID=0;
        final MyDialog myDialog = new MyDialog(getActivity(),R.style.myDialog);
        View view = View.inflate(getActivity(), R.layout.dialog_list,null);
        myDialog.setView(view);
        // The dialog is 330 by 250 dp, converted to pixels for this screen's density.
        int width=dip2px(getActivity(),330);
        int height=dip2px(getActivity(),250);
        myDialog.setProperty(0,0,width,height);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
        PickerScrollView pickerScrollView=(PickerScrollView)view.findViewById(R.id.pickervier);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvSure = (TextView)view.findViewById(R.id.tv_sure);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                tvTagName.requestFocus();
                // Clearing both lets the user type a custom name, which is sent with id 0.
                currTagName ="";
                currTagID =0;
                tvTagName.setText(currTagName);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Writes the last selected name and its id, or the default if the list was never
                // scrolled.
                tvTagName.setText(currTagName);
                // Only confirming commits the id. Tapping outside dismisses the dialog and leaves
                // currTagID as it was, although onSelect has already changed currTagName.
                currTagID=pickedTagID;
            }
        });
        pickerScrollView.setData(list);
        pickerScrollView.setSelected(0);
        pickerScrollView.setOnSelectListener(pickerListener);
    }

    PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

        @Override
        public void onSelect(Pickers pickers){
                System.out.println(getString(R.string.choosw)+pickers.getShowId()+"--tag："+pickers.getShowConetnt());
                // Converts the 1-based id back to the zero-based index used as the tag type.
                pickedTagID=Integer.parseInt(pickers.getShowId())-1;
                currTagName =pickers.getShowConetnt();
            L.d(",tagtype="+pickedTagID);
        }
    };
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel:
                getActivity().finish();
                break;
            case R.id.iv_email:
                changContent();
                break;
            case R.id.iv_sanjiao:
                showList();
                break;
            case R.id.tv_seek_device:
                ((MainActivity)getActivity()).show(3);
                break;
            case R.id.tv_continue:
                L.d("continue");
                checkInfor();
                break;
        }
    }
    private void checkInfor(){
        // The name is read from the field, not from currTagName, so typed or edited names count.
        String tn = tvTagName.getText().toString();
        String ctc = etPhoneoremail.getText().toString();
        // The name is checked before the contact, and each empty field stops with its own toast.
        if(TextUtils.isEmpty(tn)){
            ToastUtil.show(getActivity(),getString(R.string.please_enter_tagname));
            return;
        }
        if(TextUtils.isEmpty(ctc)){
            ToastUtil.show(getActivity(),getString(R.string.please_phone));
            return;
        }
        // Contact type: 0 for phone, 1 for email
        ((MainActivity)getActivity()).setInfor(tn,ctc,isPhoneOrEmail?0:1,currTagID);
        ((MainActivity)getActivity()).show(2);
    }

    private void showList() {
        initData();
    }

    private void changContent() {
        // In email mode the two image views swap drawables. The current text goes into the cache
        // of the mode being left before the other mode's cached text is loaded.
        if(isPhoneOrEmail){
            ivPhone.setBackground(getActivity().getResources().getDrawable(R.mipmap.email));
            ivEmail.setBackground(getActivity().getResources().getDrawable(R.mipmap.phone));
            cachePhone=etPhoneoremail.getText().toString();
            etPhoneoremail.setText(cacheEmail);
            etPhoneoremail.setHint(R.string.enter_email);
            isPhoneOrEmail=false;
        }else {
            ivPhone.setBackground(getActivity().getResources().getDrawable(R.mipmap.phone));
            ivEmail.setBackground(getActivity().getResources().getDrawable(R.mipmap.email));
            cacheEmail=etPhoneoremail.getText().toString();
            etPhoneoremail.setText(cachePhone);
            etPhoneoremail.setHint(R.string.enter_phone);
            isPhoneOrEmail=true;
        }

    }
    /**
     * Multiplies by the screen density and adds 0.5 so the cast rounds to nearest. For example,
     * 330 dp at density 2.75 gives 907.5 + 0.5, which is 908 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
