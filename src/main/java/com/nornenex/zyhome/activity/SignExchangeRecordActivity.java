/*
 * Lists the current user's points-exchange records. onCreate sets the title and an adapter, then
 * DownloadTask sends a GET with the user id. On the main thread it parses the reply into SignParam
 * rows and appends them to the adapter. setItemInfo binds each row and switches the category text
 * and the operator view on the record's type. A reply of "err", or a message other than "success",
 * shows a failure toast and adds no rows.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dou361.dialogui.DialogUIUtils;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.SignParam;
import com.nornenex.zyhome.model.UserInfoParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class SignExchangeRecordActivity extends Activity {
    private ListView listView;
    private QuickAdapter<SignParam> adapter;
    private Context context;
    private PayTools ptools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_exchange_record);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        context = this;
        ptools = PayTools.getInstance(context);
        DialogUIUtils.init(context);
        initView();
        loadData();
    }

    public void initView() {
        ((TextView) findViewById(R.id.sign_record_title).findViewById(R.id.textHeadTitle)).setText("兑换记录");
        listView = (ListView) findViewById(R.id.sign_record_listview);
        // Rows are bound through setItemInfo, so all per-row layout rules live in one method.
        adapter = new QuickAdapter<SignParam>(context,R.layout.sign_exchange_record_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, SignParam item) {
                setItemInfo(helper,item);
            }
        };
        listView.setAdapter(adapter);
    }

    public void loadData() {
        DownloadTask dlt = new DownloadTask();
        dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Exchange_record");
    }

    public void setItemInfo(BaseAdapterHelper helper,SignParam item) {
        int type = item.getType();
        helper.setText(R.id.record_text1,item.getDetails());
        // Points are shown as a deduction; for example, 50 becomes "- 50 积分".
        String jifen = "- "+item.getPoints()+" 积分";
        helper.setText(R.id.record_text2,jifen);
        helper.setText(R.id.record_text4,item.getTime());
        TextView operator = (TextView) helper.getView(R.id.record_text5);
        // Type 0 hides the operator line, and every other type shows it with the operator name.
        // Because both branches set visibility, a recycled row never keeps the previous row's
        // state.
        if (type == 0) {
            helper.setText(R.id.record_text3,"类别：抵扣金");
            operator.setVisibility(View.GONE);
        }else {
            helper.setText(R.id.record_text3,"类别：充值卡");
            operator.setVisibility(View.VISIBLE);
            operator.setText(item.getPoints_operator_name());
        }
    }

    class DownloadTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The user id comes from the static UserInfoParam and is sent as a query string.
            String info = "?userid=" + UserInfoParam.getUserid();
            String str = ptools.sendMessageToServerByGet(strings[0], info);
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            if (str.equals("err")) {
                Toast.makeText(context, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                // Parsing happens in onPostExecute, on the main thread, rather than in
                // doInBackground.
                JSONObject json = JSON.parseObject(str);
                // The "message" field must equal "success" exactly; any other value is handled as
                // a failure.
                if (json.getString("message").equals("success")) {
                    // "jsonarray" holds a JSON array string, and each element becomes one record
                    // appended in the order the server sent it.
                    JSONArray jsa = JSONArray.parseArray(json.getString("jsonarray"));
                    for (int i = 0; i < jsa.size(); i++) {
                        JSONObject js = JSON.parseObject(jsa.get(i).toString());
                        SignParam sp = new SignParam();
                        sp.setExchange_recordid(js.getInteger("exchange_recordid"));
                        sp.setType(js.getInteger("type"));
                        sp.setDetails(js.getString("details"));
                        sp.setTime(js.getString("time"));
                        sp.setPoints(js.getInteger("points"));
                        sp.setPoints_operator_name(js.getString("points_operator_name"));
                        adapter.add(sp);
                    }
                } else {
                    Toast.makeText(context, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
