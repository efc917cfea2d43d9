/*
 * A ListView that can show an end-of-list footer: setloadEnd builds a centred text view with 12 dp
 * padding and adds it as a non-selectable footer.
 */
package com.nornenex.zyhome.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可显示加载状态的列表，条目位置从 0 开始
 */
public class LoadMoreListView extends ListView {

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示列表已全部加载 */
    public void setloadEnd() {
        TextView footer = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setText("已经到底了");
        // Each call adds another footer view. Passing false for isSelectable means the footer
        // cannot be selected like a list item.
        addFooterView(footer, null, false);
    }
}
