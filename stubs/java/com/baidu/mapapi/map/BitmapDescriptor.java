// Stand-in for the Baidu map SDK (not served by any registry): an icon for markers and info
// windows, held as a Bitmap (a resource icon is loaded when first asked for).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The icon's bitmap, or null when it cannot be drawn. */
    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0) {
            Context context = SDKInitializer.getContext();
            if (context != null) {
                try {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    if (bitmap == null) {
                        Drawable d = context.getResources().getDrawable(resId);
                        int w = Math.max(1, d.getIntrinsicWidth());
                        int h = Math.max(1, d.getIntrinsicHeight());
                        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        d.setBounds(0, 0, w, h);
                        d.draw(new Canvas(bitmap));
                    }
                } catch (RuntimeException e) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /** Frees the icon's bitmap. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
