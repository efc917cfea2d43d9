/*
 * Hosts four bottom tabs and swaps one fragment into home_content for the selected tab. initView
 * labels the four TextViews from the news_titles array and tags each with its index. A click reads
 * that tag back and calls showTab, which recolours every tab and puts a fresh fragment in the
 * content area. onCreate opens tab 0.
 */
package com.nornenex.zyhome.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.nornenex.zyhome.R;
import com.nornenex.zyhome.fragment.MainPagerFragment;
import com.nornenex.zyhome.fragment.MemberFragment;
import com.nornenex.zyhome.fragment.MobileReplenishFragment;
import com.nornenex.zyhome.fragment.VisaFragment;

/***
 * 首页：底部四个标签，分别显示首页、话费充值、签证和我的
 */
public class HomeActivity extends FragmentActivity {

    /**
     * The tab views in display order. Each tab's index is both its array position and its view
     * tag.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        showTab(0);
    }

    public void initView() {
        // news_titles must hold at least four entries, since titles[i] is read for each tab.
        String[] titles = getResources().getStringArray(R.array.news_titles);
        tabs = new TextView[]{(TextView) findViewById(R.id.home_tab0), (TextView) findViewById(R.id.home_tab1),
                (TextView) findViewById(R.id.home_tab2), (TextView) findViewById(R.id.home_tab3)};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setText(titles[i]);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(tabClick);
        }
    }

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was stored as an Integer in initView, and this cast depends on it.
            showTab((Integer) v.getTag());
        }
    };

    public void showTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab gets the selected colour and the other three are reset to grey, so
            // only one tab is ever highlighted.
            tabs[i].setTextColor(getResources().getColor(
                    i == index ? R.color.footer_text_color_selected : R.color.text_color_999));
        }
        // Each call builds a new fragment, so a tab keeps no state between switches. Any index
        // other than 0 to 2 falls to MemberFragment.
        Fragment fragment;
        switch (index) {
            case 0:
                fragment = new MainPagerFragment();
                break;
            case 1:
                fragment = new MobileReplenishFragment();
                break;
            case 2:
                fragment = new VisaFragment();
                break;
            default:
                fragment = new MemberFragment();
                break;
        }
        // replace removes whatever fragment was in home_content before adding the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_content, fragment)
                .commit();
    }
}
