/*
 * Shows the renter's orders as three swipeable tabs, each a RenterOrderFragment given its own
 * orderStatus (1, 2 or 3) before the pager adapter receives it. The pager pulls fragments from the
 * shared fragments list and labels from TITLES, both indexed by position. The tab strip is bound
 * to that pager, and the header's left image closes the activity.
 */
package cn.teldevio.chesudi.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.customview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RenterOrderActivity extends UIParent implements View.OnClickListener {
	private PagerSlidingTabStrip tabStrip;
	private TextView title;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private List<RenterOrderFragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.render_order);
		initView();

	}

	/**
	 * The status fields are set before the pager is attached because each fragment copies
	 * orderStatus into its list adapter in onActivityCreated, and a value set after that would not
	 * reach the adapter.
	 */
	private void initView() {
		initTittle();
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		tabStrip.setTextSize(16);
		pager = (ViewPager) findViewById(R.id.pager);
		RenterOrderFragment doing = new RenterOrderFragment();
		fragments = new ArrayList<RenterOrderFragment>();
		doing.orderStatus = 1;//进行中的订单
		RenterOrderFragment done = new RenterOrderFragment();
		done.orderStatus = 2;//完成的订单
		RenterOrderFragment cancel = new RenterOrderFragment();
		cancel.orderStatus = 3;//取消的订单
		
		fragments.add(doing);
		fragments.add(done);
		fragments.add(cancel);
		// The pager adapter reads the fragments list, so the list must be complete before this
		// adapter is created.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// The strip is bound only after the pager has an adapter.
		tabStrip.setViewPager(pager);
		// All three callbacks are empty, so page changes trigger nothing beyond the strip's own
		// tab tracking.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	private void initTittle() {
		findViewById(R.id.img_left).setOnClickListener(this);
		title = (TextView) findViewById(R.id.tv_middle);
		title.setText(getString(R.string.wodedingdan));
	}

	/**
	 * Position i maps to fragments.get(i) and TITLES[i], so the in-progress, completed and
	 * cancelled labels line up with the fragments whose orderStatus is 1, 2 and 3.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private final String[] TITLES = { "进行中", "已完成", "已取消" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The fixed count of 3 matches both the fragments list and TITLES.
			return 3;
		}
	}

	@Override
	public void onClick(View v) {
		// The back image is the only click target registered with this listener.
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;

		default:
			break;
		}
	}
}
