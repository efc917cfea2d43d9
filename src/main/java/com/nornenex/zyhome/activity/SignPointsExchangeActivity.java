/*
 * Shows the user's available points, read from the "points" extra of the starting intent, above a
 * two-tab pager whose pages are built by the inner adapter and linked to a PagerSlidingTabStrip.
 * onCreate sets the layout before initView looks up views. initView assigns sign_code_text, so
 * setSignCode works only after it has run. The title button opens the exchange record screen.
 */
package com.nornenex.zyhome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.githang.statusbar.StatusBarCompat;
import com.nornenex.zyhome.R;
import com.nornenex.zyhome.fragment.SignPointsGoldFragment;
import com.nornenex.zyhome.fragment.SignPointsMobileFragment;
import com.nornenex.zyhome.http.PayTools;
import com.astuetz.PagerSlidingTabStrip;

public class SignPointsExchangeActivity extends BaseFragmentActivity {

	private Context context;
	
	private TextView sign_code_text;
	
	/**
	 * Tab titles: the order must match the positions handled in getItem, and the array length sets
	 * the page count.
	 */
	private String[] tabs = { "抵扣金", "手机充值卡" };
	private FragmentPagerAdapter adapter;
	
	private int points = 0;
	
	private PayTools ptools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_points_exchange);
		StatusBarCompat.setStatusBarColor(this, Color.rgb(86, 154, 251), true);
		
		context = this;
		ptools = PayTools.getInstance(context);
		DialogUIUtils.init(context);
		
		Intent intent = this.getIntent();
		// getExtras() returns null when the starting intent has no extras, so callers must always
		// supply a bundle; getInt gives 0 if the "points" key is missing.
		points = intent.getExtras().getInt("points");
		
		initView();
		loadData();
	}

	public void initView()
	{
		View v = findViewById(R.id.sign_points_title);
		
		TextView textHead = (TextView) v.findViewById(R.id.textHeadTitle);
		textHead.setText("积分兑换");
		
		ImageView imgTitle = (ImageView) v.findViewById(R.id.title_btn);
		imgTitle.setImageResource(R.drawable.exchange_history);
		imgTitle.setVisibility(View.VISIBLE);
		imgTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, SignExchangeRecordActivity.class);
				startActivity(intent);
			}
		});
		
		v = findViewById(R.id.sign_points_bg);
		sign_code_text = (TextView) v.findViewById(R.id.sign_code_text);
		TextView sign_text1 = (TextView) v.findViewById(R.id.sign_text1);
		
		sign_code_text.setText(points+ "");
		sign_text1.setText("可用积分");
		
		// This local tabs strip hides the String[] field inside initView only; NewsAdapter still
		// reads the field array for titles and count.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.sign_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.sign_pager);
		adapter = new NewsAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
	}
	
	public void loadData()
	{
		
	}
	
	/**
	 * Updates both the stored count and the displayed number; sign_code_text is null until
	 * initView has run.
	 */
	public void setSignCode(int num)
	{
		points = num;
		sign_code_text.setText("" + num);
	}
	
	public class NewsAdapter extends FragmentPagerAdapter {

		public NewsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Only positions 0 and 1 create a page; any other position returns null, and getCount
			// keeps the pager within those two.
			switch (position) {
			case 0:
				fragment = new SignPointsGoldFragment();
				break;
			case 1:
				fragment = new SignPointsMobileFragment();
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array, e.g. position 2 maps to index 0.
			return tabs[position % tabs.length];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

	}
	
}
