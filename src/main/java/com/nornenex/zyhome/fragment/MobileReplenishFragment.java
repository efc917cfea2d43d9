/*
 * Shows the phone recharge screen: a header with a title and a history button, above a three-page
 * swiper with a tab strip. onCreateView inflates the layout, keeps the root view and wires the
 * header. onActivityCreated then builds the pager from that stored root, so it must run after
 * onCreateView. NewsAdapter makes one new child fragment for each tab position and takes the
 * titles from tabs.
 */
package com.nornenex.zyhome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenex.zyhome.R;
import com.nornenex.zyhome.activity.RechargeInfoActivity;
import com.astuetz.PagerSlidingTabStrip;

/**
 * 手机充值界面Fragment
 */
public class MobileReplenishFragment extends Fragment {
    private View view;
    private FragmentPagerAdapter adapter;
    /**
     * Read from a string array resource in onCreateView; only index 1 is used, as the header text.
     */
    private String[] TITLES;
    /**
     * Tab labels; their count also sets the page count, so the pager has three pages.
     */
    private String[] tabs = {"在线充值","购卡充值","手机流量"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mobile_replenish, container, false);

        TITLES = getResources().getStringArray(R.array.news_titles);
        //设置标题
        View mtitle = view.findViewById(R.id.mobile_title);
        // The title text and the button are looked up inside the header view, not in the root
        // layout.
        TextView textTitle= (TextView)mtitle.findViewById(R.id.textHeadTitle);
        textTitle.setText(TITLES[1]);

        //设置充值记录按钮
        ImageView  title_btn=(ImageView)mtitle.findViewById(R.id.title_btn);
        title_btn.setImageResource(R.drawable.recharge_history);
        title_btn.setVisibility(View.VISIBLE);
        title_btn.setOnClickListener(btnClickBack);

        return view;
    }
    //充值记录按钮
    public View.OnClickListener btnClickBack = new View.OnClickListener() {
        public void onClick(View v)
        {
            System.out.println("充值记录");
            Intent i=new Intent(getActivity(), RechargeInfoActivity.class);
            startActivity(i);
        } };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        loadData();
    }

    private void initData() {

    }

    void initView(){

        PagerSlidingTabStrip mobileTabs = (PagerSlidingTabStrip) view.findViewById(R.id.mobile_tabs);
        ViewPager mobilePager = (ViewPager) view.findViewById(R.id.mobile_pager);

        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        adapter=new NewsAdapter(getChildFragmentManager());
        mobilePager.setAdapter(adapter);
        // The tab strip reads the page count and titles from the pager's adapter, so setAdapter
        // has to come first.
        mobileTabs.setViewPager(mobilePager);
    }

    private void loadData() {

    }

    public class NewsAdapter extends FragmentPagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 each get a new fragment; any other position would return null,
            // but getCount keeps the pager from asking for one.
            Fragment fragment=null;
            if(position == 0){
                fragment = new MobileOnlineFragment();
            }
            if(position == 1){
                fragment = new MobileCarFragment();
            }
            if(position == 2){
                fragment = new MobileFlowFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getCount limits position to 0..2, so the modulo returns tabs[position] unchanged,
            // e.g. 2 % 3 = 2.
            return tabs[position % tabs.length];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }
}
