/*
 * Builds the ListView for the pull-to-refresh base. It has a header row that cannot be selected
 * and shows the pull state, and an optional footer row for loading more. One internal scroll
 * listener does two jobs: it detects when the last data row comes into view, and it forwards every
 * scroll callback to the listener set by callers.
 */
package com.nornenex.zyhome.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的列表。内部 ListView 的第一行是刷新提示（header），所以条目位置从 1 开始
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView mHeaderView;
    private TextView mLoadMoreView;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Whether the last data row was visible at the previous onScroll. The last-item callback fires
     * only when this turns from false to true.
     */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        mHeaderView = createTextRow(context, "下拉刷新");
        listView.addHeaderView(mHeaderView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ListView list = (ListView) view;
                // totalItemCount includes the header and footer rows. Take one header, a load-more
                // footer and 12 rows in all: dataCount is 10 and lastDataPosition is 10. Showing
                // rows 5 to 10 (first 5, count 6) makes lastVisible true.
                int dataCount = totalItemCount - list.getHeaderViewsCount() - list.getFooterViewsCount();
                int lastDataPosition = list.getHeaderViewsCount() + dataCount - 1;
                // The dataCount check keeps an empty list, where only the header and footer show,
                // from reporting a last item.
                boolean lastVisible = dataCount > 0 && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount - 1 >= lastDataPosition;
                if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    private static TextView createTextRow(Context context, String text) {
        TextView textView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // An empty list has nothing to scroll back through, so a pull is allowed.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // Position 0 is the header. The list is at its top only when the header is first and has
        // not scrolled above the top padding.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void onPullStateChanged(boolean pulled, boolean refreshing) {
        if (refreshing) {
            mHeaderView.setText("正在刷新…");
        } else if (pulled) {
            mHeaderView.setText("松开刷新");
        } else {
            mHeaderView.setText("下拉刷新");
        }
    }

    /** 在列表底部加一行“加载更多” */
    public void withLoadMoreView() {
        mLoadMoreView = createTextRow(getContext(), "加载更多");
        getRefreshableView().addFooterView(mLoadMoreView, null, false);
    }

    /** 底部一行改为没有更多数据 */
    public void setLoadMoreViewTextNoMoreData() {
        // Requires withLoadMoreView to have run, since only that method sets mLoadMoreView.
        mLoadMoreView.setText("没有更多数据了");
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stored rather than set on the ListView, so the internal listener stays in place and
        // calls this one.
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
}
