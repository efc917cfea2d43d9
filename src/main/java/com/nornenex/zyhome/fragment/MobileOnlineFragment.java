/*
 * Reuses the card-recharge fragment for online top-up by supplying its own layout, the type code 1
 * and the number typed into online_phone_edit.
 */
package com.nornenex.zyhome.fragment;

import android.widget.EditText;

import com.nornenex.zyhome.R;

/**
 * 在线充值：为输入的手机号码充值
 */
public class MobileOnlineFragment extends MobileCarFragment {

    @Override
    public int getLayoutId(){
        return R.layout.mobile_fragment_online;
    }

    @Override
    public int getType(){
        return 1;
    }

    @Override
    public String getMobile(){
        // getView is non-null only while the fragment's view exists, so getMobile must be called
        // between view creation and destruction.
        EditText online_phone_edit = (EditText) getView().findViewById(R.id.online_phone_edit);
        return online_phone_edit.getText().toString();
    }
}
