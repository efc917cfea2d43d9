/*
 * Hosts a two-tab pager for choosing the sign-for method, delivery or self pickup, with each tab
 * backed by its own fragment. The tab strip takes its titles from the inner adapter.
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

import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.fragment.VisaExpressOnlineFragment;
import com.nornenex.zyhome.fragment.VisaExpressOwnFragment;
import com.astuetz.PagerSlidingTabStrip;

public class VisaExpressActivity extends BaseFragmentActivity {

	/**
	 * Tab titles in the same order as the fragments in getItem; the array length is the page
	 * count.
	 */
	private String[] tabs = { "快 递", "自 取" };
	private FragmentPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visa_express);
		StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
		
		initView();
	}

	public void initView()
	{
		View v = findViewById(R.id.visa_express_title);
		
		TextView textHead = (TextView) v.findViewById(R.id.textHeadTitle);
		textHead.setText("签收方式");
		
		// This local strip hides the title array field only within initView; the adapter still
		// reads the field.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.visa_express_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.visa_express_pager);
		adapter = new NewsAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}
	
	public class NewsAdapter extends FragmentPagerAdapter {

		public NewsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null; getCount limits the pager to those two.
			Fragment fragment = null;
			if(position==0)
				fragment = new VisaExpressOnlineFragment();
			if(position==1)
				fragment = new VisaExpressOwnFragment();
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

	}
}
