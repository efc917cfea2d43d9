/*
 * Moves a ViewPager forward one page every three seconds while it is attached to a window, and
 * wraps from the last page back to the first. A single Runnable posts itself again on the view's
 * Handler after every run. Attaching starts the chain and detaching removes it.
 */
package com.nornenex.zyhome.ui.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager：显示在窗口上时每隔几秒翻到下一页，最后一页之后回到第一页
 */
public class AutoLoopViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private final Handler mHandler = new Handler();
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 5 pages, item 4 moves to (4 + 1) % 5 = 0. A count of 0 or 1 skips the move,
                // but the task still reschedules.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing any pending task first keeps only one chain running if attach happens again.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
