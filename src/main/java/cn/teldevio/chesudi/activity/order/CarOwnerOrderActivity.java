/*
 * Hosts the owner's order screen: a title bar with a back button, and a ViewPager of three
 * CarOwnerFragment tabs driven by a PagerSlidingTabStrip. Each fragment is built up front with its
 * fragmentType set before the pager attaches it, so the fragment's onActivityCreated reads the
 * intended value.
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

public class CarOwnerOrderActivity extends UIParent implements View.OnClickListener {
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mPager;
    private MyPagerAdapter mAdapter;
    private List<CarOwnerFragment> mFragmentList;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.render_order);
        initView();
    }

    private void initView() {
        initTittle();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        mTabStrip.setTextSize(16);
        mTabStrip.setTabBgColorResource(R.color.white);
        mPager = (ViewPager) findViewById(R.id.pager);
        mFragmentList = new ArrayList<CarOwnerFragment>();
        // Types 1, 2 and 3 are added in that order to match TITLES in MyPagerAdapter, so the tab
        // at position p shows type p+1.
        CarOwnerFragment doing = new CarOwnerFragment();
        doing.fragmentType = 1;
        CarOwnerFragment done = new CarOwnerFragment();
        done.fragmentType = 2;
        CarOwnerFragment cancel = new CarOwnerFragment();
        cancel.fragmentType = 3;
        mFragmentList.add(doing);
        mFragmentList.add(done);
        mFragmentList.add(cancel);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mPager);
        // The listener ignores all page events; each fragment reloads its own data in onResume.
        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initTittle() {
        findViewById(R.id.img_left).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_middle);
        mTitle.setText(getString(R.string.wodedingdan));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title image acts as a back button and closes the screen.
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Serves the prebuilt fragments by position instead of creating new ones. Its title array and
     * count must stay in step with mFragmentList.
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
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3, so adding a tab means changing this count, TITLES and mFragmentList
            // together.
            return 3;
        }
    }
}
