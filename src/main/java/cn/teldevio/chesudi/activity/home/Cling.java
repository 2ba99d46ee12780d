/*
 * Draws a dimmed, multi-step guide overlay over a home screen and moves through its steps on taps.
 * Each frame, dispatchDraw hands off to one handler per step. That handler paints a semi-opaque
 * black layer into an offscreen bitmap, punches a rounded transparent hole over one target view,
 * frames it, and places a tip image, a next button and a skip button. Each handler stores its next
 * button's rectangle, and checkNextClick compares the last down and up points against it. init()
 * must run before anything is drawn, and setContentView must run before steps 1 to 5, whose
 * handlers skip drawing while their views are null. Finishing or skipping hides the overlay,
 * switches the sliding menu to full-screen touch mode and writes a flag to shared preferences.
 */
package cn.teldevio.chesudi.activity.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.teldevio.chesudi.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class Cling extends FrameLayout {

	private boolean mIsInitialized;
	private Paint mErasePaint;
	/**
	 * Rounded hole punched by the most recent handler; it is rebuilt on every frame.
	 */
	private RectF mErast;
	private float density;
	private Drawable nextStep;
	/**
	 * Coordinates of the last ACTION_DOWN and ACTION_UP, in this view's pixels. A button counts as
	 * tapped only when both points fall inside its rectangle.
	 */
	private int downX;
	private int downY;
	private int upX;
	private int upY;
	/**
	 * Hit rectangles of the next button for steps 0 to 5, in order. Each is filled only while its
	 * step is drawn, so it is empty until that step has rendered once.
	 */
	private Rect nextStep1;
	private Rect nextStep2;
	private Rect nextStep3;
	private Rect nextStep4;
	private Rect nextStep5;
	private Rect nextStep6;
	private View contentView;
	private View allView;
	private Drawable skipAll;
	/**
	 * Current guide step. Values 0 to 5 choose a handler, and 6 means the guide has finished.
	 */
	private int step = 0;
	/**
	 * Start time of the car animation in step 0. It is taken when the view is constructed, not
	 * when step 0 is first drawn.
	 */
	private long starttime = System.currentTimeMillis();
	/**
	 * Duration of the car slide in milliseconds.
	 */
	private int totaltime = 5000;
	private Drawable moveTip;
	/**
	 * Hit area of the skip button. Only handlerCarMoving assigns it, but the later steps draw the
	 * button from the same width-based formula.
	 */
	private Rect skipR;
	private Drawable wordTip;
	private Drawable knowTip;
	private SlidingMenu smenu;
	private GradientDrawable gd;
	private Context context;

	public Cling(Context context) {
		this(context, null);
	}

	public Cling(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Cling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The given view is the whole screen layout, and the scroll_view found inside it is what the
	 * steps scroll and measure against.
	 */
	public void setContentView(View view) {
		allView = view;
		contentView = view.findViewById(R.id.scroll_view);
	}

	/**
	 * The guard makes repeated calls harmless, and mIsInitialized is what lets dispatchDraw start
	 * drawing the overlay.
	 */
	public void init() {
		if (!mIsInitialized) {
			mErasePaint = new Paint();
			// With PorterDuff MULTIPLY, a source alpha of 0 gives result alpha Sa*Da = 0 and
			// premultiplied colour 0. Shapes drawn with this paint therefore clear the pixels they
			// cover, which turns the round rectangles into transparent holes.
			mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			mErasePaint.setColor(0xFFFFFF);
			mErasePaint.setAlpha(0);

			DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
			density = mDisplayMetrics.density;
			nextStep = getResources().getDrawable(R.drawable.next_step);
			skipAll = getResources().getDrawable(R.drawable.skip_all);
			knowTip = getResources().getDrawable(R.drawable.i_know);
			gd = (GradientDrawable) getResources().getDrawable(
					R.drawable.guard_x_bg);

			mIsInitialized = true;
			nextStep1 = new Rect();
			nextStep2 = new Rect();
			nextStep3 = new Rect();
			nextStep4 = new Rect();
			nextStep5 = new Rect();
			nextStep6 = new Rect();
			skipR = new Rect();

		}
	}

	/**
	 * Always returns true, so the overlay takes every touch and nothing underneath receives it
	 * while the guide is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case android.view.MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();
			upY = (int) event.getY();
			checkNextClick();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * The overlay is painted before super.dispatchDraw, so this layout's own children draw on top
	 * of it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mIsInitialized) {
			handlerClip(canvas);
		}
		super.dispatchDraw(canvas);
	}

	// Draws the overlay of the current guide step
	private void handlerClip(Canvas canvas) {
		switch (step) {
		case 0:
			moveTip = getResources().getDrawable(R.drawable.car_move);
			wordTip = getResources().getDrawable(R.drawable.guird_step1_f);
			handlerCarMoving(canvas);
			break;
		case 1:
			wordTip = getResources().getDrawable(R.drawable.guird_step2_f);
			handlerSpeedRentArea(canvas);
			break;
		case 2:
			wordTip = getResources().getDrawable(R.drawable.guird_step3_f);
			handlerFour(canvas);
			break;
		case 3:
			wordTip = getResources().getDrawable(R.drawable.guird_step4_f);
			handlerCarIn(canvas);
			break;
		case 4:
			wordTip = getResources().getDrawable(R.drawable.guird_step5_f);
			handlerSearch(canvas);
			break;
		case 5:
			wordTip = getResources().getDrawable(R.drawable.guird_step6_f);
			handlerMenu(canvas);
		default:
			break;
		}
	}

	private void handlerMenu(Canvas canvas) {

		if (allView != null) {
			Bitmap b = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(0xCC000000);
			int offsetheight = 0;
			contentView.scrollTo(0, offsetheight);
			View first = allView
					.findViewById(R.id.fragment_main_icon_menu_layout);
			View era = allView.findViewById(R.id.fragment_main_icon_menu);
			int top = era.getTop();

			// Fixed spacing converted to pixels. With density 2, span is 14: the hole reaches 7 px
			// past each side of the menu layout, and the frame reaches 14 px.
			int span = (int) (7 * density);
			mErast = new RectF(first.getLeft() - span / 2, top,
					first.getLeft() + first.getWidth() + span / 2,
					era.getHeight() + top + 2);
			c.drawRoundRect(mErast, 8 * density, 8 * density, mErasePaint);
			gd.setBounds(first.getLeft() - span, top - span / 2, first.getLeft()
					+ first.getWidth() + span, era.getHeight() + top + span / 2 + 2);
			gd.draw(c);
			// Integer division happens first, so a height of 100 gives 33*4 = 132 px below the
			// top, not 133.
			top += first.getHeight() / 3 * 4;
			wordTip.setBounds((getWidth() - wordTip.getIntrinsicWidth()) / 2, top,
					(getWidth() + wordTip.getIntrinsicWidth()) / 2, top
							+ wordTip.getIntrinsicHeight());
			wordTip.draw(c);
			top += wordTip.getIntrinsicHeight() + 54 * density;
			nextStep6.set((getWidth() - knowTip.getIntrinsicWidth()) / 2, top,
					(getWidth() + knowTip.getIntrinsicWidth()) / 2, top
							+ knowTip.getIntrinsicHeight());
			knowTip.setBounds(nextStep6);
			knowTip.draw(c);
			top = (int) (20 * density);
			int left = (getWidth() - skipAll.getIntrinsicWidth()) / 2;
			skipAll.setBounds(left, top, left + skipAll.getIntrinsicWidth(), top
					+ skipAll.getIntrinsicHeight());
			skipAll.draw(c);
			canvas.drawBitmap(b, 0, 0, null);
		}

	}

	/**
	 * Step 4 highlights the filter view with a hole expanded by span on every side. Because the
	 * button drawn here is nextStep, nextStep5 is its hit area.
	 */
	private void handlerSearch(Canvas canvas) {
		if (allView != null) {
			Bitmap b = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(0xCC000000);
			int offsetheight = 0;

			contentView.scrollTo(0, offsetheight);

			View first = allView.findViewById(R.id.fragment_main_shaixuan);
			int top = first.getTop();
			int span = (int) (7 * density);
			mErast = new RectF(first.getRight() - first.getWidth() - span, top
					- span, first.getRight() + span, first.getHeight() + top
					+ span);
			c.drawRoundRect(mErast, 8 * density, 8 * density, mErasePaint);
			// span / 2 * 3 is evaluated left to right in integers. With span 14 it gives 21, so
			// the frame sits 7 px outside the hole.
			gd.setBounds(first.getRight() - first.getWidth() - span / 2 * 3, top
					- span / 2 * 3, first.getRight() + span / 2 * 3, first
					.getHeight() + top + span / 2 * 3);
			gd.draw(c);
			top += first.getHeight() / 3 * 4;
			// The tip is right-aligned with the screen edge, below the highlighted view.
			wordTip.setBounds(getWidth() - wordTip.getIntrinsicWidth(), top,
					getWidth(), top + wordTip.getIntrinsicHeight());
			wordTip.draw(c);
			top += wordTip.getIntrinsicHeight() + 74 * density;
			nextStep5.set((getWidth() - nextStep.getIntrinsicWidth()) / 2, top,
					(getWidth() + nextStep.getIntrinsicWidth()) / 2, top
							+ nextStep.getIntrinsicHeight());
			nextStep.setBounds(nextStep5);
			nextStep.draw(c);
			top = (int) (20 * density);
			int left = (getWidth() - skipAll.getIntrinsicWidth()) / 2;
			skipAll.setBounds(left, top, left + skipAll.getIntrinsicWidth(), top
					+ skipAll.getIntrinsicHeight());
			skipAll.draw(c);
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	/**
	 * Step 3 scrolls the content back to the top and highlights a view aligned to the right edge
	 * of the screen, with the tip above it and the next button below first_layout.
	 */
	private void handlerCarIn(Canvas canvas) {
		if (contentView != null) {
			Bitmap b = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(0xCC000000);

			int offsetheight = 0;

			contentView.scrollTo(0, offsetheight);
			View first = contentView.findViewById(R.id.first_layout);
			View era = contentView.findViewById(R.id.fragment_main_liangche_jiameng);
			// Offsets inside scroll_view are converted to overlay coordinates by adding
			// scroll_view's own top.
			int top = contentView.getTop() + first.getTop();
			int span = (int) (10 * density);
			// The hole spans era's width measured in from the right edge, inset by span on both
			// sides.
			mErast = new RectF(getWidth() - era.getWidth() + span, top, getWidth()
					- span, era.getHeight() + top);
			c.drawRoundRect(mErast, 8 * density, 8 * density, mErasePaint);
			gd.setBounds(getWidth() - era.getWidth() + span / 2, top - span / 2,
					getWidth() - span / 2, era.getHeight() + top + span / 2);
			gd.draw(c);
			// The tip is placed so its bottom sits 2*span above the hole, and top is then restored
			// for the button placement below.
			top -= span * 2;
			wordTip.setBounds(getWidth() - wordTip.getIntrinsicWidth(), top
					- wordTip.getIntrinsicHeight(), getWidth(), top);
			wordTip.draw(c);
			top += span * 2;
			top += first.getHeight() + 34 * density;
			nextStep4.set((getWidth() - nextStep.getIntrinsicWidth()) / 2, top,
					(getWidth() + nextStep.getIntrinsicWidth()) / 2, top
							+ nextStep.getIntrinsicHeight());
			nextStep.setBounds(nextStep4);
			nextStep.draw(c);
			top = (int) (20 * density);
			int left = (getWidth() - skipAll.getIntrinsicWidth()) / 2;
			skipAll.setBounds(left, top, left + skipAll.getIntrinsicWidth(), top
					+ skipAll.getIntrinsicHeight());
			skipAll.draw(c);
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	/**
	 * Step 2 scrolls layout_second into view near the bottom edge and highlights it there. The tip
	 * and next button are stacked upward above it.
	 */
	private void handlerFour(Canvas canvas) {
		if (contentView != null) {
			Bitmap b = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(0xCC000000);
			View first = contentView.findViewById(R.id.layout_second);

			int top = contentView.getTop() + first.getTop();
			int height = getHeight();
			int fheight = first.getHeight();
			// Scroll amount that puts the element's bottom 5 px inside the view. With top 900,
			// element height 400 and view height 1200, y is 105, so the bottom at 1300 lands at
			// 1195.
			int y = fheight + top - height + 5;
			contentView.scrollTo(0, y);

			int span = (int) (10 * density);

			// The hole is anchored to the screen bottom instead of top, because after the scroll
			// the element sits at the bottom.
			mErast = new RectF(span, height - first.getHeight(),
					first.getWidth() - span, height - span);
			c.drawRoundRect(mErast, 8 * density, 8 * density, mErasePaint);
			gd.setBounds(span / 2, height - span / 2 - first.getHeight(),
					first.getWidth() - span / 2, height - span / 2);
			gd.draw(c);
			int top1 = height - span / 2 + 5 - first.getHeight();
			wordTip.setBounds((getWidth() - wordTip.getIntrinsicWidth()) / 2, top1
					- wordTip.getIntrinsicHeight(), (getWidth() + wordTip
					.getIntrinsicWidth()) / 2, top1);
			wordTip.draw(c);
			// top1 moves up past the tip and a 36 dp gap, and becomes the bottom edge of the next
			// button.
			top1 = (int) (top1 - wordTip.getIntrinsicHeight() - 36 * density);
			nextStep3.set((getWidth() - nextStep.getIntrinsicWidth()) / 2, top1
					- nextStep.getIntrinsicHeight(), (getWidth() + nextStep
					.getIntrinsicWidth()) / 2, top1);
			nextStep.setBounds(nextStep3);
			nextStep.draw(c);
			top = (int) (20 * density);
			int left = (getWidth() - skipAll.getIntrinsicWidth()) / 2;
			skipAll.setBounds(left, top, left + skipAll.getIntrinsicWidth(), top
					+ skipAll.getIntrinsicHeight());
			skipAll.draw(c);
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	/**
	 * Step 1 highlights a view at its unscrolled position, inset by span from the left and from
	 * its own right edge. The tip sits just above the view, right-aligned, and the next button
	 * goes 54 dp below first_layout.
	 */
	private void handlerSpeedRentArea(Canvas canvas) {
		if (contentView != null) {
			Bitmap b = Bitmap.createBitmap(getMeasuredWidth(),
					getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);

			c.drawColor(0xCC000000);
			View first = contentView.findViewById(R.id.first_layout);
			View era = contentView.findViewById(R.id.fragment_main_jisu_zuche);
			int top = contentView.getTop() + first.getTop();

			int span = (int) (10 * density);
			mErast = new RectF(span, top, era.getWidth() - span, era.getHeight()
					+ top);
			c.drawRoundRect(mErast, 8 * density, 8 * density, mErasePaint);
			gd.setBounds(span / 2, top - span / 2, era.getWidth() - span / 2, era
					.getHeight() + top + span / 2);
			gd.draw(c);
			top -= span;
			wordTip.setBounds(getWidth() - wordTip.getIntrinsicWidth(), top
					- wordTip.getIntrinsicHeight(), getWidth(), top);
			wordTip.draw(c);
			top += span;
			top += first.getHeight() + 54 * density;
			nextStep2.set((getWidth() - nextStep.getIntrinsicWidth()) / 2, top,
					(getWidth() + nextStep.getIntrinsicWidth()) / 2, top
							+ nextStep.getIntrinsicHeight());
			nextStep.setBounds(nextStep2);
			nextStep.draw(c);
			top = (int) (20 * density);
			int left = (getWidth() - skipAll.getIntrinsicWidth()) / 2;
			skipAll.setBounds(left, top, left + skipAll.getIntrinsicWidth(), top
					+ skipAll.getIntrinsicHeight());
			skipAll.draw(c);
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	/**
	 * Step 0 needs neither content view. It slides a car image in from the left, centres the tip
	 * and next button around the middle, and keeps redrawing itself.
	 */
	private void handlerCarMoving(Canvas canvas) {
		// These null checks cover a draw that runs before init() or handlerClip has loaded the
		// drawables.
		if (skipAll == null) {
			skipAll = getResources().getDrawable(R.drawable.skip_all);
		}
		if (moveTip == null) {
			moveTip = getResources().getDrawable(R.drawable.car_move);
		}
		if (wordTip == null) {
			wordTip = getResources().getDrawable(R.drawable.guird_step1_f);
		}
		Bitmap b = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		c.drawColor(0xCC000000);
		int width = getWidth();
		int hight = getHeight();
		int top = (int) (20 * density);
		int left = (width - skipAll.getIntrinsicWidth()) / 2;
		skipR.set(left, top, left + skipAll.getIntrinsicWidth(), top
				+ skipAll.getIntrinsicHeight());
		skipAll.setBounds(skipR);
		skipAll.draw(c);

		// The car slides in from the left until it reaches the center
		int totaldistance = moveTip.getIntrinsicWidth() / 2 + width / 2;
		long t = System.currentTimeMillis();
		// The product is computed in long before the cast. With a 200 px car on a 1080 px screen,
		// totaldistance is 640, so after 2500 ms the right edge is at 320; from 5000 ms on it
		// stays at 640.
		int span = (int) ((t - starttime) * totaldistance / totaltime);
		if (span >= totaldistance) {
			span = totaldistance;
		}
		moveTip.setBounds(span - moveTip.getIntrinsicWidth(), (hight - moveTip
				.getIntrinsicHeight()) / 2, span, (moveTip.getIntrinsicHeight() + hight) / 2);
		moveTip.draw(c);

		// Centre of the tip, placed 41 dp plus half the tip's height above the middle of the
		// screen.
		int cneterY = (int) ((hight) / 2 - 41 * density - wordTip
				.getIntrinsicHeight() / 2);

		wordTip.setBounds((width - wordTip.getIntrinsicWidth()) / 2, cneterY
				- wordTip.getIntrinsicHeight() / 2, (wordTip.getIntrinsicWidth() + width) / 2,
				wordTip.getIntrinsicHeight() / 2 + cneterY);
		wordTip.draw(c);

		// Centre of the next button, placed 62 dp plus half its height below the middle of the
		// screen.
		cneterY = (int) ((hight) / 2 + 62 * density + nextStep
				.getIntrinsicHeight() / 2);

		nextStep1.set((width - nextStep.getIntrinsicWidth()) / 2, cneterY
				- nextStep.getIntrinsicHeight() / 2, (nextStep
				.getIntrinsicWidth() + width) / 2, nextStep.getIntrinsicHeight() / 2
				+ cneterY);
		nextStep.setBounds(nextStep1);
		nextStep.draw(c);
		canvas.drawBitmap(b, 0, 0, null);
		// Redraws about every 100 ms for as long as step 0 is drawn, and this keeps running after
		// the car has stopped.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 100);

	}

	/**
	 * Skip is checked first and can end the guide from any step. Otherwise only the current step's
	 * rectangle is tested, so a tap on another step's stale rectangle does nothing. Always returns
	 * false.
	 */
	boolean checkNextClick() {
		if (skipR != null && skipR.contains(downX, downY)
				&& skipR.contains(upX, upY)) {
			setVisibility(View.GONE);
			if (smenu != null) {
				smenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
			saveLocal();
		} else {
			switch (step) {
			case 0:
				if (nextStep1 != null && nextStep1.contains(downX, downY)
						&& nextStep1.contains(upX, upY)) {
					step = 1;
					invalidate();
				}
				break;
			case 1:
				if (contentView != null && nextStep2 != null
						&& nextStep2.contains(downX, downY)
						&& nextStep2.contains(upX, upY)) {
					step = 2;
					invalidate();
				}
				break;
			case 2:
				if (contentView != null && nextStep3 != null
						&& nextStep3.contains(downX, downY)
						&& nextStep3.contains(upX, upY)) {
					step = 3;
					// The content is scrolled back to the top because step 2 scrolled it down and
					// the next steps measure from an unscrolled layout.
					contentView.scrollTo(0, 0);
					invalidate();
				}
				break;
			case 3:
				if (contentView != null && nextStep4 != null
						&& nextStep4.contains(downX, downY)
						&& nextStep4.contains(upX, upY)) {
					step = 4;
					contentView.scrollTo(0, 0);
					invalidate();
				}
				break;
			case 4:
				if (allView != null && nextStep5 != null
						&& nextStep5.contains(downX, downY)
						&& nextStep5.contains(upX, upY)) {
					step = 5;
					contentView.scrollTo(0, 0);
					invalidate();
				}
				break;
			case 5:
				if (allView != null && nextStep6 != null
						&& nextStep6.contains(downX, downY)
						&& nextStep6.contains(upX, upY)) {
					// Step 6 matches no handler, so even if a draw happens before the view is
					// hidden, the overlay stays empty.
					step = 6;
					if (smenu != null) {
						smenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}
					saveLocal();
					setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Writes true under the key "1.5.1" in the private "guard_step" preferences. commit() writes
	 * synchronously on the calling thread.
	 */
	private void saveLocal() {
		SharedPreferences p = context.getSharedPreferences("guard_step",
				Context.MODE_PRIVATE);
		p.edit().putBoolean("1.5.1", true).commit();
	}

	/**
	 * Optional. When it is set, ending the guide switches this menu's above-view touch mode to
	 * full screen.
	 */
	public void setMenu(SlidingMenu menu) {
		smenu = menu;
	}

}
