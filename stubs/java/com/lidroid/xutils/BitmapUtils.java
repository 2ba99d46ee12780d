// Stand-in for the xUtils 2 library (not served by any registry): BitmapUtils.display loads a
// local file path or an http(s) URL on a background thread (downloads are kept in the disk cache
// folder given to the constructor), decodes it no larger than the config's max size, and shows it
// on the main thread: on the ImageView itself, or through the BitmapLoadCallBack when one is given.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves a display call from the LRU memory cache when it can, and otherwise hands the load to a
 * three-thread daemon pool shared by every instance. That pool downloads an http(s) uri into an
 * MD5-named disk cache file, or into a temp file that is deleted when disk caching is off, and
 * decodes it with power-of-two sampling. The result is then cached under the uri plus the max
 * size, so each size is cached apart. The callback is posted to the main thread. PENDING, which is
 * static and weakly keyed by view, holds one token per view, so only the newest request for a view
 * reaches its callback.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The latest request for each view (main thread only): an older result is then dropped. */
    private static final Map<View, Object> PENDING = new WeakHashMap<View, Object>();

    private final Context context;
    private final File diskCacheDir;
    private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private volatile boolean diskCacheEnabled = true;
    private volatile boolean memoryCacheEnabled = true;
    private final LruCache<String, Bitmap> memoryCache;

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null ? new File(diskCachePath)
                : new File(this.context.getCacheDir(), "xBitmapCache");
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(Math.max(1024, maxKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
            }
        };
    }

    public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig displayConfig) {
        this.defaultDisplayConfig = displayConfig != null ? displayConfig : new BitmapDisplayConfig();
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        if (!enabled) {
            memoryCache.evictAll();
        }
        return this;
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** The bitmap already decoded for uri at config's max size, or null. */
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        if (uri == null || !memoryCacheEnabled) {
            return null;
        }
        return memoryCache.get(cacheKey(uri, config != null ? config : defaultDisplayConfig));
    }

    /** The downloaded file kept for an http(s) uri, or null when it was never downloaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (!Connections.isHttp(uri)) {
            return null;
        }
        File file = diskCacheFile(uri);
        return file.exists() ? file : null;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
            BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
        final Object request = new Object();
        PENDING.put(container, request);

        // The app sends the text "null" (from "" + null) for a missing image.
        if (uri == null || uri.length() == 0 || "null".equals(uri)) {
            PENDING.remove(container);
            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        Bitmap cached = getBitmapFromMemCache(uri, config);
        if (cached != null) {
            PENDING.remove(container);
            cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        cb.onLoadStarted(container, uri, config);

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file;
                    File temp = null;
                    if (Connections.isHttp(uri)) {
                        file = diskCacheFile(uri);
                        if (diskCacheEnabled && file.exists()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            if (!diskCacheEnabled) {
                                file = temp = File.createTempFile("bitmap", ".tmp", context.getCacheDir());
                            }
                            download(uri, file);
                        }
                    } else {
                        file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
                    }
                    if (file.isFile()) {
                        bitmap = decode(file, config);
                    }
                    if (temp != null) {
                        temp.delete();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri + ": " + e);
                } catch (OutOfMemoryError e) {
                    clearMemoryCache();
                    Log.w(TAG, "out of memory loading " + uri);
                }
                if (bitmap != null && memoryCacheEnabled) {
                    memoryCache.put(cacheKey(uri, config), bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PENDING.get(container) != request) {
                            return; // the view has been given another image since
                        }
                        PENDING.remove(container);
                        if (result != null) {
                            cb.onLoadCompleted(container, uri, result, config, loadFrom);
                        } else {
                            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    private static String cacheKey(String uri, BitmapDisplayConfig config) {
        BitmapSize size = config.getBitmapMaxSize();
        return size == null ? uri : uri + size;
    }

    private File diskCacheFile(String uri) {
        return new File(diskCacheDir, md5(uri));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** Downloads uri into file (through a temporary file, so a broken download leaves none). */
    private static void download(String uri, File file) throws IOException {
        HttpURLConnection connection = Connections.open(uri);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            File part = new File(file.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes file with the largest power-of-two sampling that keeps it within the max size. */
    private static Bitmap decode(File file, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        BitmapSize max = config.getBitmapMaxSize();
        if (max != null && max.getWidth() > 0 && max.getHeight() > 0 && options.outWidth > 0
                && options.outHeight > 0) {
            while (options.outWidth / (sample * 2) >= max.getWidth()
                    || options.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (config.getBitmapConfig() != null) {
            options.inPreferredConfig = config.getBitmapConfig();
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @SuppressWarnings("deprecation")
    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    /** Used when display gets no callback: shows the bitmap, or the load-failed drawable. */
    private class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        @SuppressWarnings("deprecation")
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            if (drawable != null) {
                setDrawable(container, drawable);
            }
        }
    }
}
