/*
 * Shows one shop's details. onCreate reads the "type" and "shopid" extras, sets the title, builds
 * the picture-list adapter and starts a background GET. loadShopDetailTask parses the JSON reply
 * off the main thread and downloads the header bitmap into the show_pic field. Its onPostExecute
 * fills the header views and feeds the picture rows to the adapter. setListParams then sets the
 * ListView's height from its measured rows, because the list sits inside a ScrollView. initView
 * must run before the task finishes, since onPostExecute adds to the adapter that initView
 * creates.
 */
package com.nornenex.zyhome.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.ShiSuWanParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nornenex.zyhome.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailsActivity extends BaseFragmentActivity {

    /**
     * Titles are indexed by the "type" extra minus one, so the extra is expected to be 1, 2 or 3.
     */
    private String[] name = new String[]{"餐厅信息", "旅店信息", "景点信息"};
    private ScrollView shopscrollview;
    private ListView shoplistpic;
    private QuickAdapter<Map<String,String>> adapter;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private Bitmap show_pic;
    private PayTools ptools;
    private int typeid = 0;
    private int shopid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
        typeid = getIntent().getIntExtra("type", 0);
        shopid = getIntent().getIntExtra("shopid", 0);
        View titlebar = findViewById(R.id.titlebar);
        TextView textHeadTitle = (TextView) titlebar.findViewById(R.id.textHeadTitle);
        // Type 1 picks the first title and type 3 the last.
        textHeadTitle.setText(name[typeid - 1]);
        ImageView title_btn = (ImageView) titlebar.findViewById(R.id.title_btn);
        title_btn.setVisibility(View.GONE);
        ptools = new PayTools(this);
        shopscrollview = (ScrollView) findViewById(R.id.shop_scrollview);
        initView();
        lodaData();
    }

    public void initView() {
        shoplistpic = (ListView) shopscrollview.findViewById(R.id.shop_piclist);
        shoplistpic.setDrawingCacheEnabled(true);
        adapter = new QuickAdapter<Map<String,String>>(this,R.layout.shop_detail_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,String> map) {
                // Each row map holds the two keys put by the task: "picture" is loaded as an image
                // URL and "picture_details" is set as caption text. Any other key is ignored.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    System.out.println("key = "+key+" value = "+value);
                    if (key.equals("picture")){
                        helper.setImageUrl(R.id.sdi_show_pic,value);
                    }else if (key.equals("picture_details")){
                        helper.setText(R.id.sdi_detail,value);
                    }
                }
            }
        };
        shoplistpic.setAdapter(adapter);

    }

    public void lodaData() {
        loadShopDetailTask lsdt = new loadShopDetailTask();
        lsdt.execute("http://203.0.113.10:8009/China_Vietnam_home/Shop");
    }


    class loadShopDetailTask extends AsyncTask<String, Object, ShiSuWanParam> {
        @Override
        protected ShiSuWanParam doInBackground(String... strings) {
            ShiSuWanParam sswp = new ShiSuWanParam();
            // Parameters are appended as a query string; for example, type 2 and shopid 15 give
            // "?type=2&shopid=15".
            String data = "?type=" + typeid + "&shopid=" + shopid;
            String str = ptools.sendMessageToServerByGet(strings[0], data);
            // An "err" reply marks a failed request, and in that case the model is returned
            // without any fields set.
            if (!str.equals("err")) {
                try {
                    JSONObject js = new JSONObject(str);
                    sswp.setShopId(js.getInt("shopid"));
                    sswp.setPic_show(js.getString("pic_show"));
                    // The bitmap download runs here, on the background thread, so onPostExecute
                    // only assigns the finished bitmap.
                    show_pic = BitmapUtil.getHttpBitmap(js.getString("pic_show"));
                    sswp.setShopname(js.getString("shopname"));
                    sswp.setAddress(js.getString("address"));
                    sswp.setMobile(js.getString("mobile"));
                    sswp.setDetails(js.getString("details"));
                    // The picture list arrives as a nested JSON string and is parsed with
                    // fastjson, while the outer object uses org.json, so both libraries'
                    // exceptions are caught below.
                    JSONArray jsa = JSONArray.parseArray(js.getString("Shop_picture_bean"));
                    List<Map<String,String>> piclist = new ArrayList<>();
                    for (int i = 0; i < jsa.size(); i++) {
                        JSONObject pic_js = new JSONObject(jsa.getString(i));
                        Map<String,String> map = new HashMap<>();
                        map.put("picture", pic_js.getString("picture"));
                        map.put("picture_details", pic_js.getString("picture_details"));
                        piclist.add(map);
                    }
                    // The list is stored only after every field and every picture has parsed, so
                    // onPostExecute uses its presence to tell success from failure.
                    sswp.setShop_picture_bean(piclist);
                } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }
            }
            return sswp;
        }

        @Override
        protected void onPostExecute(ShiSuWanParam sswp) {
            // This check covers both an "err" reply and any parse exception, since either one
            // skips the setter above.
            if (sswp.getShop_picture_bean() == null) {
                Toast.makeText(ShopDetailsActivity.this, "获取信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageView shop_show_pic = (ImageView) shopscrollview.findViewById(R.id.shop_show_pic);
            TextView shop_name = (TextView) shopscrollview.findViewById(R.id.shop_name);
            TextView shop_address = (TextView) shopscrollview.findViewById(R.id.shop_address);
            TextView shop_phone = (TextView) shopscrollview.findViewById(R.id.shop_phone);
            TextView shop_detail = (TextView) shopscrollview.findViewById(R.id.shop_detail);
            shop_show_pic.setImageBitmap(show_pic);
            shop_name.setText(sswp.getShopname());
            shop_address.setText(sswp.getAddress());
            shop_phone.setText(sswp.getMobile());
            shop_detail.setText(sswp.getDetails());
            adapter.addAll(sswp.getShop_picture_bean());
            // Called after addAll so the height is computed from the newly added rows.
            setListParams(shoplistpic);
        }
    }
    //设置listview的高度
    public void setListParams(ListView list) {
        //获取listview绑定的适配器
        ListAdapter listadapter = list.getAdapter();
        if(listadapter==null)
            return;
        //计算listview的总高度
        int all = listadapter.getCount()-1;
        // Adds a 6dp gap between rows: with 3 rows, all is 2, so 12dp converted to pixels starts
        // the sum.
        int allHeight = dpTodx(all*6);
        for (int i = 0; i < listadapter.getCount(); i++) {
            View item = listadapter.getView(i,null,list);
            // Zero measure specs are UNSPECIFIED, so each row reports its natural height.
            item.measure(0,0);
            allHeight += item.getMeasuredHeight();
        }
        //赋值
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // One divider height is added per gap between rows, using the same count all as the gaps
        // above.
        params.height = allHeight+(list.getDividerHeight()*all);
        list.setLayoutParams(params);
    }

    public int dpTodx(int val) {
        // Converts dp to pixels using the screen density; the int cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
    }
}
