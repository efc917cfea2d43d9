/*
 * Collects an online visa order: it shows visa details passed as intent extras, fetches the user's
 * contact person from the server, keeps one editable name row per applicant, and submits
 * everything in one GET request. namelist is the shared state: the row watchers write names into
 * it by position, the +/- buttons grow or shrink it in step with setNum, and nextActivity reads it
 * to build the comma-joined name list. Contact fields come from the server JSON on first load and
 * from SharedPreferences after a child screen returns. A successful submit opens the upload screen
 * with the order id returned by the server.
 */
package com.nornenex.zyhome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.UserInfoParam;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nornenex.zyhome.utils.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VisaOnlineActivity extends Activity {

	private Context context;
	
	private ListView listView;
	private QuickAdapter<String> adapter;
	private ImageView visa_add_btn;
	private ImageView visa_min_btn;
	private TextView visa_num_text;
	
	private PayTools ptools;
	
	/**
	 * One entry per applicant row. Its size is kept equal to setNum, and each entry is overwritten
	 * by the text watcher of the row at that index.
	 */
	private List<String> namelist = new ArrayList<String>();
	
	private int editIndex = 0;
	
	/**
	 * Holds the text1..text3 extras; a text3 value of "false" hides the third row.
	 */
	private String[] str_visa = new String[3];
	
	/**
	 * Becomes true once a contact person is known; nextActivity refuses to submit while it is
	 * false.
	 */
	private boolean setPeopleOn = false;
	/**
	 * Number of applicants, kept between 1 and 99; it starts at 1 to match the single empty name
	 * added in initView.
	 */
	private int setNum = 1;
	
	private String addName;	//联系人信息
	private String addMobile;
	private String addWechat;
	
	private String visa_name = "";
	
	/**
	 * One listener serves all six clickable controls. Each view must carry a numeric string tag,
	 * set in initView, which picks the action; a view without a tag would fail at getTag().
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String index = v.getTag().toString();
			int tag = Integer.parseInt(index);
			
			Intent intent = new Intent();
			
			switch(tag)
			{
			case 0: //进入签证信息
				intent.setClass(context, VisaSetInfoActivity.class);
				startActivity(intent);
				break;
			case 1://新建联系人
				intent.setClass(context, VisaSetPeopleActivity.class);
				// Request codes 100 and 101 are matched in onActivityResult to refresh the contact
				// section.
				startActivityForResult(intent,100);
				break;
			case 2://选择联系人
				intent.setClass(context, VisaPeopleListActivity.class);
				startActivityForResult(intent,101);
				break;
			case 3:	//签证减少人数
				minVisaPeople();
				break;
			case 4:	//签证添加人数
				addVisaPeople();
				break;
			case 5: //提交数据 进入下一页面
				nextActivity();
				break;
			}
		}
	};
	
	private String visaid;
	private String visa_linkman;
	private String visa_order = "";
	
	RelativeLayout rlSetPeople,rlPeople;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visa_online);
		StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);

		context = this;
		ptools = new PayTools(this);
		
		// The request starts before initView, but onPostExecute runs on the main thread only after
		// onCreate returns, so the layouts it touches are assigned by then.
		initData();
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode == " + requestCode + "  resultCode == " + resultCode);
		// Only RESULT_OK is handled; the returned intent must then carry extras with a "message"
		// string, or the calls below fail.
		if(resultCode == RESULT_OK)
		{
			Bundle bundle = null;
			String message = "";
			bundle = data.getExtras();
			message = bundle.getString("message");
			switch(requestCode){  
			case 100:   //新建联系人返回
				if(message.equals("success"))
				{
					// With false, the contact is read back from SharedPreferences rather than
					// fetched from the server again.
					setPeopleInfo(false);
					//设置过联系人,自动获取刚才设置的联系人信息
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("添加联系人成功")
					.setPositiveButton("确定", null)
					.show();
				}
				break;
			case 101:
				// Returning from the picker refreshes the contact whatever the message says.
				setPeopleInfo(false);
				break;
			}  
		}
	}
	
	public void initData()
	{
		String url;
		
		VisaLinkman vlk = new VisaLinkman();
		url = "http://203.0.113.10:8009/China_Vietnam_home/Linkman";
		vlk.execute(url);
	}

	
	public void initView()
	{
		View v = findViewById(R.id.visa_online_title);
		TextView textHead = (TextView) v.findViewById(R.id.textHeadTitle);
		textHead.setText("在线签证");
		
		TextView text1 = (TextView) findViewById(R.id.visa_text1);
		TextView text2 = (TextView) findViewById(R.id.visa_text2);
		TextView text3 = (TextView) findViewById(R.id.visa_text3);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		// Without extras, the text rows keep their layout text and visaid stays null; encodeParam
		// then sends it as the string "null".
		if(bundle != null)
		{
			str_visa[0] = bundle.getString("text1");
			str_visa[1] = bundle.getString("text2");
			str_visa[2] = bundle.getString("text3");
			visaid = bundle.getString("visaid");
			
			text1.setText(str_visa[0]);
			text2.setText(str_visa[1]);
			// When extras are present, text3 must be non-null, or equals throws.
			if(str_visa[2].equals("false"))
			{
				text3.setVisibility(View.GONE);
			}
			else
			{
				text3.setText(str_visa[2]);
			}
			
		}
		
		//View显示设置
		rlSetPeople = (RelativeLayout) findViewById(R.id.visa_rl_setpeople);
		rlPeople = (RelativeLayout) findViewById(R.id.visa_rl_people);
		//可点击控件
		TextView text6 = (TextView) findViewById(R.id.visa_text6);
		TextView visa_setpeople2 = (TextView) findViewById(R.id.visa_setpeople2);
		TextView visa_people2 = (TextView) findViewById(R.id.visa_people2);
		
		visa_min_btn = (ImageView) findViewById(R.id.visa_min_btn);
		visa_add_btn = (ImageView) findViewById(R.id.visa_add_btn);
		
		Button visa_online_button = (Button) findViewById(R.id.visa_online_button);
		
		visa_num_text = (TextView) findViewById(R.id.visa_num_text);
		
		//添加Tag,用于区分
		text6.setTag("0");
		visa_setpeople2.setTag("1");
		visa_people2.setTag("2");
		visa_min_btn.setTag("3");
		visa_add_btn.setTag("4");
		visa_online_button.setTag("5");
		//添加点击事件
		text6.setOnClickListener(onClick);
		visa_setpeople2.setOnClickListener(onClick);
		visa_people2.setOnClickListener(onClick);
		visa_min_btn.setOnClickListener(onClick);
		visa_add_btn.setOnClickListener(onClick);
		visa_online_button.setOnClickListener(onClick);
		
		//ListView
		listView = (ListView) findViewById(R.id.visa_listview);
		listView.setDrawingCacheEnabled(true);
		
		adapter = new QuickAdapter<String>(context, R.layout.visa_online_listview_item) {
			
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				final EditText editText = (EditText) helper.getView(R.id.item_edit);
				// The row position is stored on the view, and the watcher reads the tag at each
				// change, so it writes to whatever index the view was last given.
				editText.setTag( helper.getPosition());//设置数据列表对应的位置，进行数据校验处理
				editText.addTextChangedListener(new TextWatcher() {
					
					String name = "", index;
					
					@Override
					public void onTextChanged(CharSequence charSequence, int start, int before,
							int count) {
						name = editText.getText().toString();
						index = editText.getTag().toString();
						editIndex = Integer.parseInt(index);
						System.out.println("editIndex == " + editIndex);
						// set requires editIndex < namelist.size(); this holds because the adapter
						// is always filled from namelist.
						namelist.set(editIndex, name);
					}
					
					@Override
					public void beforeTextChanged(CharSequence charSequence, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable editable) {

					}
				});
			}
		};
		
		listView.setAdapter(adapter);
		// One empty name matches the starting setNum of 1; addAll copies the names into the
		// adapter's own list.
		namelist.add("");
		adapter.addAll(namelist);
	}
	
	//设置联系人信息
	public void setPeopleInfo(boolean first)
	{
		// With first true, the contact comes from the first object of the server's JSON array, and
		// an empty array leaves the "set contact" layout showing. With false, it is read from
		// SharedPreferences under the setPeopleOn/addName/addMobile/addWechat keys.
		TextView visa_people3_2 = (TextView) findViewById(R.id.visa_people3_2);
		TextView visa_people4_2 = (TextView) findViewById(R.id.visa_people4_2);
		TextView visa_people5_2 = (TextView) findViewById(R.id.visa_people5_2);
		
		if(first)
		{
			// visa_linkman must be JSON array text; any other response makes fastjson throw here.
			JSONArray jsa = JSON.parseArray(visa_linkman); 
			if(jsa.size() > 0)
			{
				JSONObject json = jsa.getJSONObject(0);
				setPeopleOn = true;
				rlSetPeople.setVisibility(View.GONE);
				rlPeople.setVisibility(View.VISIBLE);
				
				addName = json.getString("name");
				addMobile = json.getString("mobile");
				addWechat = json.getString("wechat");
				
				visa_people3_2.setText(addName);
				visa_people4_2.setText(addMobile);
				visa_people5_2.setText(addWechat);
			}
		}
		else
		{
			SharedPreferences sp = SharedPreferences.getInstance();
			
			// The default of false leaves the contact section as it is and keeps submission
			// blocked.
			setPeopleOn = sp.getBoolean("setPeopleOn", false);
			if(setPeopleOn)
			{
				rlSetPeople.setVisibility(View.GONE);
				rlPeople.setVisibility(View.VISIBLE);
				
				addName = sp.getString("addName", "");
				addMobile = sp.getString("addMobile", "");
				addWechat = sp.getString("addWechat", "");
				
				visa_people3_2.setText(addName);
				visa_people4_2.setText(addMobile);
				visa_people5_2.setText(addWechat);
			}
		}
	}
	
	//动态设置listview高度
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the measured height of every row plus one divider between each pair of rows. For
		// example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304. measure(0,0) uses
		// UNSPECIFIED mode, so each row reports its natural height.
		if (listView == null)
			return;
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/****************************************** 增加删除办签人 *********************************************/
	public void minVisaPeople(){
		// At the lower bound the count goes back to 1 and nothing else changes. For example, going
		// from 2 to 1 grays the minus icon and drops the last name row.
		setNum--;
		if(setNum < 1){
			setNum = 1;
		}else {
			if(setNum == 1){
				visa_min_btn.setImageResource(R.drawable.min_gray);
			}else {
				visa_min_btn.setImageResource(R.drawable.min_blue);
			}
			visa_add_btn.setImageResource(R.drawable.add_blue);
			visa_num_text.setText(setNum+"");
			
			// Removes only the last row's name, so names typed in earlier rows are kept and the
			// list size stays equal to setNum.
			namelist.remove(namelist.size()-1);
			// The adapter is rebuilt from namelist so the row count follows it.
			adapter.clear();
			adapter.addAll(namelist);
			//动态计算listview高度
			setListViewHeightBasedOnChildren(listView);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void addVisaPeople(){
		// Mirrors minVisaPeople at the upper bound: 98 to 99 grays the plus icon, and a press at
		// 99 resets the count to 99 with no other change.
		setNum++;
		if(setNum > 99){
			setNum = 99;
		}else{
			if(setNum == 99){
				visa_add_btn.setImageResource(R.drawable.add_gray);
			}else {
				visa_add_btn.setImageResource(R.drawable.add_blue);
			}
			visa_min_btn.setImageResource(R.drawable.min_blue);
			visa_num_text.setText(setNum+"");	
			
			namelist.add("");
			adapter.clear();
			adapter.addAll(namelist);
			//动态计算listview高度
			setListViewHeightBasedOnChildren(listView);
			adapter.notifyDataSetChanged();
		}
	}
	/****************************************** 下一步，提交订单 *********************************************/
	public void nextActivity(){
		if(setPeopleOn)
		{
			String name;
			boolean nextOn = true;
			// Reset on each press so a repeated submit does not append the names twice.
			visa_name = "";
			
			for(int i=0; i<namelist.size(); i++)
			{
				name = namelist.get(i);
				System.out.println("name == " + name);
				// Any empty row blocks submission; the loop still runs to the end while building
				// visa_name. For example, "A","B" gives "A,B,".
				if(name.equals(""))
				{
					nextOn = false;
				}
				else
				{
					visa_name += name + ",";
				}
			}
			
			if (nextOn) {
				//去除最后一个逗号
				visa_name = visa_name.substring(0,visa_name.length()-1);
				System.out.println(visa_name);
				
				String url;
				
				VisaUpload vu = new VisaUpload();
				url = "http://203.0.113.10:8009/China_Vietnam_home/Confirm_order";
				vu.execute(url);
			}
			else
			{
				Toast.makeText(context, "请填写办签人姓名", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, "请填写联系人资料", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*************************************异步请求*********************************/
	
	private static String encodeParam(Object value)
	{
		try {
			// String.valueOf turns null into "null". UTF-8 is always supported, so the checked
			// exception is only rethrown unchecked.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	class VisaUpload extends AsyncTask<String, Object, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String message = "";
			
			// The query string begins with '?' and is passed apart from the url. type is fixed at
			// 1, and setNum is numeric so it is not encoded.
			String info = "?userid=" + encodeParam(UserInfoParam.getUserid()) + "&type=1&visaid=" + encodeParam(visaid) + 
						"&linkman_name=" + encodeParam(addName) + "&linkman_mobile=" + encodeParam(addMobile) + "&linkman_wechat=" + encodeParam(addWechat) +
						"&visa_number=" + setNum + "&visa_name=" + encodeParam(visa_name);
			
			message = ptools.sendMessageToServerByGet(url, info);
			
			// "err" is the failure marker from ptools. On a JSON parse error, message keeps the
			// raw response, which onPostExecute treats as a failure unless it is exactly
			// "success".
			if(!message.equals("err"))
			{
				try {
					org.json.JSONObject js = new org.json.JSONObject(message);
					// visa_order is written on the background thread and read in onPostExecute on
					// the main thread, after this method returns.
					visa_order = js.getString("visa_orderid");
					message = js.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				System.out.println("访问服务器失败");
			}
			
			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("success"))
			{
				Intent intent = new Intent();
				intent.setClass(context, VisaUploadPeopleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("visa_order", visa_order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(context, "提交联系人失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class VisaLinkman extends AsyncTask<String, Object, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String message = "";
			
			// Only the user id is sent; the response is kept as raw text for setPeopleInfo to
			// parse.
			String info = "?userid=" + encodeParam(UserInfoParam.getUserid());
			
			message = ptools.sendMessageToServerByGet(url, info);

			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any reply other than "err" is taken as contact JSON and parsed in
			// setPeopleInfo(true).
			if(result.equals("err"))
			{
				Toast.makeText(context, "获取联系人失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			else
			{
				visa_linkman = result;
				setPeopleInfo(true);
			}
		}
	}

}
