/*
 * A custom View with two draggable thumbs that select a sub-range of a fixed numeric range.
 * Positions are kept as fractions from 0 to 1, with the min never above the max. They are
 * converted on demand to pixels for drawing and hit-testing, and to whole numbers for callers. A
 * touch-down picks a thumb, and the following moves and the lift update its fraction. The listener
 * hears about moves and the lift but not about the programmatic setters. The setters clamp to the
 * same ordering, so moving the whole range may require setting the max before the min.
 */
package cn.teldevio.chesudi.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 两个滑块的范围选择条（筛选页的租金范围）。
 * 在 [absoluteMinValue, absoluteMaxValue] 之间选一个最小值和一个最大值，两个滑块不交叉；
 * 拖动过程中和松手时都通过 OnRangeSeekBarChangeListener 回报两个值。
 *
 * @param <T> 数值类型，取值为整数（筛选页用 Integer）
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * 取值变化回调
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int LINE_COLOR_DEFAULT = 0xFFDDDDDD;
	private static final int LINE_COLOR_SELECTED = 0xFF0DB9FF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mThumb;
	private final Drawable mThumbPressed;
	private final int mThumbWidth;
	private final int mThumbHeight;
	private final float mLineHeight;
	private final float mPadding;

	private final double mAbsoluteMinValuePrim;
	private final double mAbsoluteMaxValuePrim;

	/** 两个滑块的位置，0..1 */
	private double mNormalizedMinValue = 0d;
	private double mNormalizedMaxValue = 1d;

	/**
	 * The thumb being dragged; null when no drag is in progress, which also makes MOVE and UP
	 * events do nothing.
	 */
	private Thumb mPressedThumb = null;
	private OnRangeSeekBarChangeListener<T> mListener;

	private enum Thumb {
		MIN, MAX
	}

	/**
	 * @param absoluteMinValue 可选的最小值
	 * @param absoluteMaxValue 可选的最大值
	 * @param context 上下文
	 * @param thumbResId 滑块图片
	 * @param thumbPressedResId 按下时的滑块图片
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int thumbResId,
			int thumbPressedResId) {
		super(context);
		mAbsoluteMinValuePrim = absoluteMinValue.doubleValue();
		mAbsoluteMaxValuePrim = absoluteMaxValue.doubleValue();

		mThumb = getResources().getDrawable(thumbResId);
		mThumbPressed = getResources().getDrawable(thumbPressedResId);
		int defaultSize = dp2px(24);
		// A drawable with no intrinsic size (0 or less) falls back to 24 dp in both directions.
		mThumbWidth = mThumb.getIntrinsicWidth() > 0 ? mThumb.getIntrinsicWidth() : defaultSize;
		mThumbHeight = mThumb.getIntrinsicHeight() > 0 ? mThumb.getIntrinsicHeight() : defaultSize;
		mLineHeight = dp2px(3);
		// Half a thumb of inset at each end, so a thumb at 0 or 1 is drawn fully inside the view.
		mPadding = mThumbWidth / 2f;

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(mNormalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(mNormalizedMaxValue);
	}

	/**
	 * 设置选中的最小值，超出范围的取边界，不会超过当前最大值
	 */
	public void setSelectedMinValue(T value) {
		// A zero-width range has only one possible value, so the thumb is pinned to its end.
		if (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim == 0) {
			setNormalizedMinValue(0d);
		} else {
			// Clamped against the current max. With the selection at [0, 100], setting the min to
			// 400 yields 100, so set the max first when moving the range upward.
			setNormalizedMinValue(valueToNormalized(value));
		}
	}

	/**
	 * 设置选中的最大值，超出范围的取边界，不会小于当前最小值
	 */
	public void setSelectedMaxValue(T value) {
		if (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim == 0) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Masking removes the pointer-index bits; pointer-down and pointer-up actions of other
		// fingers match no case and are simply consumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPressedThumb = evalPressedThumb(event.getX());
			if (mPressedThumb == null) {
				// A touch that misses both thumbs goes to the default View handling, and its
				// result is returned.
				return super.onTouchEvent(event);
			}
			setPressed(true);
			// 拖动时不让外层 ScrollView 抢走事件
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// DOWN moves the thumb to the finger but does not notify; listeners first hear about
			// the drag on MOVE.
			trackTouchEvent(event);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPressedThumb != null) {
				trackTouchEvent(event);
				notifyValuesChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPressedThumb != null) {
				trackTouchEvent(event);
				setPressed(false);
				mPressedThumb = null;
				invalidate();
				notifyValuesChanged();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends the drag without a final callback, leaving the thumb where the last MOVE
			// put it.
			if (mPressedThumb != null) {
				setPressed(false);
				mPressedThumb = null;
				invalidate();
			}
			break;
		}
		return true;
	}

	private void notifyValuesChanged() {
		if (mListener != null) {
			mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	private void trackTouchEvent(MotionEvent event) {
		// The fraction is clamped to 0..1 and then against the other thumb, so a dragged thumb
		// stops where it meets the other one.
		double value = screenToNormalized(event.getX());
		if (Thumb.MIN == mPressedThumb) {
			setNormalizedMinValue(value);
		} else if (Thumb.MAX == mPressedThumb) {
			setNormalizedMaxValue(value);
		}
	}

	/**
	 * 找出按下的是哪个滑块；两个滑块重叠时，按在左半边取最小值滑块，否则取最大值滑块
	 */
	private Thumb evalPressedThumb(float touchX) {
		boolean minPressed = isInThumbRange(touchX, mNormalizedMinValue);
		boolean maxPressed = isInThumbRange(touchX, mNormalizedMaxValue);
		// When the thumbs overlap, a touch right of the view's middle picks MIN, and any other
		// touch picks MAX. At the right end the max thumb cannot move further right, so picking
		// MIN lets the pair be pulled apart; the reverse holds at the left end.
		if (minPressed && maxPressed) {
			return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
		} else if (minPressed) {
			return Thumb.MIN;
		} else if (maxPressed) {
			return Thumb.MAX;
		}
		return null;
	}

	private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
		// Only horizontal distance counts; a touch at any height inside the view can hit.
		return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= mThumbWidth / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is 200 px when the parent leaves it unspecified; otherwise the offered width
		// is taken whole. The height is the thumb height, reduced if the parent offers less.
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = mThumbHeight;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() * 0.5f;

		// 整条灰线
		RectF rect = new RectF(mPadding, centerY - mLineHeight / 2, getWidth() - mPadding,
				centerY + mLineHeight / 2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(LINE_COLOR_DEFAULT);
		canvas.drawRect(rect, mPaint);

		// 两个滑块之间的选中段
		rect.left = normalizedToScreen(mNormalizedMinValue);
		// Only left and right change, so the selected segment keeps the grey line's top and bottom
		// and covers the track exactly between the thumb centres.
		rect.right = normalizedToScreen(mNormalizedMaxValue);
		mPaint.setColor(LINE_COLOR_SELECTED);
		canvas.drawRect(rect, mPaint);

		// The thumbs are drawn after the track so they sit on top; the dragged thumb uses the
		// pressed drawable.
		drawThumb(canvas, normalizedToScreen(mNormalizedMinValue), Thumb.MIN == mPressedThumb);
		drawThumb(canvas, normalizedToScreen(mNormalizedMaxValue), Thumb.MAX == mPressedThumb);
	}

	private void drawThumb(Canvas canvas, float screenCoord, boolean pressed) {
		Drawable thumb = pressed ? mThumbPressed : mThumb;
		int left = (int) (screenCoord - mThumbWidth / 2f);
		// Centred vertically; when the view is shorter than the thumb, which onMeasure allows, top
		// is negative and the drawable is clipped.
		int top = (int) (getHeight() * 0.5f - mThumbHeight / 2f);
		thumb.setBounds(left, top, left + mThumbWidth, top + mThumbHeight);
		thumb.draw(canvas);
	}

	private void setNormalizedMinValue(double value) {
		// Example: with the max at 0.6, a value of 0.8 becomes 0.6 and a value of -0.2 becomes 0.
		mNormalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, mNormalizedMaxValue)));
		invalidate();
	}

	private void setNormalizedMaxValue(double value) {
		mNormalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, mNormalizedMinValue)));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Maps linearly back to the absolute range, and the result is always an Integer whatever T
		// is. Example: for the range 0..100 and the fraction 0.125, the value is 12.5, which
		// rounds to 13.
		double value = mAbsoluteMinValuePrim + normalized * (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim);
		// 先保留两位小数，再取最近的整数
		return (T) Integer.valueOf((int) Math.round(Math.round(value * 100) / 100d));
	}

	private double valueToNormalized(T value) {
		if (0 == mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim) {
			return 0d;
		}
		// Values outside the absolute range give fractions outside 0..1, which the setters then
		// clamp.
		return (value.doubleValue() - mAbsoluteMinValuePrim) / (mAbsoluteMaxValuePrim - mAbsoluteMinValuePrim);
	}

	private float normalizedToScreen(double normalizedCoord) {
		// Example: a width of 300 and a 24 px thumb give a padding of 12 and a 276 px track, so
		// the fraction 0.5 maps to x = 150.
		return (float) (mPadding + normalizedCoord * (getWidth() - 2 * mPadding));
	}

	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Before layout the width is 0, so touches map to 0 instead of dividing by a zero or
		// negative span.
		if (width <= 2 * mPadding) {
			return 0d;
		}
		double result = (screenCoord - mPadding) / (width - 2 * mPadding);
		return Math.min(1d, Math.max(0d, result));
	}

	private int dp2px(float dp) {
		// Truncates to whole pixels: 3 dp at density 1.5 gives 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
