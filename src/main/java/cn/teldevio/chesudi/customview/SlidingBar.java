/*
 * A square dial view with a draggable handle, used to pick either an hour (30 degrees per step) or
 * a minute (6 degrees per step) depending on a styled boolean attribute. A touch that lands on the
 * handle's hit box starts a drag, and each move turns the pointer position into a clockwise angle
 * from 12 o'clock stored in mSweep. On release the angle is rounded, with minutes snapped to
 * quarter hours, and onDraw eases mSweep toward that target one step per frame. The hour dial also
 * draws the "HH:MM" text, reading minutes from its linked minute dial, which in turn invalidates
 * its linked hour dial whenever it redraws.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;

import java.util.Calendar;

public class SlidingBar extends View {
	/**
	 * Degrees the hour dial moves per frame while easing to its snapped position.
	 */
	private static final float SWEEP_INC = 2;
	private static final int INVALID_POINTER = -1;
	/**
	 * True selects the hour dial's drawables, sizes, rounding and centre text; false selects the
	 * minute dial.
	 */
	private boolean hourOrMinute;
	private int colorselect;
	private int colornot;
	private int[] points = new int[24];
	private RectF[] mOvals;
	private Paint[] mPaints;
	private boolean[] mUseCenters;
	
	/**
	 * Chooses which half of the day applies: when false, 12 is added to hours below 12 in the
	 * displayed and returned hour.
	 */
	private boolean moon;

	/**
	 * Current handle angle in degrees, clockwise from 12 o'clock; a drag yields values in (0,
	 * 360].
	 */
	private float mSweep;
	/**
	 * Angle the handle eases toward after release; only used while hasAdjust is true.
	 */
	private float targetSweep;
	/**
	 * Canvas angle 270 points straight up, so arcs start at 12 o'clock.
	 */
	private float mStart = 270;
	/**
	 * Dial this minute dial invalidates on every draw.
	 */
	private SlidingBar hour;
	/**
	 * Dial whose getTime() supplies the minutes in the centre text.
	 */
	private SlidingBar other;
	private Paint mFramePaint;
	/**
	 * Inset subtracted from the half-width when placing the handle's hit box.
	 */
	private int inditor = 40;
	/**
	 * Captured once at construction, so the date and hour used to grey out past time are those of
	 * that moment.
	 */
	private Calendar cal;
	/**
	 * Last rounded hour or minute; rewritten as a side effect by getTime, getActualTime and the
	 * snap step.
	 */
	private int defaulthour = 0;
	/**
	 * True while the post-release easing animation is running.
	 */
	private boolean hasAdjust;
	private int centerX;
	private int dishSpan;
	private int allSpan;
	private Drawable hourDrawable;
	private Drawable hourbg;
	/**
	 * Touch hit box for the handle, rebuilt from mSweep on every draw.
	 */
	private RectF hourIndicator = new RectF();
	/**
	 * Dead zone around the centre where moves are ignored, since the angle there swings wildly.
	 */
	private RectF notincludeRcet = new RectF();
	private Rect propleRect = new Rect();
	private Rect proplebgRect = new Rect();
	private int defaultwidth;
	private int defaulthight;
	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	protected int mActivePointerId = INVALID_POINTER;

	public SlidingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SlidingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SlidingBar(Context context) {
		super(context);
		init(context, null);
	}

	DateAdapterItem item;
	int type;

	/**
	 * Stores the day item and, if it falls on the selected day of dateItem, presets the handle
	 * from that time; type 1 compares the plain date fields, any other type the fields ending in
	 * "l". Example: hour 15 gives 15 - 12 = 3 and a sweep of 90, i.e. 3 o'clock; minute 20 gives a
	 * sweep of 120. When the days differ only item and type change.
	 */
	public  void setNotrent(DateTimeItem  dateItem, DateAdapterItem item,int type) {
		this.item = item;
		this.type=type;
		if (type == 1) {
	
			if (dateItem.year == item.year && dateItem.day == item.day&&
				dateItem.month == item.month) {
				if (hourOrMinute) {
					int hour=dateItem.hour;
					if(hour>12){
						defaulthour=hour - 12;
					}else{
						defaulthour=hour ;
					}
					mSweep = defaulthour * 30;
					
				} else {
					defaulthour = dateItem.minute;
					mSweep = defaulthour * 6;
				}
			}	
		}else{
			if (dateItem.yearl == item.year && dateItem.dayl == item.day&&
					dateItem.monthl == item.month) {
					if (hourOrMinute) {
						int hour=dateItem.hourl;
						if(hour>12){
							defaulthour=hour - 12;
						}else{
							defaulthour=hour ;
						}
						mSweep = defaulthour * 30;
						
					} else {
						defaulthour = dateItem.minutel;
						mSweep = defaulthour * 6;
					}
			}
			
		}
		
	}

	/**
	 * Switching halves of the day puts the handle back at 12 o'clock.
	 */
	public void setMoon(boolean moon) {
		this.moon = moon;
			mSweep = 0;
			defaulthour = 0;
			invalidate();
	}

	public void setOther(SlidingBar other) {
		this.other = other;
	}

	/**
	 * Sizes are scaled from the background's intrinsic width; e.g. a 582-pixel-wide hour
	 * background gives centerX 10 and a font height of 132. dishSpan uses integer division before
	 * multiplying, and allSpan adds 3 pixels of margin as the inset for both the background and
	 * the arcs.
	 */
	private void init(Context context, AttributeSet attrs) {
		cal = Calendar.getInstance();
		colorselect = getResources().getColor(R.color.blue_light);
		colornot = getResources().getColor(R.color.car_type_3);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PagerSlidingTabStrip);
		// Reads the boolean at styleable index 9, keeping the default false when absent or when
		// attrs is null.
		hourOrMinute = typedArray.getBoolean(9, hourOrMinute);
		typedArray.recycle();
		if (hourOrMinute) {
			hourbg = getResources().getDrawable(R.drawable.hour_bg);
			hourDrawable = getResources().getDrawable(R.drawable.hour_span);
		} else {
			hourbg = getResources().getDrawable(R.drawable.minute_bg);
			hourDrawable = getResources().getDrawable(R.drawable.minute_span);
		}

		int bgwidth = hourbg.getIntrinsicWidth();
		int bgheight = hourbg.getIntrinsicHeight();
		int fontHeight = 0;
		if (hourOrMinute) {
			double h = 20.0 * bgwidth / 582.0 / 2.0;
			centerX = (int) h;
			fontHeight = (int) (132.0 * bgwidth / 582.0);
			dishSpan = hourDrawable.getIntrinsicWidth() / 3 * 2 - centerX;
			allSpan = dishSpan + 3;
		} else {
			centerX = (int) (20.0 * bgwidth / 862.0 / 2.0);
			dishSpan = hourDrawable.getIntrinsicWidth() / 3 * 2 - centerX;
			allSpan = dishSpan + 3;
		}
		// the view is square, sized from the background height
		defaultwidth = bgheight + allSpan;
		defaulthight = defaultwidth;
		mPaints = new Paint[4];
		mUseCenters = new boolean[mPaints.length];
		mOvals = new RectF[mPaints.length];
		mOvals[0] = new RectF();
		mOvals[0].set(allSpan, allSpan, defaultwidth - allSpan, defaulthight
				- allSpan);

		proplebgRect.set(allSpan, allSpan, defaultwidth - allSpan, defaulthight
				- allSpan);
		mOvals[1] = new RectF();
		// The arc oval is inset by centerX more than the background so the stroke sits inside it.
		mOvals[1].set(centerX + allSpan, centerX + allSpan, defaultwidth
				- centerX - allSpan, defaulthight - centerX - allSpan);
		mPaints[1] = new Paint();
		mPaints[1].setAntiAlias(true);
		mPaints[1].setStyle(Style.STROKE);
		// Stroke is 1.5 times centerX, e.g. 15 pixels when centerX is 10.
		double width = centerX * 2.0 * 15.0 / 20.0;
		mPaints[1].setStrokeWidth((int) width);
		mPaints[1].setColor(colorselect);
		mUseCenters[1] = false;
		// The greyed-out paint copies the selected-arc paint so both strokes have the same width.
		mPaints[0] = new Paint(mPaints[1]);
		mPaints[0].setColor(colornot);
		mUseCenters[0] = false;

		mPaints[2] = new Paint();
		mPaints[2].setColor(Color.GRAY);
		mPaints[2].setTextAlign(Align.CENTER);
		mPaints[2].setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		mUseCenters[2] = false;

		mPaints[3] = new Paint();
		mPaints[3].setColor(colorselect);
		mPaints[3].setTextSize(fontHeight);
		mUseCenters[3] = false;
		mFramePaint = new Paint();
		mFramePaint.setAntiAlias(true);
		mFramePaint.setStyle(Style.STROKE);
		mFramePaint.setStrokeWidth(0F);
		mSweep = defaulthour * 30;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		final int action = ev.getAction();
		float x = 0, y = 0;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			final int index = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);
			// Relies on hourIndicator from the last draw; a down outside it leaves the view not
			// dragging.
			determineDrag(ev);
			// A new touch cancels any snap animation still running.
			hasAdjust = false;
			targetSweep = mSweep;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			final int pointerIndex = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger that started off the handle can still begin a drag by sliding onto it.
			if (!mIsBeingDragged) {
				determineDrag(ev);
				if (mIsUnableToDrag) {
					return handled;
				}
			}
			if (mIsBeingDragged) {
				int activePointerIndex = getPointerIndex(ev, mActivePointerId);
				// getPointerIndex resets the id when the pointer is gone, so this move is dropped.
				if (mActivePointerId == INVALID_POINTER) {
					break;
				}
				x = MotionEventCompat.getX(ev, activePointerIndex);
				y = MotionEventCompat.getY(ev, activePointerIndex);
				changeRotateSweep(x, y, getWidth() / 2, getHeight() / 2);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		// A cancelled drag stops where it is, without snapping.
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mActivePointerId = INVALID_POINTER;
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				mActivePointerId = INVALID_POINTER;
				decidingdjustSweep();
			}
			break;
		}
		return true;
	}

	/**
	 * Rounds the current angle to the nearest step with (int)(t*10+5)/10. Hour example: sweep 100
	 * gives t 3.33, 38.3 truncates to 38, /10 gives 3, target 90. Minute example: sweep 100 gives
	 * 17, which falls in [7, 22) and snaps to 15, target 90; minutes below 7 or from 52 up snap to
	 * 0.
	 */
	private void decidingdjustSweep() {
		float tempsweep = mSweep;
		if (hourOrMinute) {
			float t = tempsweep / 30;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour == 12) {
				defaulthour = 0;
			}
		} else {
			float t = tempsweep / 6;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour < 22 && defaulthour >= 7) {
				defaulthour = 15;
			} else if (defaulthour < 37 && defaulthour >= 22) {
				defaulthour = 30;
			} else if (defaulthour < 52 && defaulthour >= 37) {
				defaulthour = 45;
			} else {
				defaulthour = 0;
			}
		}
		hasAdjust = true;
		if (hourOrMinute) {
			targetSweep = defaulthour * 30;
		} else {
			targetSweep = defaulthour * 6;
		}
		// Without this jump, a handle near 12 from the left (e.g. 350) would ease backwards around
		// the whole dial to 0.
		if (targetSweep == 0 && tempsweep > 270) {
			mSweep = 0;
		}
		invalidate();

	}

	/**
	 * Converts the pointer position to a clockwise angle from 12 o'clock. atan of dx over the
	 * upward dy gives (-90, 90), then the quadrant fixes it: lower half adds 180, upper-left adds
	 * 360. Example: 10 right and 10 below the centre gives atan(-1) = -45, plus 180 = 135.
	 */
	private void changeRotateSweep(float x, float y, int cx, int cy) {
		if (notincludeRcet.contains(x, y)) {
			return;
		}
		if (y == cy) {
			if (x > cx) {
				mSweep = 90;
			} else {
				mSweep = 270;
			}
		} else {
			if (x == cx) {
				if (y > cy) {
					mSweep = 180;
				} else {
					mSweep = 360;
				}
			} else {
				double b = Math.toDegrees(Math.atan((x - cx) / (cy
						- y)));

				if (b > 360) {
					b = b - 360;
				}
				if (x > cx) {
					if (y > cy) {
						b = b + 180;
					}
				} else {
					if (y > cy) {
						b = b + 180;
					} else {
						b = b + 360;
					}
				}
				mSweep = (float) b;
			}

		}
		invalidate();
	}

	/**
	 * When the tracked finger lifts, tracking moves to the other of the first two pointers.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

		if (pointerId == mActivePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			mActivePointerId = MotionEventCompat
					.getPointerId(ev, newPointerIndex);
		}
	}

	/**
	 * Does nothing while no pointer is tracked, leaving the previous drag state.
	 */
	private void determineDrag(MotionEvent ev) {
		if (mActivePointerId != INVALID_POINTER) {
			if (hourIndicator.contains(ev.getX(), ev.getY())) {
				mIsBeingDragged = true;
			} else {
				mIsBeingDragged = false;
			}
		}
	}

	private int getPointerIndex(MotionEvent ev, int id) {
		int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
		if (activePointerIndex == -1)
			mActivePointerId = INVALID_POINTER;
		return activePointerIndex;
	}

	public void setHour(SlidingBar hour) {
		this.hour = hour;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		hourbg.setBounds(proplebgRect);
		hourbg.draw(canvas);
		setRectFC(defaultwidth, defaulthight);
		initNotInclude(defaultwidth / 2, defaulthight / 2);
		if (hasAdjust) {
			adjustSweep();
		}
		// The width is passed for both sides because onMeasure makes the view square.
		drawShowHour(canvas, getWidth(), getWidth());
		if (hourOrMinute) {
			drawTime(canvas, defaultwidth / 2, defaulthight / 2);
		} else {
			if (hour != null) {
				// Makes the hour dial redraw its text with the new minutes.
				hour.invalidate();
			}
		}
	}

	private void drawTime(Canvas canvas, int cx, int cy) {
		int h = 0;
		// Truncates rather than rounds, so a handle between marks shows the earlier hour. In the
		// afternoon (moon false) 12 is added below hour 12, e.g. sweep 95 shows 15.
		h = (int) (mSweep / 30);
		if (!moon && h < 12) {
			h += 12;
		}
		int m = 0;
		if (other != null) {
			m =other.getTime();
		}

		// Pads each part to two digits, e.g. hour 9 and minute 5 give "09:05".
		StringBuffer sb = new StringBuffer();
		if (h < 10) {
			sb.append("0" + h + ":");
		} else {
			sb.append(h + ":");
		}
		if (m < 10) {
			sb.append("0" + m);
		} else {
			sb.append(m);
		}
		// Ascent is negative, so subtracting the mean of ascent and descent centres the text
		// vertically on cy.
		float y = cy - (mPaints[3].getFontMetrics().ascent + mPaints[3].getFontMetrics().descent)/2;
		// The text paint keeps the default left alignment, so x is shifted by half the measured
		// width.
		float x = cx - mPaints[3].measureText(sb.toString()) / 2;
		canvas.drawText(sb.toString(), x, y, mPaints[3]);
	}

	/**
	 * Rounds the angle to the nearest step; an hour of 12 or a minute of 60 wraps to 0. Unlike the
	 * release snap, minutes are not rounded to quarters, e.g. sweep 100 returns 17.
	 */
	public int getTime() {
		float tempsweep = mSweep;
		if (hourOrMinute) {
			float t = tempsweep / 30;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour == 12) {
				defaulthour = 0;
			}
		} else {
			float t = tempsweep / 6;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour == 60) {
				defaulthour = 0;
			}
		}
		return defaulthour;
	}


	/**
	 * Same rounding as getTime, but hours become 12 to 23 when moon is false, e.g. sweep 90 gives
	 * 15.
	 */
	public int getActualTime() {
		float tempsweep = mSweep;
		if (hourOrMinute) {
			float t = tempsweep / 30;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour == 12) {
				defaulthour = 0;
			}
		} else {
			float t = tempsweep / 6;
			defaulthour = (int) (t * 10 + 5) / 10;
			if (defaulthour == 60) {
				defaulthour = 0;
			}
		}
		int temp = 0;
		if (hourOrMinute) {
			if (moon) {
				temp = defaulthour;
			} else {
				temp = defaulthour + 12;
			}
		} else {
			temp = defaulthour;

		}
		return temp;
	}

	/**
	 * One easing step per frame: each invalidate leads to another onDraw, which calls this again
	 * while hasAdjust is set. Hours move 2 degrees per frame and minutes 10; once within one step
	 * the angle lands exactly on the target. Example: hour from 100 to 90 goes 98, 96, 94, 92,
	 * then 90.
	 */
	private void adjustSweep() {
		float tempsweep = mSweep;
		float t = targetSweep;
		if (tempsweep == targetSweep) {
			hasAdjust = false;
			targetSweep = tempsweep;
			invalidate();
		} else {
			if (hourOrMinute) {

				float tempvalue = Math.abs(tempsweep - t);
				if (tempvalue <= SWEEP_INC) {
					mSweep = targetSweep;
					hasAdjust = false;
				}
				if (hasAdjust) {
					if (tempsweep > targetSweep) {
						tempsweep = tempsweep - SWEEP_INC;
					} else {
						tempsweep = tempsweep + SWEEP_INC;
					}
					mSweep = tempsweep;
				}
				invalidate();
			} else {
				float tempvalue = Math.abs(tempsweep - t);
				if (tempvalue <= 10f) {
					mSweep = targetSweep;
					hasAdjust = false;
				}
				if (hasAdjust) {
					if (tempsweep > targetSweep) {
						tempsweep = tempsweep - 10f;
					} else {
						tempsweep = tempsweep + 10f;
					}
					mSweep = tempsweep;
				}
				invalidate();
			}
		}

	}

	private void initNotInclude(int cx, int cy) {
		notincludeRcet.set(cx - 20, cy - 20, cx + 20, cy + 20);
	}

	/**
	 * The hit box is twice the handle's drawn size, centred on the dial along the current angle;
	 * sin gives the right offset and cos the upward one, so sweep 90 puts it at 3 o'clock.
	 */
	private void setRectFC(int w, int h) {
		int pw = hourDrawable.getIntrinsicWidth();
		int ph = hourDrawable.getIntrinsicHeight();
		pw = 2 * pw;
		ph = 2 * ph;
		double r = mSweep * Math.PI / 180;
		double sinr = Math.sin(r);
		double cosr = Math.cos(r);
		int radius = w / 2 - 4 - inditor;
		int dx = (int) (radius * sinr);
		int dy = (int) (radius * cosr);
		int centerx = w / 2 + dx;
		int centery = h / 2 - dy;

		int left = centerx - pw / 2;
		int top = centery - ph / 2;
		int right = pw / 2 + centerx;
		int bottom = ph / 2 + centery;
		hourIndicator.set(left, top, right, bottom);
	}

	private void drawDish(Canvas canvas, int width, int height) {
		mOvals[0].set(inditor + 4, inditor + 4, width - 4 - inditor, height - inditor);
		canvas.drawArc(mOvals[0], mStart, 360, false, mPaints[0]);
		float startX = width / 2.0F;
		float startY = inditor + 8;
		float stopX = startX;
		float stopY = startY + 8;
		canvas.drawLine(startX, startY, stopX, stopY, mPaints[0]);

		FontMetrics fm = mPaints[2].getFontMetrics();
		float sx = width / 2;
		float sy = stopY + 8;
		canvas.drawText("12", sx, sy - fm.ascent, mPaints[2]);
		initpoints(width / 2, sy, width, height);
		for (int i = 1; i < 12; i++) {
			drawOhtrSpan(i, canvas, startX, startY, stopX, stopY, width, height);
		}
		canvas.save();
		for (int i = 1; i < 12; i++) {
			drawOhtrDigitial(i, String.valueOf(i), canvas);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always measures to the size fixed in init.
		setMeasuredDimension(defaultwidth, defaulthight);
	}

	private void drawShowHour(Canvas canvas, int width, int height) {
		float sweep = mSweep;
		// The selected arc runs clockwise from 12 o'clock through the current angle.
		canvas.drawArc(mOvals[1], mStart, sweep, false, mPaints[1]);
		// A half day flagged as not rentable greys the whole ring for the hour dial.
		if (item != null && hourOrMinute) {
			if (moon) {
				if (item.halfdaynotrent&&item.isMoonNotRent) {
					canvas.drawArc(mOvals[1], 270, 360, false, mPaints[0]);
				}
			} else {
				if (item.halfdaynotrent&&item.isAfterMoonNotRent) {
					canvas.drawArc(mOvals[1], 270, 360, false, mPaints[0]);
				}
			}
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, while the item's month is compared one-based.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (item != null && item.year == year && month == item.month && day == item.day) {
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			// For today, past time is greyed: moon true greys hour*30 degrees or the whole ring
			// from noon on; moon false greys (hour-12)*30 from noon on, e.g. 15:00 greys 90
			// degrees.
			if (item != null && hourOrMinute) {
				if (moon) {
					if (hour >= 12) {
						canvas.drawArc(mOvals[1], 270, 360, false, mPaints[0]);
					} else {
						canvas.drawArc(mOvals[1], 270, hour * 30, false, mPaints[0]);
					}
				} else {
					if (hour >= 12) {
						canvas.drawArc(mOvals[1], 270, (hour - 12) * 30, false, mPaints[0]);
					}
				}
			}
		}

		canvas.save();
		// The handle is drawn last so it sits on top of the arcs.
		getPropleRect(sweep, width, height);
		hourDrawable.setBounds(propleRect);
		hourDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Places the handle at its intrinsic size on a radius of half the width minus the arc inset,
	 * plus a sixth of the handle width, along the same angle convention as the hit box.
	 */
	private void getPropleRect(float sweep, int w, int h) {
		int pw = hourDrawable.getIntrinsicWidth();
		int ph = hourDrawable.getIntrinsicHeight();
		double r = sweep * Math.PI / 180;
		double sinr = Math.sin(r);
		double cosr = Math.cos(r);
		int radius = w / 2 - centerX - allSpan + pw / 6;
		int dx = (int) (radius * sinr);
		int dy = (int) (radius * cosr);
		int centerx = w / 2 + dx;
		int centery = h / 2 - dy;

		int left = centerx - pw / 2;
		int top = centery - ph / 2;
		int right = pw / 2 + centerx;
		int bottom = ph / 2 + centery;
		propleRect.set(left, top, right, bottom);
	}

	private void drawOhtrDigitial(int posi, String text, Canvas canvas) {
		int x = points[posi * 2 - 2];
		int y = points[posi * 2 - 1];
		canvas.drawText(text, x, y, mPaints[2]);
	}

	private void initpoints(float startX, float startY, int width, int height) {
		FontMetrics fm = mPaints[2].getFontMetrics();
		int radiu = (int) (width / 2 - startY);
		double radian = Math.PI * 30 / 180F;
		double sinr = Math.sin(radian);
		double cosr = Math.cos(radian);

		int dx = (int) (radiu * sinr);
		int dy = (int) (radiu * cosr);
		int fw = (int) mPaints[2].measureText("1");
		points[0] = (int) (width / 2 + dx - (fw / 2) * sinr);
		points[1] = (int) (height / 2 - dy - fm.ascent);
		fw = (int) mPaints[2].measureText("2");
		points[2] = width / 2 + dy - fw / 2;
		points[3] = (int) (height / 2 - dx - fm.ascent * sinr);
		fw = (int) mPaints[2].measureText("3");
		points[4] = width / 2 + radiu - fw / 2;
		points[5] = (int) (height / 2 - (fm.bottom + fm.top) / 2);
		fw = (int) mPaints[2].measureText("4");
		points[6] = width / 2 + dy - fw / 2;
		points[7] = (int) (height / 2 + dx + fm.descent);
		fw = (int) mPaints[2].measureText("5");
		points[8] = (int) (width / 2 + dx - (fw / 2) * sinr);
		points[9] = (int) (height / 2 + dy - fm.descent * sinr);
		points[10] = width / 2;
		points[11] = (int) (height - startY - fm.descent);
		fw = (int) mPaints[2].measureText("7");
		points[12] = (int) (width / 2 - dx + fw * sinr);
		points[13] = points[9];
		fw = (int) mPaints[2].measureText("8");
		points[14] = width / 2 - dy + fw / 2;
		points[15] = points[7];
		fw = (int) mPaints[2].measureText("9");
		points[16] = width / 2 - radiu + fw / 2;
		points[17] = (int) (height / 2 - (fm.bottom + fm.top) / 2);
		fw = (int) mPaints[2].measureText("10");
		points[18] = width / 2 - dy + fw / 2;
		points[19] = points[3];
		fw = (int) mPaints[2].measureText("11");
		points[20] = width / 2 - dx + fw / 2;
		points[21] = (int) (height / 2 - dy - fm.ascent * cosr);
		points[22] = width / 2;
		points[23] = height / 2 - radiu;
	}

	private void drawOhtrSpan(int posi, Canvas canvas, float startX, float startY, float stopX,
			float stopY, int width, int height) {
		canvas.save();
		canvas.rotate(30 * posi, width / 2, height / 2);
		canvas.drawLine(startX, startY, stopX, stopY, mPaints[0]);
		canvas.restore();
	}

	private int getFontHeight(Paint paint) {
		FontMetrics fm = paint.getFontMetrics();
		Log.w("descent:ascent:top:bottom:leading", fm.descent + ":" + fm.ascent + ":" + fm.top + ":"
				+ fm.bottom + ":" + fm.leading);
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
}
