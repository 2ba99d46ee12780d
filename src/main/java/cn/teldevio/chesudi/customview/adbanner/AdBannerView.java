/*
 * Builds a swipeable image pager with a dot indicator, entirely in code. init adds a ViewPager
 * that fills the frame and a CirclePageIndicator pinned to the bottom and bound to that pager.
 * setAdList swaps the backing list, makes the adapter rebuild every page, jumps to the first page,
 * and shows the dots only when there are two or more ads. Each page's ImageView loads its ad image
 * through BitmapHelper and reports its list index to the listener on click.
 */
package cn.teldevio.chesudi.customview.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.Ad;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告 banner：左右滑动的广告图片，底部圆点指示当前第几张（只有一张时不显示圆点）。
 * 点击一张广告时把它在列表中的位置交给 OnAdItemClickListener。
 */
public class AdBannerView extends FrameLayout {

	/**
	 * 广告点击回调
	 */
	public interface OnAdItemClickListener {
		/**
		 * @param position 被点击的广告在 setAdList 给出的列表中的位置
		 */
		void onAdItemClick(int position);
	}

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private AdPagerAdapter mAdapter;

	/**
	 * This list is never null, because setAdList replaces null with an empty list, so getCount and
	 * the click check can call size() directly.
	 */
	private List<Ad> mAdList = new ArrayList<Ad>();
	private OnAdItemClickListener mListener;

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mAdapter = new AdPagerAdapter();
		mViewPager.setAdapter(mAdapter);

		// dp2px keeps the indicator the same physical size on any screen density. For example, 6dp
		// at density 2.0 becomes 12px.
		int padding = dp2px(6);
		mIndicator = new CirclePageIndicator(context);
		mIndicator.setPadding(padding, padding, padding, padding);
		mIndicator.setRadius(dp2px(3));
		mIndicator.setFillColor(Color.WHITE);
		mIndicator.setPageColor(0x88FFFFFF);
		mIndicator.setStrokeWidth(0);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		addView(mIndicator, indicatorParams);
		mIndicator.setViewPager(mViewPager);
		// The dots stay hidden until setAdList sees more than one ad, since a single page has no
		// position to show.
		mIndicator.setVisibility(View.GONE);
	}

	/**
	 * 设置要显示的广告，回到第一张。null 当作空列表。
	 */
	public void setAdList(List<Ad> adList) {
		mAdList = adList == null ? new ArrayList<Ad>() : adList;
		// The adapter is notified after mAdList is swapped so getCount reads the new size. The
		// indicator is notified last, after the pager already has its new page count.
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(0, false);
		mIndicator.setVisibility(mAdList.size() > 1 ? View.VISIBLE : View.GONE);
		mIndicator.notifyDataSetChanged();
	}

	public void setOnAdItemClickListener(OnAdItemClickListener listener) {
		mListener = listener;
	}

	private int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 列表换了以后每页都重新生成
		 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every live page on
			// notifyDataSetChanged, so no page keeps an image from the previous list.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is fixed when the page is built. Comparing it with the current list
					// size stops a click from reporting an index that a shorter, newer list no
					// longer has.
					if (mListener != null && position < mAdList.size()) {
						mListener.onAdItemClick(position);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			Ad ad = mAdList.get(position);
			// A null entry still gets a blank, clickable page; its position is not skipped.
			if (ad != null) {
				BitmapHelper.getBaseBitmapUtils().display(imageView, ad.getImgUrl());
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
