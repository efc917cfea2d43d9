/*
 * Shows one visa order's details, read from a JSON string passed in the launching intent, in one
 * of two layouts chosen by the integer "class" extra. onCreate calls initView, which reads the
 * extras into fields and then calls showActivityView. That method dispatches to setOnlineVisaInfo
 * (value 1) or setVisaOrderInfo (value 2). Mode 1 fills an order that can still be set up: a
 * receipt choice, a commission deduction, settlement lines and a pay-type choice, all stored in
 * receiptIndex and pay_type. Mode 2 shows a travel-agency order read-only, with logistics status,
 * and hides the offset, settlement and pay sections and the bottom button.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;

import java.util.ArrayList;
import java.util.List;

public class VisaOrderInfoActivity extends Activity {

    /**
     * Set to this in initView so that anonymous listeners can pass it to new Intents and to the
     * bottom-sheet dialog.
     */
    private Context context;
    /**
     * Any value other than 1 or 2 leaves the screen with only its header title set, because
     * showActivityView has no default branch.
     */
    private int state = 1;//1.不通过旅游社，2.通过了旅游社
    //数据传递的问题
    private String enter;
    private String json;
    private String visa_order, visa_type;
    /**
     * Holds the bottom-sheet position from updateReceipt; only the pay button reads it.
     */
    private int receiptIndex = 0;//0.不开收据，1.开收据
    private int priceNum = 0;//0元
    /**
     * Stays 0 unless the JSON carries a non-empty commissions value.
     */
    private int deduction = 0;
    private boolean deductionOn = true;
    /**
     * Starts at 0, so the first pay row is drawn as selected when setOnlineVisaInfo calls
     * setPayType(pay_type).
     */
    private int pay_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_orderinfo);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        initView();
    }

    /**
     * 是否通过了旅游社订单
     */
    public void initView() {
        context = this;
        View head = findViewById(R.id.visa_orderinfo_title);
        TextView titleText = (TextView) head.findViewById(R.id.textHeadTitle);
        titleText.setText("订单信息");
        Intent intent = getIntent();
        // getExtras must be non-null here. A missing "class" key gives 0 from getInt, so no mode
        // is shown.
        Bundle bundle = intent.getExtras();
        state = bundle.getInt("class");
        json = bundle.getString("json");
        // Mode 2 also needs the enter, visa_type and visa_order extras; setVisaOrderInfo calls
        // equals on visa_type, so it must be present.
        if(state == 2) {
            enter = bundle.getString("enter");
            visa_type = bundle.getString("visa_type");
            visa_order = bundle.getString("visa_order");
        }
        showActivityView(state);
    }

    public void showActivityView(int state) {
        switch (state) {
            case 1:
                setOnlineVisaInfo();
                break;
            case 2:
                setVisaOrderInfo();
                break;
        }
    }

    public void setOnlineVisaInfo() {
        // json must be a JSON object string. sign_for, visa_type, visa_number, express_fee and
        // total_price must be present, because equals is called on the strings and the Integers
        // are unboxed to int.
        JSONObject js = JSONObject.parseObject(json);
        String enter = js.getString("enter");
        String visa_type = js.getString("visa_type");
        // "1" adds the tourist-visa suffix and "3" the work-visa suffix; any other code, including
        // "2", falls to business visa. For example, enter "A" with visa_type "3" shows "A工作签证".
        if(visa_type.equals("1")) {
            enter += "旅游签证";
        } else if (visa_type.equals("3")) {
            enter += "工作签证";
        } else {
            enter += "商务签证";
        }
        TextView visa_text1 = (TextView) findViewById(R.id.visa_text1);
        visa_text1.setText(enter);
        TextView visa_text6 = (TextView) findViewById(R.id.visa_text6);
        // Opens VisaSetInfoActivity with no extras and expects no result.
        visa_text6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, VisaSetInfoActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 设置签证信息
         */
        String sign_for = js.getString("sign_for");
        // When sign_for is "1", the signer's name, mobile and address are shown along with the
        // receipt chooser; any other value hides the whole people block.
        if(sign_for.equals("1")) {
            String sign_name = js.getString("sign_name");
            String sign_mobile = js.getString("sign_mobile");
            String sign_address = js.getString("sign_address");
            TextView visa_people2_2 = (TextView) findViewById(R.id.visa_people2_2);
            visa_people2_2.setText(sign_name);
            TextView visa_people3_2 = (TextView) findViewById(R.id.visa_people3_2);
            visa_people3_2.setText(sign_mobile);
            TextView visa_people4_2 = (TextView) findViewById(R.id.visa_people4_2);
            visa_people4_2.setText(sign_address);
            TextView visa_people5_2 = (TextView) findViewById(R.id.visa_people5_2);
            // The bottom sheet lists two items whose positions 0 and 1 match receiptIndex's
            // meanings. The cancel button does nothing, so the previous choice stays.
            visa_people5_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> strings = new ArrayList<>();
                    strings.add("不开收据");
                    strings.add("开收据");
                    DialogUIUtils.showBottomSheetAndCancel(context, strings, "取消", new DialogUIItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int position) {
                            updateReceipt(position);
                        }

                        @Override
                        public void onBottomBtnClick() {

                        }
                    }).show();
                }
            });
            RelativeLayout visa_orderinfo_people = (RelativeLayout) findViewById(R.id.visa_orderinfo_people);
            visa_orderinfo_people.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout visa_orderinfo_people = (RelativeLayout) findViewById(R.id.visa_orderinfo_people);
            visa_orderinfo_people.setVisibility(View.GONE);
        }
        //获取价格信息
        String unit_price = js.getString("unit_price") + "/人";
        int visa_number = js.getInteger("visa_number");
        String out_express = js.getString("out_express");
        String express_fee = js.getString("express_fee");
        // "1" shows pay on delivery; any other value, including an empty one, shows prepaid.
        if(express_fee.equals("1")) {
            express_fee = "到付";
        } else {
            express_fee = "预付";
        }
        TextView visa_info2_2 = (TextView) findViewById(R.id.visa_info2_2);
        visa_info2_2.setText(unit_price);
        TextView visa_info3_2 = (TextView) findViewById(R.id.visa_info3_2);
        visa_info3_2.setText("" + visa_number);
        TextView visa_info4_2 = (TextView) findViewById(R.id.visa_info4_2);
        visa_info4_2.setText(out_express);
        TextView visa_info5_2 = (TextView) findViewById(R.id.visa_info5_2);
        visa_info5_2.setText(express_fee);
        //判断是否有佣金
        String commissions = js.getString("commissions");
        // Null or empty commissions leaves deduction unchanged. A non-numeric value throws
        // NumberFormatException from parseInt.
        if(commissions != null && !commissions.equals("")) {
            deduction = Integer.parseInt(commissions);
        }
        TextView visa_offset_text2_2 = (TextView) findViewById(R.id.visa_offset_text2_2);
        visa_offset_text2_2.setText(""+deduction);
        RelativeLayout visa_offset_usebtn = (RelativeLayout) findViewById(R.id.visa_offset_usebtn);
        visa_offset_usebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // In this mode the use-deduction indicator is always drawn checked.
        ImageView use_img = (ImageView) findViewById(R.id.use_img);
        use_img.setImageResource(R.drawable.radio_checked);
        //设置结算信息
        priceNum = js.getInteger("total_price");
        String total_price = "¥ " + priceNum;
        String express_str = "¥ 0", deduction_str = "¥ 0";
        // express stays 0 unless sign_for is "1", so a pickup order shows "¥ 0" for shipping
        // without reading the express key.
        int express = 0;
        if(sign_for.equals("1")) {
            express = js.getInteger("express");
        }
        // Only positive amounts get a sign prefix: express 20 shows "+¥ 20" and deduction 15 shows
        // "-¥ 15". Zero keeps the default "¥ 0".
        if(express > 0) {
            express_str = "+¥ "+express;
        }
        if(deduction > 0) {
            deduction_str = "-¥ "+deduction;
        }
        // The payable amount is shown as the JSON gives it, not computed here. With total 600,
        // express 20 and deduction 15, the screen still shows whatever actual_amount holds.
        String actual_amount = "¥ " + js.getString("actual_amount");
        TextView visa_settlement2_2 = (TextView) findViewById(R.id.visa_settlement2_2);
        visa_settlement2_2.setText(total_price);
        TextView visa_settlement3_2 = (TextView) findViewById(R.id.visa_settlement3_2);
        visa_settlement3_2.setText(express_str);
        TextView visa_settlement4_2 = (TextView) findViewById(R.id.visa_settlement4_2);
        visa_settlement4_2.setText(deduction_str);
        TextView visa_settlement5_2 = (TextView) findViewById(R.id.visa_settlement5_2);
        visa_settlement5_2.setText(actual_amount);
        // Binds both pay rows and draws the current selection; without this call the rows would
        // have no click listeners.
        setPayType(pay_type);
        Button payBtn = (Button) findViewById(R.id.visa_orderinfo_btn);
        // Reads the pay_type and receiptIndex fields as they stand at click time, after any dialog
        // or pay-row changes.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("支付方式 == "+pay_type);
                System.out.println("收据 == "+receiptIndex);
            }
        });
    }

    /**
     * 更新收据信息
     * @param id
     */
    public void updateReceipt(int id) {
        // The position is stored before the label changes. Any non-zero id shows the issue-receipt
        // label.
        receiptIndex = id;
        TextView visa_people5_2 = (TextView) findViewById(R.id.visa_people5_2);
        if(id == 0) {
            visa_people5_2.setText("不开收据");
        } else {
            visa_people5_2.setText("开收据");
        }
    }
    //=================================  支付方式的选择 开始  ===============================================

    //监听支付的选择
    public View.OnClickListener payClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            int id = Integer.parseInt(tag);
            setPayType(id);
        }
    };
    /**
     * Re-tags and re-binds both rows on every call, so the click path through payClick keeps
     * working after each selection.
     */
    public void setPayType(int id) {
        RelativeLayout visa_paytype_wechat = (RelativeLayout) findViewById(R.id.visa_paytype_wechat);
        RelativeLayout visa_paytype_ali = (RelativeLayout) findViewById(R.id.visa_paytype_ali);
        visa_paytype_wechat.setTag(0);
        visa_paytype_ali.setTag(1);
        visa_paytype_wechat.setOnClickListener(payClick);
        visa_paytype_ali.setOnClickListener(payClick);
        ImageView paytype_select_wechat = (ImageView) findViewById(R.id.paytype_select_wechat);
        ImageView paytype_select_ali = (ImageView) findViewById(R.id.paytype_select_ali);
        // pay_type is stored even for ids other than 0 and 1, but the switch then leaves both
        // indicator images as they were.
        pay_type = id;
        switch (id) {
            case 0:
                paytype_select_wechat.setImageResource(R.drawable.radio_checked);
                paytype_select_ali.setImageResource(R.drawable.radio_unchecked);
                break;
            case 1:
                paytype_select_wechat.setImageResource(R.drawable.radio_unchecked);
                paytype_select_ali.setImageResource(R.drawable.radio_checked);
                break;
        }
    }
    //=================================  支付方式的选择 结束  ===============================================



    /**
     * 设置界面数据信息
     * =================================  开始  ===============================================
     */
    //通过旅游社订单对象
    public void setVisaOrderInfo() {
        // Uses the enter and visa_type fields from the extras. Because += changes the field,
        // calling this twice would add the visa suffix twice.
        JSONObject js = JSONObject.parseObject(json);
        if(visa_type.equals("1")) {
            enter += "旅游签证";
        } else if (visa_type.equals("3")) {
            enter += "工作签证";
        } else {
            enter += "商务签证";
        }
        TextView visa_text1 = (TextView) findViewById(R.id.visa_text1);
        visa_text1.setText(enter);
        //物流信息
        String sign_for = js.getString("sign_for");
        RelativeLayout visa_wuliu_info = (RelativeLayout) findViewById(R.id.visa_wuliu_info);
        visa_wuliu_info.setVisibility(View.VISIBLE);
        TextView wuliu_text4_2 = (TextView) findViewById(R.id.wuliu_text4_2);
        TextView wuliu_text2_2 = (TextView) findViewById(R.id.wuliu_text2_2);
        TextView wuliu_text3_2 = (TextView) findViewById(R.id.wuliu_text3_2);
        // The order number from the visa_order extra is shown only for delivered orders (sign_for
        // "1"), and logistics_state must then be present.
        if(sign_for.equals("1")) {
            wuliu_text4_2.setText(visa_order);
            int logistics_state = js.getInteger("logistics_state");
            String text2_2 = "";
            // States 0 to 3 map to not shipped, in transit, out for delivery and signed, each with
            // its own color. Any other value shows an empty status with the default color.
            switch (logistics_state) {
                case 0:
                    text2_2 = "未发货";
                    wuliu_text2_2.setTextColor(getResources().getColor(R.color.text_color_999));
                    break;
                case 1:
                    text2_2 = "运送中";
                    wuliu_text2_2.setTextColor(getResources().getColor(R.color.visa_textcolor_orange));
                    break;
                case 2:
                    text2_2 = "派送中";
                    wuliu_text2_2.setTextColor(getResources().getColor(R.color.visa_textcolor_orange));
                    break;
                case 3:
                    text2_2 = "已签收";
                    wuliu_text2_2.setTextColor(getResources().getColor(R.color.visa_textcolor_order));
                    break;
            }
            wuliu_text2_2.setText(text2_2);
            String logistics_address = js.getString("logistics_address");
            wuliu_text3_2.setText(logistics_address);
        } else {
            // Pickup orders show a gray self-pickup status and the take_place address in place of
            // the logistics address.
            wuliu_text2_2.setTextColor(getResources().getColor(R.color.text_color_999));
            wuliu_text2_2.setText("自取");
            String take_place = js.getString("take_place");
            wuliu_text3_2.setText(take_place);
        }
        //签证信息
        RelativeLayout visa_orderinfo_people = (RelativeLayout) findViewById(R.id.visa_orderinfo_people);
        if(sign_for.equals("1")) {
            visa_orderinfo_people.setVisibility(View.VISIBLE);

            TextView visa_people2_2 = (TextView) findViewById(R.id.visa_people2_2);
            TextView visa_people3_2 = (TextView) findViewById(R.id.visa_people3_2);
            TextView visa_people4_2 = (TextView) findViewById(R.id.visa_people4_2);
            TextView visa_people5_1 = (TextView) findViewById(R.id.visa_people5_1);
            TextView visa_people5_2 = (TextView) findViewById(R.id.visa_people5_2);
            ImageView visa_people5_img = (ImageView) findViewById(R.id.visa_people5_img);
            // Hides the receipt row and its arrow, since the receipt choice exists only in mode 1.
            visa_people5_1.setVisibility(View.GONE);
            visa_people5_2.setVisibility(View.GONE);
            visa_people5_img.setVisibility(View.GONE);

            String sign_name = js.getString("sign_name");
            String sign_mobile = js.getString("sign_mobile");
            String sign_address = js.getString("sign_address");
            visa_people2_2.setText(sign_name);
            visa_people3_2.setText(sign_mobile);
            visa_people4_2.setText(sign_address);
        } else {
            visa_orderinfo_people.setVisibility(View.GONE);
        }
        //价格信息
        TextView visa_info2_2 = (TextView) findViewById(R.id.visa_info2_2);
        TextView visa_info3_2 = (TextView) findViewById(R.id.visa_info3_2);
        TextView visa_info4_1 = (TextView) findViewById(R.id.visa_info4_1);
        TextView visa_info4_2 = (TextView) findViewById(R.id.visa_info4_2);
        TextView visa_info5_1 = (TextView) findViewById(R.id.visa_info5_1);
        TextView visa_info5_2 = (TextView) findViewById(R.id.visa_info5_2);

        String unit_price = js.getString("unit_price") + "/人";
        int visa_number = js.getInteger("visa_number");
        // For delivered orders the shipping method and fee-payment rows are shown. Pickup hides
        // the fee-payment row and puts the self-pickup text in the shipping slot.
        if(sign_for.equals("1")) {
            visa_info5_1.setVisibility(View.VISIBLE);
            visa_info5_2.setVisibility(View.VISIBLE);
            String out_express = js.getString("out_express");
            String express_fee = js.getString("express_fee");
            visa_info4_2.setText(out_express);
            if(express_fee.equals("1")) {
                visa_info5_2.setText("到付");
            } else {
                visa_info5_2.setText("预付");
            }
        } else {
            visa_info5_1.setVisibility(View.GONE);
            visa_info5_2.setVisibility(View.GONE);
            visa_info4_2.setText("自取");
        }
        visa_info2_2.setText(unit_price);
        visa_info3_2.setText("" + visa_number);

        // Hides the deduction, settlement and pay sections and the bottom button, so this mode
        // offers no actions on the order.
        RelativeLayout visa_offset_info = (RelativeLayout) findViewById(R.id.visa_offset_info);
        visa_offset_info.setVisibility(View.GONE);
        RelativeLayout visa_settlement_info = (RelativeLayout) findViewById(R.id.visa_settlement_info);
        visa_settlement_info.setVisibility(View.GONE);
        RelativeLayout visa_pay_info = (RelativeLayout) findViewById(R.id.visa_pay_info);
        visa_pay_info.setVisibility(View.GONE);
        Button visa_orderinfo_btn = (Button) findViewById(R.id.visa_orderinfo_btn);
        visa_orderinfo_btn.setVisibility(View.GONE);
    }
}
