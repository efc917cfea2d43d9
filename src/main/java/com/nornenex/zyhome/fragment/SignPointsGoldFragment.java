/*
 * Lets the user pick one of three point-exchange options and redeem it. On view creation the first
 * option is highlighted and a DownloadTask fetches the options; when they arrive, setItemInfo
 * fills the three item views and attaches itemClick, which moves the highlight and the selected
 * index held in state. The button starts an ExchangeDeduction for the option at state with the
 * current user id, and on success passes the new point balance to the hosting
 * SignPointsExchangeActivity. signParams is shared: the download fills it, and both the item views
 * and the exchange request read it.
 */
package com.nornenex.zyhome.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.SignPointsExchangeActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.SignParam;
import com.nornenex.zyhome.model.UserInfoParam;

import java.util.ArrayList;
import java.util.List;

public class SignPointsGoldFragment extends Fragment {
    private View view;
    private PayTools ptools;

    /**
     * Item view ids in display order; an item's position here is also its tag, its index into
     * signParams and the value kept in state.
     */
    private int[] rId = new int[]{
            R.id.exchange1, R.id.exchange2, R.id.exchange3,
    };

    /**
     * Index of the highlighted option, changed only through setItemIndex; it starts at the first
     * item.
     */
    private int state = 0;//0 R.id.exchange1 ; 2 R.id.exchange3
    /**
     * Each successful download appends to this list, and it is never cleared.
     */
    private List<SignParam> signParams = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sign_points_gold, container, false);
        // The view must be inflated before initView and loadData run, since both end up looking up
        // its children.
        initView();
        loadData();
        return view;
    }


    public void initView() {
        ptools = PayTools.getInstance(getActivity());
        // Highlights item 0 before any data exists; items get no click listener until setItemInfo
        // runs, so the choice cannot change before then.
        setItemIndex(state);

        Button gold_btn = (Button) view.findViewById(R.id.gold_btn);
        gold_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExchangeDeduction ed = new ExchangeDeduction();
                ed.execute("http://203.0.113.10:8009/China_Vietnam_home/Exchange_deduction");
            }
        });

    }

    public void loadData() {
        DownloadTask dlt = new DownloadTask();
        dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Points_deduction");
    }

    /**
     * Expects signParams to hold at least as many entries as rId, since entry i fills item i; the
     * points text is wrapped in a fixed label prefix and suffix.
     */
    public void setItemInfo() {
        for (int i = 0; i < rId.length; i++) {
            View item = view.findViewById(rId[i]);
            item.setTag(i);
            item.setOnClickListener(itemClick);

            TextView item_text1 = (TextView) item.findViewById(R.id.item_text1);
            TextView item_text2 = (TextView) item.findViewById(R.id.item_text2);
            item_text1.setText(signParams.get(i).getDetails());

            String strText = "消耗:" + signParams.get(i).getPoints_str() + "积分";
            item_text2.setText(strText);
        }
    }

    /**
     * Repaints every item: the chosen one gets the filled background with white text, the others a
     * border with blue text. For example, index 2 fills the third item and outlines the first two.
     */
    public void setItemIndex(int index) {
        state = index;
        for (int i = 0; i < rId.length; i++) {
            View item = view.findViewById(rId[i]);
            TextView item_text1 = (TextView) item.findViewById(R.id.item_text1);
            TextView item_text2 = (TextView) item.findViewById(R.id.item_text2);
            if (i == index) {
                item.setBackgroundResource(R.drawable.blue_box);
                item_text1.setTextColor(getResources().getColor(R.color.white));
                item_text2.setTextColor(getResources().getColor(R.color.white));
            } else {
                item.setBackgroundResource(R.drawable.blue_border);
                item_text1.setTextColor(getResources().getColor(R.color.text_color_blue));
                item_text2.setTextColor(getResources().getColor(R.color.text_color_blue));
            }
        }
    }

    public View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in setItemInfo is an Integer, so toString followed by parseInt recovers
            // the index.
            String tag = view.getTag().toString();
            int index = Integer.parseInt(tag);
            setItemIndex(index);
        }
    };

    class DownloadTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            String info = "";
            String str = ptools.sendMessageToServerByGet(strings[0], info);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {

            // A reply equal to "err" means the request failed; otherwise it is JSON with a message
            // and, on success, a jsonarray string.
            if (str.equals("err")) {
                Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(str);
                String message = json.getString("message");
                if (message.equals("success")) {
                    // The array is stored as a string inside the object, so it is parsed a second
                    // time.
                    JSONArray jsa = JSON.parseArray(json.getString("jsonarray"));
                    for (int i = 0; i < jsa.size(); i++) {
                        SignParam sp = new SignParam();
                        JSONObject jo = jsa.getJSONObject(i);
                        sp.setDeductionid(jo.getInteger("deductionid"));
                        sp.setDetails(jo.getString("details"));
                        sp.setPoints_str(jo.getString("points"));
                        signParams.add(sp);
                    }

                    setItemInfo();
                } else {
                    Toast.makeText(getActivity(), "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    class ExchangeDeduction extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... strings) {
            // If the options have not arrived, for example state 0 with an empty list, it returns
            // "err" without a request, and the failure toast shows.
            if (state >= signParams.size()) return "err";//列表未加载
            // Sends the selected option's deductionid and the id from UserInfoParam as query
            // parameters.
            String info = "?deductionid=" + signParams.get(state).getDeductionid()
                    + "&userid=" + UserInfoParam.getUserid();
            String str = ptools.sendMessageToServerByGet(strings[0], info);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("err")) {
                Toast.makeText(getActivity(), "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = JSON.parseObject(str);
                String message = json.getString("message");
                // Only "success" carries balance_points; "points_not_enough" gets its own message,
                // and any other value gets the generic failure.
                switch (message) {
                    case "success":
                        // The hosting activity is cast to SignPointsExchangeActivity so it can
                        // show the new balance.
                        int points = json.getInteger("balance_points");
                        ((SignPointsExchangeActivity) getActivity()).setSignCode(points);
                        Toast.makeText(getActivity(), "兑换成功", Toast.LENGTH_SHORT).show();

                        break;
                    case "points_not_enough":
                        Toast.makeText(getActivity(), "兑换失败，积分不足", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getActivity(), "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
