/*
 * Shows the tourism visa list. onCreateView builds a ListView backed by a QuickAdapter and starts
 * a DownloadTask that GETs the visa endpoint with type=1. The background step turns the JSON array
 * into VisaParam rows through getVisaParam. onPostExecute, on the UI thread, stores the rows in
 * vpList and appends them to the adapter. A row click passes that row's VisaParam fields to
 * VisaOnlineActivity, and getTextSpannable styles each row's price.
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

public class VisaTourismFragment extends Fragment
{

	private View view;
	private ListView listView;
	private Context context;
	private QuickAdapter<VisaParam> adapter;

	private PayTools ptools;
	List<VisaParam> vpList = new ArrayList<VisaParam>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.visa_tourism_fragment, container,
				false);

		// context must be set before PayTools and initView, because both use it.
		context = this.getActivity();
		ptools = new PayTools(context);

		initView();
		loadData();
		return view;
	}

	public void initData()
	{

	}

	public int getVisaType()
	{
		// Sent as the type query value, so the request ends with ?type=1.
		return 1;
	}

	public void initView()
	{
		listView = (ListView) view.findViewById(R.id.tourism_listview);
		listView.setDrawingCacheEnabled(true);

		adapter = new QuickAdapter<VisaParam>(context,
				R.layout.visa_listview_item)
		{
			@Override
			protected void convert(BaseAdapterHelper helper, VisaParam vp)
			{
				helper.setText(R.id.visa_text1, vp.getEnter());
				helper.setText(R.id.visa_text2, vp.getStay_time());
				helper.setText(R.id.visa_text3, vp.getValid_time());
				helper.setText(R.id.visa_text5, vp.getEnter_type());
				
				TextView tview = (TextView)helper.getView(R.id.visa_text11);
				// Prices come from getVisaParam as "¥" + price + "/人", so they have at least the
				// three characters that getTextSpannable's ranges assume.
				tview.setText(getTextSpannable(vp.getPrice()));
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				System.out.println("visa _ 点击 == " + position);

				// vpList is empty until the download finishes, and the
				// adapter is empty then too.
				VisaParam vp = vpList.get(position);
				// vpList and the adapter are both filled from the same list in onPostExecute, so a
				// click position picks the VisaParam shown in that row.
				String text1 = vp.getEnter();
				String text2 = vp.getNormal_time();
				String text3 = vp.getUrgent_time();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// text1 is the destination with a travel-visa suffix. text2 and text3 are the
				// normal and urgent times, already formatted by getVisaParam.
				bundle.putString("text1", text1 + "旅行签证");
				bundle.putString("text2", text2);
				bundle.putString("text3", text3);
				bundle.putString("visaid", vp.getVisaid());

				intent.putExtras(bundle);
				intent.setClass(getActivity(),
						VisaOnlineActivity.class);
				startActivity(intent);
			}

		});
	}

	public void loadData()
	{
		DownloadTask dlt = new DownloadTask();
		// execute runs doInBackground off the UI thread, where this URL arrives as strings[0].
		dlt.execute(new String[] { 
									"http://203.0.113.10:8009/China_Vietnam_home/Get_visa"
				});
		System.out.println("go server");
	}

	/**
	 * Expects the "¥<price>/人" form. With "¥120/人", 0 to 4 ("¥120") is green, 1 to 4 ("120") is
	 * 18dp, and 4 to 6 ("/人") is grey; the ranges follow the price's length.
	 */
	public SpannableString getTextSpannable(String str)
	{
		SpannableString word = new SpannableString(str);
		// num is the index just past the price, before the trailing "/人".
		int num = str.length() - 2;
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(94,192,12));
		word.setSpan(fcs, 0, num, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// 第1~4个字符大小为18，true表示单位为dip
		AbsoluteSizeSpan as = new AbsoluteSizeSpan(18,true);
		// The span starts at 1 so the ¥ sign keeps its default size while the digits grow.
		word.setSpan(as, 1, num, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(153,153,153));
		// For the shortest input "¥/人" (empty price), num is 1, so green covers only ¥, the size
		// span is empty, and grey covers "/人".
		word.setSpan(fcs1, num, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return word;
	}
	
	/**
	 * Returns null for a null or empty object, and for an object with a missing key.
	 */
	public VisaParam getVisaParam(JSONObject js)
	{
		VisaParam vp = null;
		// An object with no keys is treated like null and yields null without any parsing.
		if (js != null && js.length()!=0)
		{
			vp = new VisaParam();
			try
			{
				vp.setVisaid(js.getString("visaid"));
				
				vp.setEnter(js.getString("enter"));
				// An enter_type of 1 gives the single-entry label; any other integer gives the
				// multiple-entry label.
				if (Integer.parseInt(js.getString("enter_type"))==1)
					vp.setEnter_type("单次入境");
				else
					vp.setEnter_type("多次入境");
				
				// stay_time feeds both texts: 30 gives 停留30天 and 30天有效.
				int stay_time = Integer.parseInt(js.getString("stay_time"));
				vp.setStay_time("停留" + stay_time + "天");
				vp.setValid_time(stay_time+"天有效");
				
				String price = js.getString("price");
				vp.setPrice("¥" + price + "/人");
				
				vp.setVisa_type(js.getString("visa_type"));
				
				String normal_time = js.getString("normal_time");
				vp.setNormal_time("正常："+normal_time+"天");
				
				String urgent_time = js.getString("urgent_time");
				vp.setUrgent_time("加急："+urgent_time+"天");
				
				vp.setAppoint_time(js.getString("appoint_time"));
				vp.setWhether_express(js.getString("whether_express"));
			} catch (JSONException e)
			{
				e.printStackTrace();
				// A missing key discards the whole object, so a partly filled VisaParam never
				// reaches the list.
				vp = null;
			}
		}
		return vp;
	}
	
	class DownloadTask extends AsyncTask<String, Object, List<VisaParam>>
	{

		@Override
		protected List<VisaParam> doInBackground(String... strings)
		{

			List<VisaParam> list = new ArrayList<VisaParam>();
			// A reply equal to the literal err skips parsing, and an empty list is returned.
			String str = ptools.sendMessageToServerByGet(strings[0],"?type=" + getVisaType());
			if (!str.equals("err"))
			{
				JSONArray jsa;
				try
				{
					jsa = JSONArray.parseArray(str);
					for (int i = 0; i < jsa.size(); i++)
					{
						// Each element is read back as a string and parsed again with org.json, so
						// getVisaParam receives the JSONObject type it expects.
						JSONObject js = new JSONObject(jsa.getString(i));
						VisaParam vp = getVisaParam(js);
						
						if (vp != null)
							list.add(vp);
					}
				} catch (JSONException | com.alibaba.fastjson.JSONException e)
				{
					// On a parse failure, the rows parsed before it are kept and the partial list
					// is still returned.
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<VisaParam> list)
		{
			// This runs on the UI thread, which is where the adapter may be changed.
			vpList = list;
			adapter.addAll(list);
		}

	}
}
