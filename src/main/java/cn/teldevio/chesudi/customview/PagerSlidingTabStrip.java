/*
 * Horizontal scroll view that holds one text tab per ViewPager page. setViewPager gives the
 * pager's single page-change listener slot to the inner PageListener and builds the tabs through
 * notifyDataSetChanged. PageListener records the page and swipe fraction, scrolls the strip,
 * restyles the selected tab and invalidates. It then forwards each event to the listener given to
 * setOnPageChangeListener, and onDraw reads the same state to slide the indicator. Sizes start as
 * dp or sp defaults that the constructor converts to px, XML attributes then override them, and
 * setters can change them later.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

/**
 * ViewPager 上方的选项卡条：每页一个文字选项卡（文字取 adapter 的 getPageTitle），
 * 当前页下方画指示条，底部画一条细线，选项卡之间画分隔线；点选项卡切到对应页。
 * ViewPager 只能有一个 OnPageChangeListener，setViewPager 之后由本控件占用，
 * 页面外部要监听翻页请用 setOnPageChangeListener。
 * 样式可在布局里用 psts* 属性设置（见 attrs.xml 的 PagerSlidingTabStrip），也可用各个 setter 设置。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Wrap-content width, with one instance shared by every tab.
	 */
	private final LinearLayout.LayoutParams mDefaultTabLayoutParams;
	/**
	 * Zero width with weight 1, so all tabs split the strip width equally.
	 */
	private final LinearLayout.LayoutParams mExpandedTabLayoutParams;

	private final PageListener mPageListener = new PageListener();
	/** 页面设置的翻页监听，翻页事件先由本控件处理再转给它 */
	private OnPageChangeListener mDelegatePageListener;

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;

	/**
	 * Taken from the adapter in notifyDataSetChanged. The loops treat it as the number of children
	 * in mTabsContainer.
	 */
	private int mTabCount;

	/** 当前选中的页 */
	private int mSelectedPosition = 0;
	/** 滑动中左边那一页及其偏移比例，用来画指示条 */
	private int mCurrentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the swipe from mCurrentPosition toward the next page.
	 */
	private float mCurrentPositionOffset = 0f;

	private final Paint mRectPaint;
	private final Paint mDividerPaint;

	/**
	 * ARGB colours; XML attributes can override the first three.
	 */
	private int mIndicatorColor = 0xFF666666;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;

	private boolean mShouldExpand = false;
	private boolean mTextAllCaps = true;

	/**
	 * These hold dp values, and the text size holds sp, until the constructor converts them to px.
	 * mScrollOffset is how far from the left edge a scrolled-to tab stays.
	 */
	private int mScrollOffset = 52;
	private int mIndicatorHeight = 8;
	private int mUnderlineHeight = 2;
	private int mDividerPadding = 12;
	private int mTabPadding = 24;
	private int mDividerWidth = 1;

	/** 文字大小，单位 px */
	private int mTabTextSize = 12;
	private int mTabTextColor = 0xFF666666;
	private int mSelectedTabTextColor = 0xFF666666;

	/**
	 * Last position passed to scrollTo, used to skip repeated scrolls to the same place.
	 */
	private int mLastScrollX = 0;

	/** 选项卡背景：drawable 资源（psts TabBackground），或颜色资源（setTabBgColorResource） */
	private int mTabBackgroundResId = 0;
	/**
	 * When set, this wins over mTabBackgroundResId in updateTabStyles.
	 */
	private int mTabBgColorResId = 0;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Stretches the container to the full strip width when the tabs are narrower, which the
		// expanded weights need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, but the indicator, underline and dividers are drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: at density 3, 52 dp becomes 156 px.
		mScrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mScrollOffset, dm);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mIndicatorHeight, dm);
		mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mUnderlineHeight, dm);
		mDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDividerPadding, dm);
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mTabPadding, dm);
		mDividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDividerWidth, dm);
		mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTabTextSize, dm);

		// Attribute values override the converted defaults and arrive already in px. The tab text
		// colours and the text size are not read here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
		// Returns the array for reuse, so it must not be read afterwards.
		a.recycle();

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Style.FILL);

		mDividerPaint = new Paint();
		mDividerPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(mDividerWidth);

		mDefaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mExpandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
	}

	/**
	 * 绑定 ViewPager，ViewPager 必须已经设置了 adapter
	 */
	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
		// The adapter is needed at once, because notifyDataSetChanged reads its count and titles.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces any listener already on the pager, which is why other listeners go through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mDelegatePageListener = listener;
	}

	/**
	 * 按 adapter 重新生成选项卡
	 */
	public void notifyDataSetChanged() {
		// setViewPager must have been called first, since mPager is read right away.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab.
			addTextTab(i, title == null ? "" : title.toString());
		}
		mSelectedPosition = mPager.getCurrentItem();
		mCurrentPosition = mSelectedPosition;
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		// Posted rather than run now, because the new tabs have no layout positions yet.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a tab selects its page, and PageListener then updates the strip.
				mPager.setCurrentItem(position);
			}
		});
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		// Using position as the index keeps child i equal to page i.
		mTabsContainer.addView(tab, position, mShouldExpand ? mExpandedTabLayoutParams : mDefaultTabLayoutParams);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			View v = mTabsContainer.getChildAt(i);
			// A colour resource takes precedence over the drawable resource. With neither one set,
			// the tab keeps its current background.
			if (mTabBgColorResId != 0) {
				v.setBackgroundColor(getResources().getColor(mTabBgColorResId));
			} else if (mTabBackgroundResId != 0) {
				v.setBackgroundResource(mTabBackgroundResId);
			}
			// Reapplied here so that setShouldExpand also changes tabs that already exist.
			v.setLayoutParams(mShouldExpand ? mExpandedTabLayoutParams : mDefaultTabLayoutParams);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				// The size is kept in px, hence the explicit unit.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
				tab.setTextColor(i == mSelectedPosition ? mSelectedTabTextColor : mTabTextColor);
				// Caps are only switched on here, never off.
				if (mTextAllCaps) {
					tab.setAllCaps(true);
				}
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Ignores the request when there are no tabs yet or the page has no tab.
		if (mTabCount == 0 || position >= mTabCount) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at zero offset is not shifted, so the strip can rest at its start.
		// Example: tab 3 at left 600 with offset 0 and mScrollOffset 156 scrolls to 444, which
		// keeps the tab 156 px from the left edge.
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Edit mode is the layout preview. Nothing is drawn there, or when there are no tabs.
		if (isInEditMode() || mTabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 当前页下方的指示条，滑动时按偏移比例向下一页过渡
		mRectPaint.setColor(mIndicatorColor);
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Moves toward the next tab during a swipe. Example: current tab spans 0 to 200, the next
		// spans 200 to 400, and the offset is 0.25, so left = 0.25 x 200 + 0.75 x 0 = 50 and right
		// = 250.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

		// 底部细线
		mRectPaint.setColor(mUnderlineColor);
		// Spans the whole container, not only the visible part.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// 选项卡之间的分隔线
		mDividerPaint.setColor(mDividerColor);
		// Draws one divider at the right edge of each tab except the last, inset by
		// mDividerPadding at the top and bottom.
		for (int i = 0; i < mTabCount - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			if (position < mTabCount) {
				// The strip scroll follows the swipe. Example: an offset of 0.5 over a 300 px tab
				// scrolls to 150 px past that tab's left edge.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			// Redraws so that the indicator moves with the finger.
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the swipe settles, the strip snaps to the tab of the page that ended up
				// current.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			// 没有滑动过程（例如直接 setCurrentItem 且不带动画）时也让指示条到位
			mCurrentPosition = position;
			mCurrentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.mIndicatorColor = indicatorColor;
		// Only the drawing changes, so a redraw is enough.
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.mIndicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.mDividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.mUnderlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.mShouldExpand = shouldExpand;
		updateTabStyles();
		// Tab widths change, so layout must run again rather than only a redraw.
		requestLayout();
	}

	/**
	 * @param textSizePx 文字大小，单位 px
	 */
	public void setTextSize(int textSizePx) {
		this.mTabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.mSelectedTabTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * 选项卡背景色
	 * 
	 * @param resId 颜色资源
	 */
	public void setTabBgColorResource(int resId) {
		// Takes precedence over a drawable set through pstsTabBackground.
		this.mTabBgColorResId = resId;
		updateTabStyles();
	}
}
