/*
 * Shows the current user's visa order records in a list and opens a detail screen for a tapped
 * order. onCreate builds the views and adapter, then starts DownloadTask, which fetches the record
 * array for the user id off the UI thread, parses each element with getVisaParam, then refills the
 * adapter and replaces vplist on the UI thread. Each row's button stores its position; a click
 * copies that order's id, entry and type into fields and starts DownloadVisaRecordDetails, which
 * fetches the details and launches VisaOrderInfoActivity. Row clicks and both tasks share vplist
 * and those fields.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class VisaOrderInfoListActivity extends Activity{

	private ListView listView;
	private QuickAdapter<VisaParam> adapter;

	/**
	 * Indexed by row position in the click handler, so it must hold the same items in the same
	 * order as the adapter; onPostExecute assigns the very list it passed to addAll.
	 */
	private List<VisaParam> vplist = new ArrayList<VisaParam>();

	/**
	 * Set by a row click just before the detail task starts; that task reads visa_order in the
	 * background and all three in onPostExecute, so a second click before it finishes changes what
	 * the first one sends.
	 */
	private String visa_order;
	private String visa_enter;
	private String visa_type;

	public Context context;
	public PayTools ptools;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_visa_orderinfo_list);
		StatusBarCompat.setStatusBarColor(this,Color.rgb(86,154,251),true);

		// initView must run first, because the download task's onPostExecute uses adapter and
		// doInBackground uses ptools.
		this.initView();
		this.loadData();
	}

	public void initView(){
		this.context=this;
		this.ptools=PayTools.getInstance(this.context);

		// The title view is looked up inside the included header layout, not the activity root.
		TextView tvt=(TextView)findViewById(R.id.visa_orderlist_title).findViewById(R.id.textHeadTitle);
		tvt.setText("签证记录");

		this.listView=(ListView)this.findViewById(R.id.visa_orderinfo_listview);
		this.listView.setDrawingCacheEnabled(true);
		this.adapter=new QuickAdapter<VisaParam>(this.context,R.layout.visa_orderinfo_listview_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, VisaParam item) {
				setListViewItem(helper,item);
			}
		};
		this.listView.setAdapter(this.adapter);
	}

	public void loadData(){

		DownloadTask dlt=new DownloadTask();
		dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Visa_order_record");
	}

	public void setListViewItem(BaseAdapterHelper helper, VisaParam item) {
		//第一行
		String text1=item.getEnter();
		// Type "1" gives tourist, "3" gives work, and any other value gives business; e.g. enter
		// "X" with type "3" yields "X工作签证".
		if (item.getVisa_type().equals("1")){
			text1+="旅游签证";
		}else if (item.getVisa_type().equals("3")){
			text1+="工作签证";
		}else{
			text1+="商务签证";
		}
		helper.setText(R.id.item_text1_1,text1);

		View itembtn=helper.getView(R.id.item_rbtn);
		// The position is read back in onClick and parsed to index vplist, which is why vplist
		// must match the adapter's order.
		itembtn.setTag(helper.getPosition());
		itembtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String tag=view.getTag().toString();
				int id=Integer.parseInt(tag);
				VisaParam vp=vplist.get(id);

				visa_order=vp.getVisa_orderid();
				visa_enter=vp.getEnter();
				visa_type=vp.getVisa_type();

				DownloadVisaRecordDetails dvrd=new DownloadVisaRecordDetails();
				dvrd.execute("http://203.0.113.10:8009/China_Vietnam_home/Visa_order_recorddetails");

			}
		});
		String visa_order_str="订单号："+item.getVisa_orderid();
		helper.setText(R.id.item_text2_1,visa_order_str);

		String visa_RMB="金额：¥"+item.getActual_amount();
		helper.setText(R.id.item_text2_2,visa_RMB);

		String visa_num="人数："+item.getVisa_number();
		helper.setText(R.id.item_text3_1,visa_num);

		helper.setText(R.id.item_text3_2,item.getVisa_date());

		String sign_text="";
		// Only sign_for 1 counts as courier delivery and shows a logistics state; any other number
		// means self pickup and the state shows "无".
		if (Integer.parseInt(item.getSign_for())==1){
			sign_text="方式：快递";

			int logistics_state=item.getLogistics_state();
			TextView text4_3=(TextView)helper.getView(R.id.item_text4_3);
			String text4_3_str="";
			// States 0 to 3 set both label and colour; any other value leaves the label empty and
			// keeps whatever colour the view already had.
			switch (logistics_state){
				case 0:
					text4_3.setTextColor(getResources().getColor(R.color.text_color_999));
					text4_3_str="未发货";
					break;
				case 1:
					text4_3.setTextColor(getResources().getColor(R.color.short_orange));
					text4_3_str="运送中";
					break;
				case 2:
					text4_3.setTextColor(getResources().getColor(R.color.short_orange));
					text4_3_str="派送中";
					break;
				case 3:
					text4_3.setTextColor(getResources().getColor(R.color.visa_textcolor_order));
					text4_3_str="已签收";
					break;
			}
			text4_3.setText(text4_3_str);
		}else{
			sign_text="方式：自取";
			helper.setText(R.id.item_text4_3,"无");
		}
		helper.setText(R.id.item_text4_1,sign_text);

	}

	/**
	 * Returns null for null or empty input, or when any of the ten fields is missing or has the
	 * wrong JSON type; the download task then skips that element.
	 */
	public VisaParam getVisaParam(String str){
		VisaParam vp=null;
		if (str!=null&&str.length()!=0){
			vp=new VisaParam();
			try {
				JSONObject js=new JSONObject(str);
				vp.setUserid(js.getInt("userid"));
				vp.setVisaid(js.getString("visaid"));
				vp.setEnter(js.getString("enter"));
				vp.setVisa_type(js.getString("visa_type"));
				vp.setVisa_orderid(js.getString("visa_orderid"));
				vp.setVisa_date(js.getString("visa_date"));
				vp.setVisa_number(js.getInt("visa_number"));
				vp.setActual_amount(js.getInt("actual_amount"));
				vp.setSign_for(js.getString("sign_for"));
				vp.setLogistics_state(js.getInt("logistics_state"));

			} catch (JSONException e) {
				e.printStackTrace();
				vp=null;
			}
		}
		return vp;
	}


	class DownloadTask extends AsyncTask<String,Object,List<VisaParam>> {


		@Override
		protected List<VisaParam> doInBackground(String... strings) {

			List<VisaParam> list=new ArrayList<VisaParam>();
			// A reply of "err" marks failure; the list is then returned empty, so onPostExecute
			// clears the rows.
			String str=ptools.sendMessageToServerByGet(strings[0],"?userid="+UserInfoParam.getUserid());
			if(!str.equals("err")){
				JSONArray jsa=JSONArray.parseArray(str);
				for (int i = 0; i <jsa.size() ; i++) {
					VisaParam vp=getVisaParam(jsa.getString(i));
					if (vp!=null){
						list.add(vp);
					}
				}
			} else{
				System.out.println("获取签证记录失败，请稍后再试");
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<VisaParam> list) {

			// Clearing first makes a reload replace the rows instead of appending to them.
			if (adapter.getCount()>0){
				adapter.clear();
			}
			adapter.addAll(list);

			vplist=list;
		}
	}

	class DownloadVisaRecordDetails extends AsyncTask<String,Object,String>{
		@Override
		protected String doInBackground(String... strings) {
			String str=ptools.sendMessageToServerByGet(strings[0],
					"?userid="+UserInfoParam.getUserid()+"&visa_orderid="+visa_order);
			if (!str.equals("err")){
				JSONArray jsa=JSONArray.parseArray(str);
				// Only the first element of the detail array is kept and passed on as a JSON
				// string.
				str=jsa.getString(0);
			}else{
				System.out.println("获取签证记录失败，请稍后再试");
				str="err";
			}
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			System.out.println(str);
			if (str.equals("err")){
				Toast.makeText(context,"获取信息失败，请稍后再试",Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent();
				intent.setClass(context,VisaOrderInfoActivity.class);
				Bundle bundle=new Bundle();
				// The detail screen gets the raw JSON plus the entry, type and order id captured
				// at click time.
				bundle.putInt("class",2);
				bundle.putString("json",str);
				bundle.putString("enter",visa_enter);
				bundle.putString("visa_type",visa_type);
				bundle.putString("visa_order",visa_order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}
