/*
 * Lists the transactors of one visa order with their passport status and lets the user continue to
 * VisaExpressActivity only when every row is uploaded. loadData starts DownloadTask, which fetches
 * a JSON array and turns each object into a VisaParam through getVisaParam. Its onPostExecute
 * replaces the adapter contents, stores the list in vpList and stretches the ListView to fit every
 * row. Tapping a row's text opens VisaSetPeoplePhotoActivity with request code 200, and an OK
 * result reloads the list. The shared flag nextOn is set from the list's emptiness, cleared while
 * binding any row not flagged "1", and read by the bottom button.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.nornenex.zyhome.model.VisaParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaUploadPeopleActivity extends Activity {

    private Context context;
    private ListView listView;
    private QuickAdapter<VisaParam> adapter;
    private PayTools ptools;

    /**
     * Stays empty when the activity is started without extras.
     */
    private String visa_order = "";

    /**
     * Mirrors the adapter rows so uploadClick can look up an item by its row position.
     */
    private List<VisaParam> vpList = new ArrayList<>();

    /**
     * True lets the bottom button move on; it is reset in onPostExecute and can only be cleared
     * while rows are bound.
     */
    private boolean nextOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_uploadpeople);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        context = this;
        ptools = new PayTools(context);

        initView();
        loadData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode == "+requestCode +"  resultCode == "+resultCode);
        // Only OK results are handled; request code 200 is the one uploadClick uses, and it
        // reloads the list so the flags are refreshed.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String message = bundle.getString("message");
            switch (requestCode) {
                case 200:
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    public void initView() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            visa_order = bundle.getString("visa_order");
        }

        TextView title = (TextView) findViewById(R.id.visa_uploadpeople_title).findViewById(R.id.textHeadTitle);
        title.setText("在线签证");

        listView = (ListView) findViewById(R.id.upload_listview);
        listView.setDrawingCacheEnabled(true);
        // convert runs each time a row view is bound to an item, including the getView calls made
        // while measuring the list height.
        adapter = new QuickAdapter<VisaParam>(context,R.layout.visa_upload_listview_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, VisaParam item) {
              helper.setText(R.id.upload_item_name,item.getVc2name());

                TextView upload_text1 = (TextView) helper.getView(R.id.upload_text1);
                // The row position is stored as a tag so that the single shared uploadClick
                // listener can find the item.
                upload_text1.setTag(helper.getPosition());
                upload_text1.setOnClickListener(uploadClick);

                ImageView upload_img = (ImageView) helper.getView(R.id.upload_img);

                // Flag "1" shows the modify label in grey; any other flag clears nextOn. Example:
                // flags "1" and "0" leave nextOn false once both rows are bound.
                if (item.getVc2flag().equals("1")) {
                    upload_text1.setText("去修改");
                    upload_text1.setTextColor(getResources().getColor(R.color.text_color_999));
                    upload_img.setImageResource(R.drawable.arrow_right_gary);
                } else {
                    nextOn = false;
                }
                System.out.println("nextOn == "+nextOn);
            }
        };
        listView.setAdapter(adapter);

        Button upload_btn = (Button) findViewById(R.id.upload_btn);
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextOn) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, VisaExpressActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("visa_order", visa_order);
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                } else {
                    Toast.makeText(context, "请上传办签人照片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void loadData() {
        DownloadTask dlt = new DownloadTask();
        dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Passport_status");
    }

    class DownloadTask extends AsyncTask<String, Object, List<VisaParam>> {

        @Override
        protected List<VisaParam> doInBackground(String... params) {
            List<VisaParam> vpList = new ArrayList<>();
            String data = "?userid=" + UserInfoParam.getUserid() + "&visa_orderid=" + visa_order;
            String result = ptools.sendMessageToServerByGet(params[0], data);
            // On "err" the task returns an empty list, which disables the next button.
            if (!result.equals("err")) {
                try {
                    // Each array element is re-serialised and parsed with org.json; an exception
                    // ends the loop but keeps the items already added.
                    JSONArray jsa = JSONArray.parseArray(result);
                    for (int i = 0; i < jsa.size(); i++) {
                        JSONObject js = new JSONObject(jsa.getString(i));
                        System.out.println(js);
                        VisaParam vp = getVisaParam(js);
                        // getVisaParam returns null for empty objects, and those are skipped.
                        if (vp != null) {
                            vpList.add(vp);
                        }
                    }
                } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
            return vpList;
        }

        @Override
        protected void onPostExecute(List<VisaParam> vpList) {
            // Old rows are cleared before the new list is added, so the list is replaced rather
            // than appended.
            if (adapter.getCount() > 0) {
                adapter.clear();
            }
            // nextOn is set before the rows are bound, so the convert calls triggered by the
            // height measurement and the refresh can still clear it.
            nextOn = !vpList.isEmpty();
            VisaUploadPeopleActivity.this.vpList = vpList;
            adapter.addAll(vpList);
            setListViewHeightBasedOnChildren(listView);
            adapter.notifyDataSetChanged();
        }
    }

    public View.OnClickListener uploadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in convert.
            String tag = v.getTag().toString();
            int position = Integer.parseInt(tag);
            int numtransactorid = vpList.get(position).getNumtransactorid();
            String vc2flag = vpList.get(position).getVc2flag();

            Intent intent = new Intent();
            intent.setClass(context, VisaSetPeoplePhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("numtransactorid", numtransactorid);
            bundle.putString("visa_order", visa_order);
            bundle.putString("vc2flag", vc2flag);
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
        }
    };

    /**
     * Returns null for a null or empty object. Fields are set in order (id, flag, name, order id),
     * so a missing key stops at that point and returns a partly filled object.
     */
    public VisaParam getVisaParam(JSONObject js) {
        VisaParam vp = null;
        if (js != null && js.length() != 0) {
            vp = new VisaParam();
            try {
                vp.setNumtransactorid(js.getInt("numtransactorid"));
                vp.setVc2flag(js.getString("vc2flag"));
                vp.setVc2name(js.getString("vc2name"));
                vp.setVisa_orderid(js.getString("vc2visa_orderid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vp;
    }

    //动态设置listView高度
    private void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalheight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView forces a fresh row each time, and measure(0, 0) measures it
            // unconstrained, so every row's convert runs.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalheight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Dividers sit only between rows: three 100 px rows with a 2 px divider give 300 + 2 × 2 =
        // 304 px.
        layoutParams.height = totalheight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }
}
