/*
 * Intro slideshow. Four pages are inflated up front and shown through a ViewPager, with the third
 * page using layout index31 and the fourth using index3. The button on the fourth page opens
 * MainActivity and finishes this screen, so Back does not return to the slideshow.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

import java.util.ArrayList;

public class IndexActivity extends UIParent {
    private ViewPager mPager;
    /**
     * Holds the page views in display order; the adapter reads its size and items directly.
     */
    private ArrayList<View> mList;

    /**
     * 展示引导页
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        mPager = (ViewPager) findViewById(R.id.vpIndex);

        mList = new ArrayList<View>();

        final View index1 = View.inflate(getApplicationContext(), R.layout.index1, null);
        mList.add(index1);

        final View index2 = View.inflate(getApplicationContext(), R.layout.index2, null);
        mList.add(index2);

        final View index3 = View.inflate(getApplicationContext(), R.layout.index31, null);
        mList.add(index3);

        final View index4 = View.inflate(getApplicationContext(), R.layout.index3, null);
        index4.findViewById(R.id.btnTiYan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, MainActivity.class);
                startActivity(intent);
                // finish() removes the slideshow from the back stack after MainActivity starts.
                finish();
            }
        });
        mList.add(index4);

        IndexPagerAdapter adapter = new IndexPagerAdapter();
        mPager.setAdapter(adapter);
    }

    /**
     * Serves the prebuilt views: each view itself is the page key, added on instantiate and
     * removed on destroy, so no view is inflated again while paging.
     */
    class IndexPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Matching by identity works because instantiateItem returns the very view it added.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            vp.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager vp = (ViewPager) container;
            // Each stored view is added again when its page comes back into range; destroyItem has
            // removed it beforehand, so it never has two parents.
            vp.addView(mList.get(position));
            return mList.get(position);
        }

    }


}
