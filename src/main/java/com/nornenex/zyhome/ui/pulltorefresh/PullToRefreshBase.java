/*
 * Puts one child view, built by the subclass, in a vertical LinearLayout and watches the touches
 * that pass through it to spot a pull down from the child's top edge. A gesture counts only if
 * isReadyForPull was true at ACTION_DOWN. Each move reports progress through onPullStateChanged. A
 * release past the threshold enters the refreshing state and calls the listener. While refreshing,
 * touches are not tracked until onRefreshComplete clears the flag.
 */
package com.nornenex.zyhome.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新控件的基类：在内部的可刷新控件处于顶部时按下、向下拉过一段距离后松开，调用 OnRefreshListener
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** 触发刷新需要下拉的距离（dp） */
    private static final int PULL_DISTANCE_DP = 60;

    private T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mReadyForPull;
    private boolean mRefreshing;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; the pull distance is measured from
     * here.
     */
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This runs inside the base constructor, before the subclass's field initializers. So any
        // field a subclass sets in createRefreshableView must have no initializer of its own, or
        // that initializer would overwrite it.
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** 可刷新控件是否已在顶部 */
    protected abstract boolean isReadyForPull();

    /** 下拉状态变化时更新提示：pulled 为是否已拉够距离，refreshing 为是否正在刷新 */
    protected abstract void onPullStateChanged(boolean pulled, boolean refreshing);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        onPullStateChanged(false, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mRefreshing) {
            // 60 dp converted to pixels. At density 2 this is 120, so a press at y=100 must be
            // released below y=220 to start a refresh.
            float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mReadyForPull = isReadyForPull();
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mReadyForPull) {
                        onPullStateChanged(ev.getY() - mDownY > pullDistance, false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mReadyForPull && ev.getY() - mDownY > pullDistance) {
                        mRefreshing = true;
                        onPullStateChanged(false, true);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else if (mReadyForPull) {
                        onPullStateChanged(false, false);
                    }
                    mReadyForPull = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mReadyForPull) {
                        onPullStateChanged(false, false);
                    }
                    mReadyForPull = false;
                    break;
            }
        }
        // Events always continue through the normal dispatch, so the child still scrolls and gets
        // clicks during a pull.
        return super.dispatchTouchEvent(ev);
    }
}
