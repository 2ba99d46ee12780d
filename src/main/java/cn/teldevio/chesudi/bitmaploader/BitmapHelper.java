/*
 * Keeps static, lazily built xUtils BitmapUtils instances that share one disk cache path. init
 * must run first, because the getters read the stored context and display config.
 * getBaseBitmapUtils uses both caches and the shared display settings. getBitmapUtilsWithOutMemory
 * turns the memory cache off and gets no shared settings. getBitmap reads only from the base
 * instance's memory cache.
 */
package cn.teldevio.chesudi.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapHelper {

    private static Context mContext;
    private static BitmapUtils bitmapUtils;
    private static BitmapUtils bitmapUtils2;
    private static BitmapDisplayConfig sDisplayConfig;

    /**
     * Decodes as RGB_565, caps sizes at the screen size taken from ClientApp.sContext, and sets
     * the image shown when a load fails.
     */
    public static void init(Context context) {
        mContext = context;
        sDisplayConfig = new BitmapDisplayConfig();
        sDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        sDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(ClientApp.sContext));
        sDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.config_draw));
    }


    /**
     * Created on first call and reused afterwards; it is built from whatever context and config
     * init stored.
     */
    public static BitmapUtils getBaseBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(mContext
                    , SessionManager.getInstance().getDiskCachePath());
            bitmapUtils.configDefaultDisplayConfig(sDisplayConfig);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configMemoryCacheEnabled(true);
        }
        return bitmapUtils;
    }

    @Deprecated
    public static Bitmap getBitmap(String uri) {
        if (bitmapUtils == null) {
            getBaseBitmapUtils();
        }

        // Looks only in the memory cache under a 120 by 120 size cap; it does not download or read
        // from disk.
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setBitmapMaxSize(new BitmapSize(120, 120));
        Bitmap result = bitmapUtils.getBitmapFromMemCache(uri, config);
        return result;
    }

    /**
     * Shares the disk cache path with the base instance, but caches nothing in memory and keeps
     * the library's default display settings.
     */
    public static BitmapUtils getBitmapUtilsWithOutMemory() {
        if (bitmapUtils2 == null) {
            bitmapUtils2 = new BitmapUtils(mContext,SessionManager.getInstance().getDiskCachePath());
            bitmapUtils2.configMemoryCacheEnabled(false);
        }

        return bitmapUtils2;
    }
}
