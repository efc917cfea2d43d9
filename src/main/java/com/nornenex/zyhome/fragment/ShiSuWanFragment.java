/*
 * Hosts three tabbed pages in a ViewPager linked to a PagerSlidingTabStrip, with TITLES giving
 * both the page count and the tab labels. The page shown first comes from the hosting activity's
 * intent extra "itemId", which defaults to 0.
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

import com.nornenex.zyhome.R;
import com.nornenex.zyhome.model.ShiSuWanParam;
import com.joanzapata.android.QuickAdapter;
import com.astuetz.PagerSlidingTabStrip;

public class ShiSuWanFragment extends Fragment {
    public View view;
    public ViewPager pager;
    public PagerSlidingTabStrip tabs;
    public String[] TITLES = new String[]{"食","宿","玩"};
    public QuickAdapter<ShiSuWanParam> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shisuwan_shop_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    private void initView() {
        Intent intent = getActivity().getIntent();
        // No range check is made here; the value goes straight to setCurrentItem.
        int itemId = intent.getIntExtra("itemId",0);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.sign_tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        FragmentPagerAdapter adapter = new NewsAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(itemId);

        // Bound after the adapter is set, since the tab strip builds its tabs from the pager's
        // adapter.
        tabs.setViewPager(pager);
        System.out.println("加载Fragment == " + itemId);
    }


    public class NewsAdapter extends FragmentPagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            System.out.println("position == " + position);
            // Position 0 gives ShiListFragment, 1 gives SuListFragment and 2 gives
            // WanListFragment; any other position falls back to ShiListFragment.
            return position == 0? new ShiListFragment(): position ==1?new SuListFragment():position == 2?new WanListFragment() : new ShiListFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLES; with three titles, position 4 would give
            // TITLES[1].
            return TITLES[position % TITLES.length];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }

}
