/*
 * Turns the parent's delivery visa-order form into a self-pickup one. It inflates its own layout
 * into the inherited view field, skips recipient setup, and makes the next button submit at once
 * with an UploadInfo task. getVisaInfo builds the order parameters with sign_for set to "2", empty
 * recipient and fee fields, and the pickup place taken from resources.
 */
package com.nornenex.zyhome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nornenex.zyhome.R;
import com.nornenex.zyhome.model.UserInfoParam;

import java.util.HashMap;
import java.util.Map;

/**
 * 自取：只选办理时间，签证在取件地点领取，没有收件人
 */
public class VisaExpressOwnFragment extends VisaExpressOnlineFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the inherited view field because initView looks up its buttons through it.
        view = inflater.inflate(R.layout.fragment_visa_express_own, container, false);

        return view;
    }

    @Override
    public void initView(){

        super.initView();

        // Nothing to check here: the delivery tab's listener checks the recipient fields.
        Button nextBtn = (Button)view.findViewById(R.id.express_next_btn);
        // setOnClickListener replaces any listener set earlier on this button.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadInfo ui = new UploadInfo();
                ui.execute("http://203.0.113.10:8009/China_Vietnam_home/Confirm_visa_order");
            }
        });
    }

    /**
     * Left empty so no recipient fields are set up.
     */
    @Override
    public void initRecipient(){
    }

    @Override
    public Map<String, String> getVisaInfo(){

        Map<String, String> info = new HashMap<String, String>();

        info.put("userid", "" + UserInfoParam.getUserid());
        info.put("visa_orderid",visa_order);
        info.put("sign_for", "2");
        // timeType counts from zero, but the server gets it plus one: 0 is sent as "1".
        info.put("handle_time_type", "" + (timeType + 1));
        info.put("current_time", vParam.getCurrent_time());
        info.put("appoint_time",appoint_time);
        info.put("handle_time", vParam.getHandling_time());
        info.put("out_time", vParam.getOut_time());
        info.put("out_express", vParam.getOut_express());
        // The recipient and fee keys are sent with empty values rather than left out.
        info.put("sign_name", "");
        info.put("sign_mobile","");
        info.put("sign_address","");
        info.put("express_fee","");
        info.put("take_place",getString(R.string.visa_take_place));

        return info;
    }
}
