/*
 * Lists type-3 shops from the shop endpoint in a pull-to-refresh list, shows their images through
 * Picasso and opens ShopDetailsActivity on a row click. onActivityCreated sets context and
 * PayTools, resets the paging state, wires the list and starts the first load. Pull-to-refresh
 * resets the state and reloads, and reaching the last item asks loadData for more. Picasso work
 * tagged with the activity context is paused, resumed and cancelled with the fragment's lifecycle
 * and with list flinging.
 */
package com.nornenex.zyhome.fragment;

import android.content.Intent;
import com.nornenex.zyhome.activity.ShopDetailsActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.http.PayTools;
import com.nornenex.zyhome.model.ShiSuWanParam;
import com.nornenex.zyhome.ui.pulltorefresh.PullToRefreshBase;
import com.nornenex.zyhome.ui.pulltorefresh.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop list with pull-to-refresh and load-more. nop, isLoadAll and a running load decide whether another request
 * is sent and whether a result replaces or appends rows.
 */
public class WanListFragment extends Fragment
{
	private View view;
	private PullToRefreshListView listView;
	private Context context;
	private QuickAdapter<ShiSuWanParam> adapter;
	private boolean isLoadAll;// 是否已经加载完所有记录
	private DownloadTask dlt;
	private int nop;// 标记 “加载更多” 页数
	private PayTools ptools;
	/**
	 * Holds only the rows from the latest DownloadTask; the click handler indexes into it.
	 */
	List<ShiSuWanParam> shilist = new ArrayList<ShiSuWanParam>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.shisuwan_shop_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		ptools = new PayTools(context);
		initData();
		initView();
		loadData();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// 返回继续加载图片
		Picasso.with(context).resumeTag(context);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 暂停加载图片
		Picasso.with(context).pauseTag(context);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 取消加载图片
		Picasso.with(context).cancelTag(context);
	}
	
	private void initData()
	{
		// An nop of 1 makes the next onPostExecute clear the adapter before adding, so a refresh
		// replaces the rows instead of appending to them.
		nop = 1;
		isLoadAll = false;// 判断是否已经获得 服务器 全部数据
	}
	
	private void initView()
	{
		listView = (PullToRefreshListView) view.findViewById(R.id.sswlistview);
		listView.setDrawingCacheEnabled(true);

		adapter = new QuickAdapter<ShiSuWanParam>(context,
				R.layout.shisuwan_shop_list_item)
		{
			@Override
			protected void convert(BaseAdapterHelper helper, ShiSuWanParam shop)
			{
				helper.setText(R.id.ssw_shopitem_name, shop.getShopname())
						.setText(R.id.ssw_shopitem_details, shop.getAddress())
						.setImageUrl(R.id.ssw_shopitem_bg, shop.getPic_show());
			}
		};

		// Adds the footer whose text onPostExecute switches to the no-more-data state.
		listView.withLoadMoreView();
		listView.setAdapter(adapter);

		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				// Resetting nop and isLoadAll first reopens loadData's guard, which otherwise
				// stays closed once isLoadAll is set.
				initData();
				loadData();
				System.out.println("下拉刷新");
			}
		});
		// 上拉加载更多
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// Calls made while a task is pending or running, or after isLoadAll is set, send
				// nothing because of loadData's guard.
				loadData();
				System.out.println("上拉加载");
			}
		});
		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l)
			{
				// Position i is read as index i - 1 in shilist, so list position 1 opens the first
				// shop and i equal to the size opens the last.
				if (shilist.size() > 0 && i <= shilist.size())
				{
					Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
					// This is the same type value, 3, that DownloadTask sends in its query.
					intent.putExtra("type", 3);
					intent.putExtra("shopid", shilist.get(i - 1).getShopId());
					startActivity(intent);
				}
			}

		});
		// 改变listview滚动时图片是否暂停加载 属性
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				//  0 ： 滚动停止  1：表示手指拖动滚动  2：惯性滚动
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					Picasso.with(context).pauseTag(context);
				else
					Picasso.with(context).resumeTag(context);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		});
	}
	
	private void loadData()
	{
		// A new request starts only when isLoadAll is false and there is either no earlier task or
		// it has FINISHED, so a pending or running task blocks a second one.
		if (!isLoadAll && (dlt == null || dlt.getStatus() == AsyncTask.Status.FINISHED))
		{
			dlt = new DownloadTask();
			dlt.execute(new String[] { "http://203.0.113.10:8009/China_Vietnam_home/Shop"
			});
			System.out.println("go server");
		}
	}
	
	class DownloadTask extends AsyncTask<String, Object, List<ShiSuWanParam>>
	{

		@Override
		protected List<ShiSuWanParam> doInBackground(String... strings)
		{
			List<ShiSuWanParam> list = new ArrayList<ShiSuWanParam>();
			// The query asks for type 3 with an empty shopid. A reply equal to err yields an empty
			// list.
			String str = ptools.sendMessageToServerByGet(strings[0],"?type=3&shopid=");
			
			if (!str.equals("err"))
			{
				JSONArray jsa;
				try
				{
					jsa = JSONArray.parseArray(str);
					for (int i = 0; i < jsa.size(); i++)
					{
						JSONObject js = new JSONObject(jsa.getString(i));
						ShiSuWanParam sswp = new ShiSuWanParam();
						// getInt and getString throw on a missing key, which ends the loop but
						// keeps the shops parsed before it.
						sswp.setShopId(js.getInt("shopid"));
						sswp.setPic_show(js.getString("pic_show"));
						sswp.setShopname(js.getString("shopname"));
						sswp.setAddress(js.getString("address"));
						list.add(sswp);
					}
				} catch (JSONException | com.alibaba.fastjson.JSONException e)
				{
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ShiSuWanParam> list)
		{
			// When nop is 1 the adapter is cleared first, so the adapter rows match shilist.
			shilist = list;
			if (nop==1)
				adapter.clear();
			
			adapter.addAll(list);
			listView.onRefreshComplete();
			// Trace: after the first load, nop goes from 1 to 2, so isLoadAll is set and the
			// footer shows no more data. Load-more then sends nothing until pull-to-refresh calls
			// initData.
			nop++;
			if (nop==2)
			{
				isLoadAll = true;
				listView.setLoadMoreViewTextNoMoreData();
			}
		}

	}
	
}
