// Stand-in for the xUtils 2 library (not served by any registry): BitmapLoadCallBack receives
// the result of BitmapUtils.display on the main thread. With a callback, showing the bitmap is
// the callback's job (onLoadCompleted); without one, BitmapUtils sets it on the ImageView.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    /** Called on the main thread before a load that is not served from the memory cache. */
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    /** drawable is the config's load-failed drawable, or null. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
