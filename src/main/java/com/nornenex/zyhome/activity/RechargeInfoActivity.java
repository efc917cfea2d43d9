/*
 * Shows recharge history as three swipeable pages (online, card and flow records) under a tab
 * strip. initView puts a NewsAdapter into the ViewPager and then hands the pager to
 * PagerSlidingTabStrip, which takes its tab titles from that adapter. The tabs array sets both the
 * page count and the titles, so it must stay in step with the cases in getItem.
 */
package com.nornenex.zyhome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.fragment.RechargeCarFragment;
import com.nornenex.zyhome.fragment.RechargeFlowFragment;
import com.nornenex.zyhome.fragment.RechargeOnlineFragemt;

/**
 * 充值记录
 */
public class RechargeInfoActivity extends BaseFragmentActivity {

    /**
     * The order must match getItem: index 0 is online, 1 is card and 2 is flow.
     */
    private String[] tabs = {"在线充值", "购卡充值", "手机流量"};
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_info);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(0x56, 0x9A, 0xFB), false);
        initView();
    }

    public void initView() {
        View v = findViewById(R.id.recharge_info_title);
        TextView textHead = (TextView) v.findViewById(R.id.textHeadTitle);
        textHead.setText("充值记录");

        // This local hides the field of the same name here only. The adapter's getPageTitle and
        // getCount still read the string array.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.recharge_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.recharge_pager);
        adapter = new NewsAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // The adapter is set first, because the strip reads the titles and page count from the
        // pager's adapter when it is attached.
        tabs.setViewPager(pager);
    }

    public class NewsAdapter extends FragmentPagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions above 2 would return null. getCount limits the pager to 0 to 2, so that
            // never happens.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new RechargeOnlineFragemt();
                    break;
                case 1:
                    fragment = new RechargeCarFragment();
                    break;
                case 2:
                    fragment = new RechargeFlowFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array: with three titles, position 4 would
            // give the title at index 1.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
