/*
 * Lets the user pick one of three mobile operators, a data package and a quantity, then places an
 * order for it. Operator card 0 hides the quantity row and buy button and shows image1, while the
 * other two show them and fetch their own package list through OnlineRecharge. itemClickOnback
 * serves package selection, the buy button (tag 6) and the minus and plus buttons (tags 7 and 8),
 * which keep buyNumCount between 1 and 99. MakeOrder builds the order from operatorId, itemId,
 * buyId and buyNumCount and opens OrderInfoActivity on success. Both requests send type 3.
 */
package com.nornenex.zyhome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.OrderInfoActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;

public class MobileFlowFragment extends Fragment {
    private View view;
    private Context context;
    private PayTools ptools;
    private RelativeLayout flow_rLayout;
    private Button  buy_btn;
    private TextView  buyNum;
    private ImageView numMin,numAdd;
    /**
     * Quantity sent as number; the minus and plus handlers keep it within 1–99.
     */
    private int buyNumCount=1;

    private RelativeLayout[] operatorItem=new RelativeLayout[3];
    private RelativeLayout[] moneyItem=new RelativeLayout[6];
    private int[] operatorRid={R.id.operator0,R.id.operator1,R.id.operator2};
    private int[] operatorVid={R.id.operator_view0,R.id.operator_view1,R.id.operator_view2};
    private int[] itemRid={R.id.flow_item0,R.id.flow_item1,R.id.flow_item2,R.id.flow_item3,R.id.flow_item4,R.id.flow_item5};
    private int[] cid={R.id.carinfo0,R.id.carinfo1,R.id.carinfo2,R.id.carinfo3,R.id.carinfo4,R.id.carinfo5};
    private String[] opName={"VinaPhone","Viettel","MobiFone"};
    /**
     * Index of the selected operator card, 0 to 2; requests send it plus one.
     */
    private int operatorId=0;
    /**
     * Index of the selected package card, 0 to 5, and also the index into buyId.
     */
    private int itemId=0;
    /**
     * Product ids from the last package response, by card index; null until a response arrives and
     * again after switching to operator 1 or 2.
     */
    private int[] buyId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.mobile_fragment_flow,container,false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        ptools = new PayTools(context);
        initData();
        initView();
        // For operator 0 this is the only fetch, because setOperatorItem(0) does not load.
        loadData();
    }
    public void initData(){}
    public void initView(){

        // The first three passes also bind the operator cards, which relies on operatorItem being
        // shorter than moneyItem.
        for (int i=0;i<moneyItem.length;i++){
            if(i<3){
                operatorItem[i]=(RelativeLayout)view.findViewById(operatorRid[i]);
                operatorItem[i].setTag(i);
                operatorItem[i].setOnClickListener(operatorClickOnback);
            }
            moneyItem[i]=(RelativeLayout)view.findViewById(itemRid[i]);
            moneyItem[i].setTag(i);
            moneyItem[i].setOnClickListener(itemClickOnback);
        }

        flow_rLayout=(RelativeLayout)view.findViewById(R.id.flow_rlayout);

        buy_btn=(Button)view.findViewById(R.id.flow_btn);
        // Tag 6 is outside setMoneyItem's 0–5 range, so a buy click keeps the current selection.
        buy_btn.setTag(6);
        buy_btn.setOnClickListener(itemClickOnback);

        numMin=(ImageView)view.findViewById(R.id.num_min);
        numAdd=(ImageView)view.findViewById(R.id.num_add);
        buyNum=(TextView)view.findViewById(R.id.buynum);
        // Tags 7 and 8 are also rejected by setMoneyItem and are handled only in the switch of
        // itemClickOnback.
        numMin.setTag(7);numAdd.setTag(8);
        numMin.setOnClickListener(itemClickOnback);
        numAdd.setOnClickListener(itemClickOnback);

        setOperatorInfo();
        // This must run after flow_rLayout and buy_btn are found, since setOperatorItem changes
        // their visibility.
        setOperatorItem(operatorId);
        setMoneyItem(itemId);

    }
    public void loadData(){
        OnlineRecharge orc=new OnlineRecharge();
        orc.execute("http://203.0.113.10:8009/China_Vietnam_home/Online_recharge");
    }
    public void setOperatorInfo(){
        for(int i=0;i<operatorItem.length;i++){
            View opView=view.findViewById(operatorVid[i]);
            TextView operator=(TextView)opView.findViewById(R.id.item_operator);
            TextView num=(TextView)opView.findViewById(R.id.item_text1);
            TextView rmb=(TextView)opView.findViewById(R.id.item_text2);
            operator.setVisibility(View.VISIBLE);
            num.setVisibility(View.GONE);
            rmb.setVisibility(View.GONE);
            operator.setText(opName[i]);
        }
    }
    public void setItemInfo(String str){
        JSONArray jsa= JSON.parseArray(str);
        // buyId takes the full response length although at most six cards show; e.g. 3 entries
        // show cards 0–2 and leave cards 3–5 invisible.
        buyId=new int[jsa.size()];
        // All cards are hidden first so cards from a longer earlier response do not stay visible.
        for(RelativeLayout item:moneyItem) item.setVisibility(View.INVISIBLE);
        for(int i=0;i<jsa.size();i++){
            if(i<moneyItem.length) {
                moneyItem[i].setVisibility(View.VISIBLE);
                JSONObject json = jsa.getJSONObject(i);
                View card = view.findViewById(cid[i]);
                TextView num = (TextView) card.findViewById(R.id.item_text1);
                TextView rmb = (TextView) card.findViewById(R.id.item_text2);
                // The package body is shown as sent, without a currency suffix.
                num.setText(json.getString("body"));
                rmb.setText("售价："+json.getString("price") + "元");
                buyId[i]=json.getInteger("cardid");
            }
        }
    }
    public void setOperatorItem(int id){
        // Ids outside 0–2 are ignored and change nothing.
        if(id>=0&&id<=operatorItem.length-1){
            operatorId=id;
            for(int i=0;i<operatorItem.length;i++){
                View opView=view.findViewById(operatorVid[i]);
                TextView operator=(TextView)opView.findViewById(R.id.item_operator);
                if(i==id){
                    opView.setBackgroundResource(R.drawable.blue_box);
                    operator.setTextColor(getResources().getColor(R.color.white));
                }else{
                    opView.setBackgroundResource(R.drawable.blue_border);
                    operator.setTextColor(getResources().getColor(R.color.footer_text_color_selected));
                }
            }
            ImageView image1=(ImageView)view.findViewById(R.id.image1);
            ImageView  image2=(ImageView)view.findViewById(R.id.image2);
            // Operator 0 gets no quantity row, buy button or new fetch; buyId and itemId keep
            // their earlier values.
            if(id==0){
                flow_rLayout.setVisibility(View.GONE);
                buy_btn.setVisibility(View.GONE);
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
            }else{
                flow_rLayout.setVisibility(View.VISIBLE);
                buy_btn.setVisibility(View.VISIBLE);
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.VISIBLE);
                // Clearing buyId makes MakeOrder refuse to order until this operator's packages
                // arrive, so a product id of another operator is not sent.
                buyId=null;
                loadData();
                itemId=0;
                setMoneyItem(itemId);
            }

        }
    }
    public void setMoneyItem(int id){
        if(id>=0&&id<=moneyItem.length-1){
            itemId=id;
            for(int i=0;i<moneyItem.length;i++){
                View card=view.findViewById(cid[i]);
                TextView num=(TextView)card.findViewById(R.id.item_text1);
                TextView rmb=(TextView)card.findViewById(R.id.item_text2);
                if(i==id){
                    card.setBackgroundResource(R.drawable.blue_box);
                    num.setTextColor(getResources().getColor(R.color.white));
                    rmb.setTextColor(getResources().getColor(R.color.white));
                }else{
                    card.setBackgroundResource(R.drawable.blue_border);
                    num.setTextColor(getResources().getColor(R.color.footer_text_color_selected));
                    rmb.setTextColor(getResources().getColor(R.color.footer_text_color_selected));
                }
            }
        }
    }
    public View.OnClickListener operatorClickOnback=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag=(int)view.getTag();
            setOperatorItem(tag);
        }
    };
    public View.OnClickListener itemClickOnback=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag=(int)view.getTag();
            // Called for every tag; tags 6 to 8 are dropped by its range check.
            setMoneyItem(tag);
            switch (tag){
                case 6:{
                    if(buyNumCount>0){
                        MakeOrder mo=new MakeOrder();
                        mo.execute("http://203.0.113.10:8009/China_Vietnam_home/Make_order");
                    }else {
                        Toast.makeText(context,"请选择购买数量!",Toast.LENGTH_SHORT).show();
                    }

                }break;
                case 7:{
                    // Example: at 2, minus gives 1 and greys the minus icon; at 1 it drops to 0
                    // and is clamped back to 1.
                    buyNumCount--;
                    if(buyNumCount<=1) buyNumCount=1;
                    if(buyNumCount==1) {
                        numMin.setImageResource(R.drawable.min_gray);
                    }else{
                        numMin.setImageResource(R.drawable.min_blue);
                    }
                    // After any decrement the count is below 99, so the plus icon is shown as
                    // active again.
                    numAdd.setImageResource(R.drawable.add_blue);
                    buyNum.setText(""+buyNumCount);
                }break;
                case 8:{
                    // Example: at 98, plus gives 99 and greys the plus icon; at 99 it reaches 100
                    // and is clamped back to 99.
                    buyNumCount++;
                    if(buyNumCount>=99) buyNumCount=99;
                    if(buyNumCount==99){
                        numAdd.setImageResource(R.drawable.add_gray);
                    }else{
                        numAdd.setImageResource(R.drawable.add_blue);
                    }
                    // After any increment the count is above 1, so the minus icon is shown as
                    // active again.
                    numMin.setImageResource(R.drawable.min_blue);
                    buyNum.setText(""+buyNumCount);
                }break;
            }
        }
    };

    class OnlineRecharge extends AsyncTask<String,Object,String>{
        @Override
        protected String doInBackground(String... strings) {
            // Server operator ids are one-based: card 0 is sent as 1.
            int operatorid=operatorId+1;
            // Example: with operator card 2 selected, the query is ?type=3&operatorid=3.
            String info="?type=3"+"&operatorid="+operatorid;
            String str=ptools.sendMessageToServerByGet(strings[0],info);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // The literal err marks a failed request; anything else is parsed as a JSON array of
            // objects with body, price and cardid.
            if(str.equals("err")){
                Toast.makeText(context,"获取充值金额失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }else{
                setItemInfo(str);
            }
        }
    }

    class MakeOrder extends AsyncTask<String,Object,String>{
        @Override
        protected String doInBackground(String... strings) {
            if(buyId==null||itemId>=buyId.length) return "err";//价格未加载
            int operatorid=operatorId+1;
            // Example: itemId 1 with buyId {5,6} and a quantity of 3 sends productid=6&number=3,
            // with mobile left empty.
            String info="?type=3"+"&mobile="+"&operatorid="+operatorid+"&productid="+buyId[itemId]+"&number="+buyNumCount+"&userid="+UserInfoParam.getUserid();
            String str=ptools.sendMessageToServerByGet(strings[0],info);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            // The early err from doInBackground lands here too, so an order made before prices
            // load shows the same failure toast.
            if(str.equals("err")){
                Toast.makeText(context,"购买失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }else{
                // The server's return_code picks the outcome; any code other than the two handled
                // shows the generic failure toast.
                String return_code = JSON.parseObject(str).getString("return_code");
                switch (return_code){
                    case "success":
                        Intent intenOrder=new Intent();
                        intenOrder.setClass(getContext(),OrderInfoActivity.class);
                        Bundle bundle=new Bundle();
                        // The whole response is handed on as orderJson for the order screen to
                        // read.
                        bundle.putString("orderJson",str);
                        intenOrder.putExtras(bundle);
                        startActivity(intenOrder);
                        break;
                    case "error phone":
                        Toast.makeText(context, "手机号码错误，请检查充值号码", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "购买失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
