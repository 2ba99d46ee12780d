/*
 * Overlay view that darkens the bands above and below a centred window and outlines that window in
 * white. The window is as wide as the view, and its height is two thirds of the view width.
 * Nothing is drawn until init has created the paints.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 车辆照片裁剪页的遮罩：盖在图片上，把 CarImageClingActivity.getCropImage 要裁下的区域留亮，
 * 其余部分压暗，并给裁剪区域画白框。裁剪区域与 getCropImage 相同：整个宽度，高为宽的 2/3，竖直居中。
 * 遮罩不处理触摸，缩放、拖动照片的手势交给下面的图片。
 */
public class Cling extends View {

	private boolean mIsInitialized;
	private Paint mMaskPaint;
	private Paint mFramePaint;

	public Cling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 必须在显示前调用，之前不画任何东西
	 */
	public void init() {
		// Repeated calls are ignored, and only the first one triggers a redraw.
		if (!mIsInitialized) {
			mMaskPaint = new Paint();
			mMaskPaint.setColor(0x99000000);
			mMaskPaint.setStyle(Paint.Style.FILL);

			mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mFramePaint.setColor(0xFFFFFFFF);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					getResources().getDisplayMetrics()));

			mIsInitialized = true;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mIsInitialized) {
			return;
		}
		// 与 getCropImage 的算法一致（整数除法），遮罩与图片同大小
		int width = getWidth();
		// Example: a 1080 x 1920 view gives height 720, top 960 - 360 = 600 and bottom 1320.
		int height = width / 3 * 2;
		int top = getHeight() / 2 - height / 2;
		int bottom = top + height;

		canvas.drawRect(0, 0, width, top, mMaskPaint);
		canvas.drawRect(0, bottom, width, getHeight(), mMaskPaint);

		// The frame is inset by half the stroke width so the whole line lies inside the window and
		// is not cut off at the view edges.
		float half = mFramePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, top + half, width - half, bottom - half, mFramePaint);
	}
}
