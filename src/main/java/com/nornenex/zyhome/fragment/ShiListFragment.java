/*
 * Shows a pull-to-refresh list of shops. onActivityCreated resets the paging state, builds the
 * list and its adapter, then starts a DownloadTask that fetches type 1 shops in the background.
 * The task's result replaces shilist and is added to the adapter, and the counter nop together
 * with the flag isLoadAll decide whether later load requests reach the server. A pull-down refresh
 * resets that state before loading again, while reaching the last item loads only if nothing is
 * yet marked fully loaded. Tapping a row opens ShopDetailsActivity for that shop, and Picasso
 * image loading is paused during flings and while the fragment is paused.
 */
package com.nornenex.zyhome.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.nornenex.zyhome.activity.ShopDetailsActivity;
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

public class ShiListFragment extends Fragment {
    private View view;
    private QuickAdapter<ShiSuWanParam> adapter;
    private Context context;
    private PullToRefreshListView listView;
    private PayTools ptools;

    /**
     * Set once a load completes; while it is true, loadData does nothing until initData clears it
     * on refresh.
     */
    private boolean isLoadAll;
    /**
     * The task in flight or the last one run; kept so loadData can refuse to start a second task
     * before this one is FINISHED.
     */
    private DownloadTask dlt;
    /**
     * Starts at 1 and rises by one after each result; a value of 1 tells onPostExecute to clear
     * the adapter first.
     */
    private int nop;//商店页数

    /**
     * Holds only the shops from the latest result, because onPostExecute replaces it rather than
     * appending; row clicks index into it.
     */
    List<ShiSuWanParam> shilist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shisuwan_shop_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        ptools = new PayTools(context);
        initData();
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picasso requests tagged with this context are paused in onPause and during flings,
        // resumed here, and cancelled in onDestroy.
        Picasso.with(context).resumeTag(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        Picasso.with(context).pauseTag(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Picasso.with(context).cancelTag(context);
    }

    private void initData() {
        nop = 1;
        isLoadAll = false;
    }

    private void initView() {
        listView = (PullToRefreshListView) view.findViewById(R.id.sswlistview);
        listView.setDrawingCacheEnabled(true);
        // Each row binds a shop's name, address and picture URL into the item layout.
        adapter = new QuickAdapter<ShiSuWanParam>(context, R.layout.shisuwan_shop_list_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, ShiSuWanParam shop) {
                helper.setText(R.id.ssw_shopitem_name, shop.getShopname())
                        .setText(R.id.ssw_shopitem_details, shop.getAddress())
                        .setImageUrl(R.id.ssw_shopitem_bg, shop.getPic_show());
            }
        };
        listView.withLoadMoreView();//加载更多
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {//下拉刷新
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting nop to 1 and isLoadAll to false first lets loadData run again and
                // makes the result replace the old rows instead of appending to them.
                initData();
                loadData();
                System.out.println("下拉刷新");
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {//上拉加载
            @Override
            public void onLastItemVisible() {
                // Ignored while all data is marked loaded or while a task is still pending or
                // running.
                loadData();
                System.out.println("上拉加载");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                System.out.println("shilist == " + shilist.size());
                System.out.println("position == " + position);
                // Click positions are taken as one ahead of shilist indexes, so position p maps to
                // entry p - 1; for the same reason the upper bound lets p equal the list size.
                if (shilist.size() > 0 && position <= shilist.size()) {
                    Intent intent = new Intent(getContext(), ShopDetailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("shopid", shilist.get(position - 1).getShopId());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling pauses image loading so no image work runs during it; any other state,
                // idle or touch scroll, resumes it.
                if (scrollState == SCROLL_STATE_FLING) {
                    Picasso.with(context).pauseTag(context);
                } else {
                    Picasso.with(context).resumeTag(context);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void loadData() {
        // Both guards must pass: nothing is marked fully loaded yet, and no earlier task is still
        // pending or running.
        if (!isLoadAll && (dlt == null || dlt.getStatus() == AsyncTask.Status.FINISHED)) {
            dlt = new DownloadTask();
            dlt.execute("http://203.0.113.10:8009/China_Vietnam_home/Shop");
            System.out.println("go server");
        }
    }

    class DownloadTask extends AsyncTask<String, Object, List<ShiSuWanParam>> {

        @Override
        protected List<ShiSuWanParam> doInBackground(String... strings) {
            List<ShiSuWanParam> list = new ArrayList<>();

            // Asks for type 1 with an empty shopid; a reply equal to "err" counts as failure and
            // leaves the returned list empty.
            String str = ptools.sendMessageToServerByGet(strings[0],"?type=1&shopid=");
            if(!str.equals("err")){
                try {
                    JSONArray jsa = JSONArray.parseArray(str);
                    for(int i=0;i<jsa.size();i++){
                        // Each element is parsed again by org.json from its string form; a missing
                        // or mistyped field throws, ends the loop and keeps the shops parsed
                        // before it.
                        JSONObject js= new JSONObject(jsa.getString(i));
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
            // Runs on the UI thread, so the adapter and list view can be changed here.
            shilist = list;
            // Only the first page clears the old rows; any later page would be appended.
            if (nop == 1) adapter.clear();
            adapter.addAll(list);
            // Ends the pull-down refresh indicator whether or not any shops arrived.
            listView.onRefreshComplete();
            // After the first result nop goes from 1 to 2, so isLoadAll is set at once and the
            // no-more-data text shows; only a refresh resets this.
            nop++;
            if (nop == 2) {
                isLoadAll = true;
                listView.setLoadMoreViewTextNoMoreData();

            }

        }
    }

}
