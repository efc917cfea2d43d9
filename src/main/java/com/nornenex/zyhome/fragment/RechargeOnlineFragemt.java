/*
 * Lists the user's online recharge records, including the phone number, in a pull-to-refresh list.
 * onActivityCreated makes the PayTools helper, resets paging, sets up the list and starts the
 * first download. DownloadTask fetches and parses the records in the background and fills the
 * adapter on the main thread. The fields nop, isLoadAll and dlt are shared by loadData, the list
 * listeners and the task, and they control when a new request may start.
 */
package com.nornenex.zyhome.fragment;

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
import com.nornenex.zyhome.model.RechargeParam;
import com.nornenex.zyhome.model.UserInfoParam;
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
 * 在线充值记录
 */
public class RechargeOnlineFragemt extends Fragment {
    private PayTools ptools;
    private Context context;
    private PullToRefreshListView listView;
    private QuickAdapter<RechargeParam> adapter;
    /**
     * Number of finished loads since initData, plus one; when it is 1, the next result replaces
     * the rows.
     */
    private int nop;
    /**
     * Set after the first load; while true, loadData sends nothing until a refresh clears it.
     */
    private boolean isLoadAll;
    /**
     * Last task started; loadData checks its status so that downloads never overlap.
     */
    private DownloadTask dlt;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so that initView, which runs later from onActivityCreated, can find the list.
        view = inflater.inflate(R.layout.recharge_record_list, container, false);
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

    public void initData() {
        // Called at start-up and on each pull-down refresh, so the next result clears the rows
        // rather than appending.
        nop = 1;
        isLoadAll = false;
    }

    public void initView() {

        listView = (PullToRefreshListView) view
                .findViewById(R.id.recharge_listview);
        listView.setDrawingCacheEnabled(true);

        adapter = new QuickAdapter<RechargeParam>(context,
                R.layout.recharge_online_listitem) {
            @Override
            protected void convert(BaseAdapterHelper helper, RechargeParam recharge) {
                helper.setText(R.id.online_item_mobile, recharge.getMobile());
                helper.setText(R.id.online_item_operator, recharge.getOperator_name());
                // The face value and money get their label and unit through string concatenation.
                helper.setText(R.id.online_item_face, "面值：" + recharge.getFace_value());
                helper.setText(R.id.online_item_money, recharge.getMoney() + "元");
                helper.setText(R.id.online_item_time, recharge.getPay_time());
                helper.setText(R.id.online_item_status, recharge.getStatus());
            }

        };

        // Adds the footer that switches to the no-more-data text after the first load.
        listView.withLoadMoreView();
        listView.setAdapter(adapter);

        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // The reset has to come first: otherwise isLoadAll, still true from the
                        // last load, makes loadData ignore the refresh.
                        initData();
                        loadData();
                        System.out.println("下拉刷新");
                    }
                });

        listView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // Does nothing once isLoadAll is set, or while a load runs.
                        loadData();
                        System.out.println("上拉加载");
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // While flinging, Picasso requests tagged with the context are paused; they resume
                // in any other scroll state.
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

    public void loadData() {
        // A request goes out only when isLoadAll is false and no earlier task is pending or
        // running.
        if (!isLoadAll && (dlt == null || dlt.getStatus() == AsyncTask.Status.FINISHED)) {
            String url = "http://203.0.113.10:8009/China_Vietnam_home/Recharge_record";
            dlt = new DownloadTask();
            dlt.execute(url);
            System.out.println("go server");
        }

    }

    class DownloadTask extends AsyncTask<String, Object, List<RechargeParam> > {

        @Override
        protected List<RechargeParam> doInBackground(String... strings) {

            List<RechargeParam>  GoodsList = new ArrayList<RechargeParam>();

            // Sends type=1 together with the user id from UserInfoParam; the type value is the
            // only difference from the other record lists in this package.
            String result = ptools.sendMessageToServerByGet(strings[0], "?type=1&userid=" + UserInfoParam.getUserid());

            // If the helper returns "err", nothing is parsed and an empty list comes back.
            if (!result.equals("err")) {
                JSONArray jsa;
                try {
                    jsa = JSONArray.parseArray(result);
                    for(int i=0;i<jsa.size();i++){
                        // Made only to print each raw element; the stored record is mapped by
                        // fastjson on the next line.
                        JSONObject js=new JSONObject(jsa.getString(i));
                        System.out.println(js.toString());
                        RechargeParam rp=jsa.getObject(i, RechargeParam.class);
                        GoodsList.add(rp);
                    }
                } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                }

            }

            return GoodsList;

        }


        /**
         * Runs on the main thread, where changing the adapter and list is allowed.
         */
        protected void onPostExecute(List<RechargeParam> list) {

            // Only the first result after initData removes the old rows.
            if (nop == 1) {
                adapter.clear();
            }

            adapter.addAll(list);
            // Ends the pull-down indicator for every result, even an empty one.
            listView.onRefreshComplete();

            // Trace: initData leaves nop at 1, and the first result makes it 2, so loading stops
            // after a single request until the next refresh.
            nop++;
            if (nop == 2) {
                isLoadAll = true;
                listView.setLoadMoreViewTextNoMoreData();
            }

        }

    }

}
