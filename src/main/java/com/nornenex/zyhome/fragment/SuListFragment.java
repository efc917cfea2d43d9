/*
 * Lists shops in a pull-to-refresh list, fetched from a server in a background task and shown
 * through a QuickAdapter with images loaded by Picasso. A page counter and a done flag decide
 * whether the adapter is cleared and whether further loads run. After the first reply arrives, no
 * more loads run until a pull-down refresh resets the counter. Picasso requests are tagged with
 * the activity, so lifecycle and fling scrolling can pause, resume or cancel them together.
 * Tapping a row opens the shop's details screen with its id.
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

public class SuListFragment extends Fragment {

	private View view;
	private Context context;
	private PayTools ptools;

	private PullToRefreshListView listView;
	/**
	 * Replaced by each reply's batch, so it holds only the most recent page, not everything in the
	 * adapter.
	 */
	List<ShiSuWanParam> shilist = new ArrayList<ShiSuWanParam>();
	private QuickAdapter<ShiSuWanParam> adapter; // Adapter for the shops

	/**
	 * The next page to load. It starts at 1, and page 1 clears the adapter first.
	 */
	private int nop;// 页数
	private boolean isLoadAll;
	private DownloadTask dlt;

	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shisuwan_shop_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The context and ptools must exist before initView and loadData, which both use them.
		context = getActivity();
		ptools = new PayTools(context);
		initData();
		initView();
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 恢复图片加载
		Picasso.with(context).resumeTag(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 暂停图片加载
		Picasso.with(context).pauseTag(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Picasso.with(context).cancelTag(context);
	}

	/**
	 * 参数初始化
	 */
	private void initData() {
		nop = 1;
		isLoadAll = false;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.sswlistview);
		listView.setDrawingCacheEnabled(true);
		// 创建Adapter
		adapter = new QuickAdapter<ShiSuWanParam>(context,
				R.layout.shisuwan_shop_list_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, ShiSuWanParam shop) {
				helper.setText(R.id.ssw_shopitem_name, shop.getShopname())
						.setText(R.id.ssw_shopitem_details, shop.getAddress())
						.setImageUrl(R.id.ssw_shopitem_bg, shop.getPic_show());
			}
		};
		// Adds the footer whose text later changes to the no-more-data message.
		listView.withLoadMoreView();
		// 为ListView设置Adapter
		listView.setAdapter(adapter);
		// 设置下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the page to 1 and clears the done flag, so the next reply replaces the
				// list.
				initData();
				loadData();
				System.out.println("下拉刷新");
			}
		});
		// 设置上拉更多监听
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadData();
				System.out.println("上拉加载");
			}
		});
		// 设置项目单击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is taken as one ahead of the list index, so position 1 opens
				// shilist entry 0.
				if (shilist.size() > 0 && position <= shilist.size()) {
					Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("shopid", shilist.get(position - 1).getShopId());
					startActivity(intent);
				}
			}
		});
		// 快速滑动时暂停图片加载
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Images stop loading during a fling and resume in any other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					Picasso.with(context).pauseTag(context);
				} else {
					Picasso.with(context).resumeTag(context);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Do nothing.
			}
		});
	}

	/**
	 * 申请数据
	 */
	private void loadData() {
		// Starts a request only when not everything is loaded and no earlier task is still pending
		// or running. This stops duplicate loads from repeated last-item events.
		if (!isLoadAll && (dlt == null || dlt.getStatus() == AsyncTask.Status.FINISHED)) {
			dlt = new DownloadTask();
			dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Shop");
			System.out.println("go server");
		}
	}

	class DownloadTask extends AsyncTask<String, Object, List<ShiSuWanParam>> {
		@Override
		protected List<ShiSuWanParam> doInBackground(String... strings) {
			List<ShiSuWanParam> list = new ArrayList<ShiSuWanParam>();
			// The same fixed query is sent on every page, with type 2 and an empty shopid.
			String str = ptools.sendMessageToServerByGet(strings[0],
					"?type=2&shopid=");
			if (!str.equals("err")) {
				try {
					JSONArray jsa = JSONArray.parseArray(str);
					for (int i = 0; i < jsa.size(); i++) {
						// Each array element is re-parsed with org.json, which is why both JSON
						// exception types are caught.
						JSONObject js = new JSONObject(jsa.getString(i));
						ShiSuWanParam sswp = new ShiSuWanParam();
						sswp.setShopId(js.getInt("shopid"));
						sswp.setPic_show(js.getString("pic_show"));
						sswp.setShopname(js.getString("shopname"));
						sswp.setAddress(js.getString("address"));
						list.add(sswp);
					}
				} catch (JSONException | com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ShiSuWanParam> list) {
			// Runs on the UI thread, so the list and the adapter are changed there.
			shilist = list;
			if (nop == 1) {
				adapter.clear();
			}
			adapter.addAll(list);
			listView.onRefreshComplete();
			nop += 1;
			// The counter reaches 2 after the first reply, so loading is marked complete after one
			// page.
			if (nop == 2) {
				isLoadAll = true;
				listView.setLoadMoreViewTextNoMoreData();
			}
		}
	}
}
