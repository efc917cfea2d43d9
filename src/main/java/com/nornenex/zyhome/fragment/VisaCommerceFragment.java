/*
 * Fetches the visa offers from the server on a background task, maps each JSON object to a
 * VisaParam, and splits them by is_self into two lists, each shown in its own ListView with a
 * formatted price. vpList1 and vpList2 mirror the contents of adapter1 and adapter2 in the same
 * order, so a tapped position can be looked up directly. Tapping a row opens VisaOnlineActivity
 * with that offer's labels and visaid. initView must run before loadData, because the task's
 * result is added to the adapters that initView creates.
 */
package com.nornenex.zyhome.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.VisaOnlineActivity;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.VisaParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商务签证Fragment
 */
public class VisaCommerceFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView looks up both list views through it.
     */
    private View view;
    private Context context;
    /**
     * Shared with DownloadTask, which uses it for the GET request off the UI thread.
     */
    private PayTools ptools;

    /**
     * Each adapter is paired with the same-numbered list: entries are always added to both
     * together in onPostExecute, which keeps a click position valid as an index into the list.
     */
    private QuickAdapter<VisaParam> adapter1, adapter2;
    private ListView listView1, listView2;
    private List<VisaParam> vpList1 = new ArrayList<VisaParam>();
    private List<VisaParam> vpList2 = new ArrayList<VisaParam>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.visa_commerce_fragment, container, false);

        context = getActivity();
        ptools = new PayTools(context);

        // the new adapters start empty, so the lists that mirror them do too
        vpList1.clear();
        vpList2.clear();
        // Order matters: loadData's result is added to adapter1 and adapter2, which exist only
        // after initView.
        initView();
        loadData();

        return view;
    }

    public void initView(){

        //listView1
        listView1 = (ListView) view.findViewById(R.id.commerce_listview1);
        listView1.setDrawingCacheEnabled(true);
        adapter1 = new QuickAdapter<VisaParam>(context, R.layout.visa_listview_item) {

            @Override
            protected void convert(BaseAdapterHelper helper, VisaParam vp) {
                helper.setText(R.id.visa_text1,vp.getEnter());
                helper.setText(R.id.visa_text2,vp.getStay_time());
                helper.setText(R.id.visa_text3,vp.getValid_time());
                helper.setText(R.id.visa_text5,vp.getEnter_type());
                helper.setText(R.id.visa_text7,vp.getNormal_time());
                ((TextView) helper.getView(R.id.visa_text8)).setVisibility(View.GONE);

                TextView tview = (TextView) helper.getView(R.id.visa_text11);
                tview.setText(getTextSpannable(vp.getPrice()));
            }

        };
        listView1.setAdapter(adapter1);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                System.out.println("visa _ 点击");
                // The position indexes vpList1 because it holds the same entries, in the same
                // order, as adapter1.
                VisaParam vp = vpList1.get(position);

                String text1 = vp.getEnter();
                String text2 = vp.getNormal_time();
                String text3 = vp.getUrgent_time();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The entry label gets the visa suffix appended, for example an enter value "X"
                // becomes "X旅行签证"; text2 already carries the "正常：…天" form built in getVisaParam.
                bundle.putString("text1",text1 + "旅行签证");
                bundle.putString("text2",text2);
                bundle.putString("text3", "false");
                bundle.putString("visaid",vp.getVisaid());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), VisaOnlineActivity.class);

                startActivity(intent);
            }
        });

        //listView2
        listView2 = (ListView) view.findViewById(R.id.commerce_listview2);
        listView2.setDrawingCacheEnabled(true);
        adapter2 = new QuickAdapter<VisaParam>(context, R.layout.visa_listview_item) {

            @Override
            protected void convert(BaseAdapterHelper helper, VisaParam vp) {
                helper.setText(R.id.visa_text1,vp.getEnter());
                helper.setText(R.id.visa_text2,vp.getStay_time());
                helper.setText(R.id.visa_text3,vp.getValid_time());
                helper.setText(R.id.visa_text5,vp.getEnter_type());
                helper.setText(R.id.visa_text7,vp.getNormal_time());

                TextView tview = (TextView) helper.getView(R.id.visa_text11);
                tview.setText(getTextSpannable(vp.getPrice()));
            }

        };
        listView2.setAdapter(adapter2);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                System.out.println("visa _ 点击");
                // Same lookup as the first list, against vpList2, which mirrors adapter2.
                VisaParam vp = vpList2.get(position);

                String text1 = vp.getEnter();
                String text2 = vp.getNormal_time();
                String text3 = vp.getUrgent_time();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("text1",text1 + "旅行签证");
                bundle.putString("text2",text2);
                // Unlike the first list, this passes the "加急：…天" label built in getVisaParam as
                // text3.
                bundle.putString("text3",text3);
                bundle.putString("visaid",vp.getVisaid());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), VisaOnlineActivity.class);

                startActivity(intent);
            }
        });
    }

    public void loadData(){

        DownloadTask dlt = new DownloadTask();
        // The task runs asynchronously, so the print below happens before any result arrives.
        dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Get_visa");

        System.out.println("go server");

    }

    /**
     * Builds "¥" + price + "/人" with three spans; num is the index just past the price. For
     * example, "350" gives "¥350/人" with num 4: green over "¥350" (0–4), 18dip over "350" (1–4),
     * grey over "/人" (4–7).
     */
    public SpannableString getTextSpannable(String str){

        String text = "¥" + str + "/人";
        int num = str.length() + 1;
        SpannableString word = new SpannableString(text);

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(94, 192, 12));
        word.setSpan(fcs, 0, num, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        AbsoluteSizeSpan as = new AbsoluteSizeSpan(18, true);
        // Starting at 1 leaves the "¥" at its normal size, so only the digits are enlarged.
        word.setSpan(as, 1, num, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(153, 153, 153));
        word.setSpan(fcs1, num, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return word;
    }

    /**
     * Maps one server object to a VisaParam. Returns null for a null or empty object, or one with
     * a missing key, which the caller skips.
     */
    public VisaParam getVisaParam(JSONObject js){

        VisaParam vp = null;
        if(js != null && js.length() != 0){

            vp = new VisaParam();
            try {

                vp.setVisaid(js.getString("visaid"));
                vp.setEnter(js.getString("enter"));
                // Only the value "1" maps to single entry; every other number maps to multiple
                // entry.
                if(Integer.parseInt(js.getString("enter_type")) == 1) {
                    vp.setEnter_type("单次入境");
                }else{
                    vp.setEnter_type("多次入境");
                }
                // Both labels come from the same stay_time value, for example "30" gives "停留30天"
                // and "30天有效".
                int stay_time = Integer.parseInt(js.getString("stay_time"));
                vp.setStay_time("停留" + stay_time + "天");
                vp.setValid_time(stay_time + "天有效");
                vp.setPrice(js.getString("price"));
                vp.setVisa_type(js.getString("visa_type"));
                vp.setIs_self(js.getString("is_self"));
                String normal_time = js.getString("normal_time");
                vp.setNormal_time("正常：" + normal_time + "天");
                String urgent_time = js.getString("urgent_time");
                vp.setUrgent_time("加急：" + urgent_time + "天");
                vp.setAppoint_time(js.getString("appoint_time"));
                vp.setWhether_express(js.getString("whether_express"));

            } catch (JSONException e) {
                // A missing key gives null too, so the caller skips the object.
                e.printStackTrace();
                vp = null;
            }
        }

        return vp;
    }

    /**
     * Fetches the offer list in the background and hands the parsed entries to the UI thread,
     * which sorts them into the two lists.
     */
    class DownloadTask extends AsyncTask<String, Object, List<VisaParam>> {

        @Override
        protected List<VisaParam> doInBackground(String... strings) {

            List<VisaParam> list = new ArrayList<VisaParam>();
            // "err" is the failure marker this code checks for; on failure the list stays empty
            // and neither view gains rows.
            String str = ptools.sendMessageToServerByGet(strings[0], "?type=2");

            if(!str.equals("err")){

                try {

                    JSONArray jsa = JSONArray.parseArray(str);
                    for (int i = 0; i < jsa.size(); i++) {

                        // fastjson splits the array, and each element is re-parsed as an org.json
                        // object because getVisaParam takes that type.
                        JSONObject js = new JSONObject(jsa.getString(i));

                        VisaParam vp = getVisaParam(js);
                        if (vp != null) {
                            list.add(vp);
                        }
                    }

                } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                    // A parse error ends the loop, but entries added before it are still returned.
                    e.printStackTrace();
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<VisaParam> list) {

            for(int i = 0; i < list.size(); i++) {

                VisaParam vp = list.get(i);
                // is_self "1" goes to the first list, and any other number goes to the second.
                if (Integer.parseInt(vp.getIs_self()) == 1) {
                    adapter1.add(vp);
                    vpList1.add(vp);
                } else {
                    adapter2.add(vp);
                    vpList2.add(vp);
                }
            }
        }
    }

}
