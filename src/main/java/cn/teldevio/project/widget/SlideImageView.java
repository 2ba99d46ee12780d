/*
 * Custom view that animates 15 icons in a loop over a fixed background. Its size is always the
 * background's intrinsic size. On each draw it paints the background, centers the current icon on
 * it, advances to the next index and asks to be redrawn 50 ms later. At that rate the cycle
 * repeats every 750 ms while the view keeps being drawn.
 */
package cn.teldevio.project.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teldevio.androidlib.R;

@SuppressLint("WrongCall")
public class SlideImageView extends ImageView
{

	private Drawable   slidingbg;
	private Drawable[] draws;
	/**
	 * Index of the icon drawn next; onDraw keeps it in 0..14.
	 */
	private int        posi = 0;
	private int defaultwidth;
	private int defaulthight;

	public SlideImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public SlideImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		slidingbg = getResources().getDrawable(R.drawable.slid_bg);
		// The size 15 must match the wrap-around limit in onDraw, or an index would go past the
		// array's end.
		draws = new Drawable[15];
		draws[0] = getResources().getDrawable(R.drawable.icon_1);
		defaultwidth = slidingbg.getIntrinsicWidth();
		defaulthight = slidingbg.getIntrinsicHeight();
		draws[1] = getResources().getDrawable(R.drawable.icon_2);
		draws[2] = getResources().getDrawable(R.drawable.icon_3);
		draws[3] = getResources().getDrawable(R.drawable.icon_4);
		draws[4] = getResources().getDrawable(R.drawable.icon_5);
		draws[5] = getResources().getDrawable(R.drawable.icon_6);
		draws[6] = getResources().getDrawable(R.drawable.icon_7);
		draws[7] = getResources().getDrawable(R.drawable.icon_8);
		draws[8] = getResources().getDrawable(R.drawable.icon_9);
		draws[9] = getResources().getDrawable(R.drawable.icon_10);
		draws[10] = getResources().getDrawable(R.drawable.icon_11);
		draws[11] = getResources().getDrawable(R.drawable.icon_12);
		draws[12] = getResources().getDrawable(R.drawable.icon_13);
		draws[13] = getResources().getDrawable(R.drawable.icon_14);
		draws[14] = getResources().getDrawable(R.drawable.icon_15);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Ignores both measure specs, so layout parameters cannot resize the view.
		setMeasuredDimension(defaultwidth, defaulthight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		slidingbg.setBounds(0, 0, defaultwidth, defaulthight);
		slidingbg.draw(canvas);

		// Centers the icon by half-sizes. A 200x100 background and a 40x40 icon give bounds
		// (80,30,120,70). Integer division drops a pixel for odd sizes: a 41-wide icon is drawn 40
		// wide.
		draws[posi].setBounds(	defaultwidth / 2 - draws[posi].getIntrinsicWidth()/ 2,
								defaulthight / 2 - draws[posi].getIntrinsicHeight() / 2,
								defaultwidth / 2 + draws[posi].getIntrinsicWidth() / 2,
								defaulthight / 2 + draws[posi].getIntrinsicHeight() / 2);
		draws[posi].draw(canvas);

		// Each draw schedules the next one, which keeps the animation running without a separate
		// timer.
		postInvalidateDelayed(50);
		posi++;
		if (posi >= 15)
			posi = 0;
		canvas.restore();
	}
}
