/*
 * ImageView that paints its drawable through a bitmap shader into a circle inscribed in the padded
 * content area. onDraw scales the bitmap to cover the content box, centres it, and shifts it by
 * the padding. It then fills a circle whose radius is half the shorter side with that shader.
 * Drawables that are not bitmaps are first rendered into a new bitmap.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按 centerCrop 缩放后裁成视图内切的圆。
 * 图片仍由 setImageBitmap / setImageDrawable / BitmapUtils.display 设置，没有图片时什么也不画。
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused across draws, and only its shader is replaced each time.
	 */
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without a drawable or when no room is left inside the padding.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}

		// centerCrop：短边铺满圆的直径
		float scale;
		float dx = 0;
		float dy = 0;
		// Compares the aspect ratios by cross-multiplying rather than dividing. Example: a 400 x
		// 200 bitmap in a 100 x 100 box gives 40000 > 20000, so scale = 0.5, the scaled width is
		// 200 and dx = -50, which crops 50 px on each side.
		if (bitmap.getWidth() * height > width * bitmap.getHeight()) {
			scale = height / (float) bitmap.getHeight();
			dx = (width - bitmap.getWidth() * scale) * 0.5f;
		} else {
			scale = width / (float) bitmap.getWidth();
			dy = (height - bitmap.getHeight() * scale) * 0.5f;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mShaderMatrix.setScale(scale, scale);
		// Shader coordinates are in canvas space, so the padding offset is added here.
		mShaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);

		// Half of the shorter side, so the circle fits inside the content box.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mBitmapPaint);
	}

	/**
	 * BitmapDrawable 直接取其位图；其它 drawable（颜色、shape 等）先画到一张视图大小的位图上。
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain colour, are rendered at the content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect old = drawable.copyBounds();
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			// The old bounds are restored, so the drawable still draws as before elsewhere.
			drawable.setBounds(old);
			return bitmap;
		} catch (OutOfMemoryError e) {
			// When memory runs out, null is returned and onDraw draws nothing.
			return null;
		}
	}
}
