package com.norvelio.citytag.fargment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldaria.library.base.util.ToastUtil;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.dialog.CTDialogControl;

/**
 * Page 3, reached with "find" or "seek device": a tag name and a contact, then the bind command is
 * sent to the tag found on page 0 without the server steps of page 2.
 */
public class ReadyFragment04 extends LazyLoadFragment {

    EditText tvTagName;
    EditText etPhoneoremail;

    @Override
    protected int setContentView() {
        return R.layout.fragment_login3;
    }

    @Override
    protected void onMresume() {

    }

    @Override
    protected void onmPause() {

    }

    @Override
    protected void lazyLoad() {
        tvTagName = (EditText) findViewById(R.id.tv_tag_name);
        etPhoneoremail = (EditText) findViewById(R.id.et_phoneoremail);
        findViewById(R.id.img_cancel).setOnClickListener(this::onClick);
        findViewById(R.id.tv_back).setOnClickListener(this::onClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onClick);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cancel:
                getActivity().finish();
                break;
            case R.id.tv_back:
                ((MainActivity) getActivity()).show(1);
                break;
            case R.id.tv_continue:
                checkInfor();
                break;
        }
    }

    /**
     * Same checks and toasts as ReadyFragment02: the name first, then the contact.
     */
    private void checkInfor() {
        String tn = tvTagName.getText().toString();
        String ctc = etPhoneoremail.getText().toString();
        if (TextUtils.isEmpty(tn)) {
            ToastUtil.show(getActivity(), getString(R.string.please_enter_tagname));
            return;
        }
        if (TextUtils.isEmpty(ctc)) {
            ToastUtil.show(getActivity(), getString(R.string.please_phone));
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setInfor(tn, ctc, 0, 0);
        CTDialogControl.showLoadingProgressDialog(mainActivity, "");
        mainActivity.setUnq();
    }
}
