/*
 * Hands out a single shared display config, created on the first call to configStyle1.
 */
package cn.teldevio.chesudi.bitmaploader;

import android.content.Context;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapLoaderConfig {
	private static BitmapDisplayConfig configStyle1;
	private static BitmapDisplayConfig configStyle2;

	/**
	 * Returns the same instance on every call, so changes made by one caller are seen by all.
	 */
	public static BitmapDisplayConfig configStyle1(Context context) {
		if (configStyle1 == null) {
			configStyle1 = new BitmapDisplayConfig();
		}
		return configStyle1;
	}
}
