/*
 * Reads the context's DisplayMetrics to convert dp to pixels and to report the screen's pixel
 * width and height.
 */
package cn.teldevio.project.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算工具类
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 转成 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 10.3 dp at density 2.0
		// gives 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int deviceWidthPX(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int deviceHeightPX(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
