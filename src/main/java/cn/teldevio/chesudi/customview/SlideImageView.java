/*
 * Plays a looping frame animation by drawing one Drawable on each onDraw and scheduling the next
 * redraw 50 ms later. A styleable attribute picks either the 14-frame big set or the 10-frame
 * right set. posi steps through the array and wraps back to 0.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.teldevio.chesudi.R;

/**
 * 循环播放帧图片的控件
 */
public class SlideImageView extends ImageView {
	private int posi = 0;
	private int type = 0;

	public Drawable[] draws;

	private Context context;
	private boolean isAdd = false;

	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);

	}

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);

	}

	private void init(AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.scrollimage);
		// Reads the first attribute of the scrollimage styleable. A value of 1 selects the big
		// frames, and any other value selects the right frames.
		type = ta.getInt(0, 0);
		ta.recycle();
		if (type == 1)
			draws = new Drawable[14];
		else
			draws = new Drawable[10];
		if (type == 1) {
			draws[0] = getResources().getDrawable(R.drawable.big_1);
			draws[1] = getResources().getDrawable(R.drawable.big_2);
			draws[2] = getResources().getDrawable(R.drawable.big_3);
			draws[3] = getResources().getDrawable(R.drawable.big_4);
			draws[4] = getResources().getDrawable(R.drawable.big_5);
			draws[5] = getResources().getDrawable(R.drawable.big_6);
			draws[6] = getResources().getDrawable(R.drawable.big_7);
			draws[7] = getResources().getDrawable(R.drawable.big_8);
			// Entries 8 to 13 reuse big_7 down to big_2, so the cycle runs 1 to 8 and back to 2
			// without showing either end frame twice in a row.
			draws[8] = draws[6];
			draws[9] = draws[5];
			draws[10] = draws[4];
			draws[11] = draws[3];
			draws[12] = draws[2];
			draws[13] = draws[1];

		} else {

			draws[0] = getResources().getDrawable(R.drawable.right_1);
			draws[1] = getResources().getDrawable(R.drawable.right_2);
			draws[2] = getResources().getDrawable(R.drawable.right_3);
			draws[3] = getResources().getDrawable(R.drawable.right_4);
			draws[4] = getResources().getDrawable(R.drawable.right_5);
			draws[5] = getResources().getDrawable(R.drawable.right_6);
			// Entries 6 to 9 reuse right_5 down to right_2, giving the same back-and-forth
			// sequence over six images.
			draws[6] = draws[4];
			draws[7] = draws[3];
			draws[8] = draws[2];
			draws[9] = draws[1];
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Every frame is bounded by frame 0's intrinsic size and drawn from the top-left corner,
		// so all frames appear at frame 0's size.
		draws[posi].setBounds(0, 0, draws[0].getIntrinsicWidth(), draws[0].getIntrinsicHeight());// 设置图片的显示范围
		draws[posi].draw(canvas);// 显示图片
		// A redraw every 50 ms gives about 20 frames a second. A full cycle takes 700 ms for 14
		// frames and 500 ms for 10. Because each draw requests the next one, the loop keeps
		// running for as long as the view is drawn.
		postInvalidateDelayed(50);//控制播放FPS
		posi += 1;
		if (type == 1) {
			// The wrap limits match the array lengths set in init.
			if (posi >= 14)
				posi = 0;
		} else {
			if (posi >= 10)
				posi = 0;
		}

		canvas.restore();
	}

}
