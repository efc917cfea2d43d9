/*
 * Order confirmation screen that reads an order as a JSON string from the launching intent, fills
 * the order-detail text views from its fields, and lets the user pick WeChat or Alipay payment.
 * initView loads and shows the order before wiring the payment rows. Those rows share one click
 * listener that dispatches on each view's integer tag. The chosen method is kept in buyType and
 * shown by swapping the radio icons.
 */
package com.nornenex.zyhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;

/**
 * 展示下单的界面
 */
public class OrderInfoActivity extends BaseFragmentActivity {

    private RelativeLayout weixinLayout,aliLayout;
    private Button buyBtn;

    private int buyType = 0;//0,微信支付 1,支付宝支付
    private String orderJson = "";//订单信息的json数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderinfo);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251),true);
        initView();
        loadData();
    }

    public void initView(){
        //拿到数据
        Intent intent = getIntent();
        // getExtras() must be non-null and "orderJson" must hold a JSON object string, because
        // setOrderJson parses it straight away.
        orderJson = intent.getExtras().getString("orderJson");
        setOrderJson();
        View order_title = findViewById(R.id.order_title);
        TextView title = (TextView)order_title.findViewById(R.id.textHeadTitle);
        title.setText("订单信息");

        weixinLayout = (RelativeLayout)findViewById(R.id.buyLayout1);
        aliLayout = (RelativeLayout)findViewById(R.id.buyLayout2);
        buyBtn = (Button)findViewById(R.id.order_buy_btn);

        // The tags act as ids for orderClickOnback: 0 and 1 match the buyType values, and 2 marks
        // the buy button.
        weixinLayout.setTag(0);
        aliLayout.setTag(1);
        buyBtn.setTag(2);
        weixinLayout.setOnClickListener(orderClickOnback);
        aliLayout.setOnClickListener(orderClickOnback);
        buyBtn.setOnClickListener(orderClickOnback);
    }

    public void loadData(){

    }

    /**
     * 设置订单信息
     */
    public void setOrderJson(){
        System.out.println(orderJson);
        TextView order_num2 = (TextView)findViewById(R.id.order_num2);//订单编号
        TextView order_phone1 = (TextView)findViewById(R.id.order_phone1);//手机号码
        TextView order_phone2 = (TextView)findViewById(R.id.order_phone2);//手机号码
        TextView order_operator2 = (TextView)findViewById(R.id.order_operator2);//运营商
        TextView order_vnd1 = (TextView)findViewById(R.id.order_vnd1);//充值金额或流量
        TextView order_vnd2 = (TextView)findViewById(R.id.order_vnd2);//充值金额或流量
        TextView order_buynum1 = (TextView)findViewById(R.id.order_buynum1);//购买流量
        TextView order_buynum2 = (TextView)findViewById(R.id.order_buynum2);//购买流量
        TextView order_rmb2 = (TextView)findViewById(R.id.order_rmb2);//支付金额
        TextView order_time2 = (TextView)findViewById(R.id.order_time2);//支付时间

        // The parsed object must contain "mobile" and "number", because both are compared with
        // equals below.
        JSONObject json = JSON.parseObject(orderJson);//将字符串转化为json
        order_num2.setText(json.getString("orderid"));
        String mobile = json.getString("mobile");
        if(mobile.equals("")){//没有手机号时不显示
            order_phone1.setVisibility(View.GONE);
            order_phone2.setVisibility(View.GONE);
        }else{
            order_phone2.setText(mobile);
        }
        order_operator2.setText(json.getString("operator_name"));
        String number = json.getString("number");
        // An empty number means a money top-up: the amount gets a (VND) suffix and the data rows
        // are hidden. Otherwise it is a data purchase: the first label becomes 流量, the amount is
        // shown as-is and number fills the data row.
        if(number.equals("")){
            String recharge_money = json.getString("recharge_money") + "(VND)";
            order_vnd2.setText(recharge_money);
            order_buynum1.setVisibility(View.GONE);//流量的ui设置不可见
            order_buynum2.setVisibility(View.GONE);
        }else{
            order_vnd1.setText("流量");
            order_vnd2.setText(json.getString("recharge_money"));
            order_buynum2.setText(number);
        }
        // actual_money is shown with a 元 suffix, so 12.5 becomes 12.5元.
        order_rmb2.setText(json.getString("actual_money") + "元");
        order_time2.setText(json.getString("pay_time"));
    }
    //设置选择支付类型
    public void setBuyType(int id){
        // buyType is stored for any id, but the icons change only for 0 and 1, where each choice
        // checks one radio and unchecks the other.
        buyType = id;
        ImageView wImg = (ImageView)weixinLayout.findViewById(R.id.wechat_pay3);
        ImageView aImg = (ImageView)aliLayout.findViewById(R.id.ali_pay3);
        if(id == 0){
            wImg.setImageResource(R.drawable.radio_checked);
            aImg.setImageResource(R.drawable.radio_unchecked);
        }else if(id == 1){
            wImg.setImageResource(R.drawable.radio_unchecked);
            aImg.setImageResource(R.drawable.radio_checked);
        }
    }

    public View.OnClickListener orderClickOnback = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in initView is unboxed from an Integer, so every view given this
            // listener needs an Integer tag.
            int clickId = (int)view.getTag();
            switch(clickId){
                case 0:
                    setBuyType(0);
                    break;
                case 1:
                    setBuyType(1);
                    break;
            }
        }
    };
}
