/*
 * Hosts the visa screen: a header whose title is the third entry of the news_titles string array
 * and whose visible right-hand button opens VisaOrderInfoListActivity, above a tab strip bound to
 * a three-page ViewPager. onCreateView inflates the layout and wires the header. onActivityCreated
 * then runs initData, initView and loadData, and initView relies on the view field that
 * onCreateView stored.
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
import com.nornenex.zyhome.activity.VisaOrderInfoListActivity;
import com.astuetz.PagerSlidingTabStrip;

public class VisaFragment extends Fragment
{
	private View view;
	private String[] tabs = { "旅游签证", "商务签证", "工作签证" };
	private FragmentPagerAdapter adapter;
	private String[] TITLES;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_visa_pager, container, false);
		// news_titles must hold at least three entries, because index 2 is read just below.
		TITLES = getResources().getStringArray(R.array.news_titles);
		
		View vtitle = view.findViewById(R.id.visa_title);
		TextView textTitle = (TextView) vtitle.findViewById(R.id.textHeadTitle);
		textTitle.setText(TITLES[2]);
		ImageView orderBtn = (ImageView)vtitle.findViewById(R.id.title_btn);
		orderBtn.setImageResource(R.drawable.passport_history);
		orderBtn.setVisibility(View.VISIBLE);
		orderBtn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), VisaOrderInfoListActivity.class);
				startActivity(intent);
				
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
		loadData();
	}

	private void initData()
	{
		
	}

	void initView()
	{
		PagerSlidingTabStrip visaTabs = (PagerSlidingTabStrip) view.findViewById(R.id.visa_tabs);
		ViewPager visaPager = (ViewPager) view.findViewById(R.id.visa_pager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		adapter = new NewsAdapter(getChildFragmentManager());
		visaPager.setAdapter(adapter);
		// setViewPager comes after setAdapter so the strip can read the page count and titles from
		// the pager's adapter.
		visaTabs.setViewPager(visaPager);
	}

	private void loadData()
	{
		
	}

	public class NewsAdapter extends FragmentPagerAdapter
	{

		public NewsAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions 0, 1 and 2 map to the tourism, business and work fragments. getCount
			// returns 3, so the pager never asks for the null default.
			Fragment fragment = null;
			switch (position)
			{
			case 0:
				fragment = new VisaTourismFragment();
				break;
			case 1:
				fragment = new VisaCommerceFragment();
				break;
			case 2:
				fragment = new VisaWorkFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// The modulo keeps any position within the three titles; for example, position 4 gives
			// tabs[1].
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount()
		{
			return tabs.length;
		}
	}
	
}
