// Stand-in for the xUtils 2 library (not served by any registry): HttpUtils.download fetches a
// URL into a file on a background thread and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Posts onStart, then copies the body into target on a new daemon thread for each call, and
 * reports onLoading at most once every 300 ms, once more at the end, and then onSuccess or
 * onFailure. All reports go through post, so they reach the main thread in the order they were
 * posted.
 */
public class HttpUtils {

    /** The least time between two onLoading reports. */
    private static final long LOADING_INTERVAL_MS = 300;

    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * Writes the body of url to target (its folders are made). A status outside 2xx, a broken
     * connection or an unwritable file is reported through onFailure.
     */
    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = Connections.open(url);
                    final int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        String reason = connection.getResponseMessage();
                        fail(callback, new HttpException(code, reason), reason);
                        return;
                    }
                    final File file = new File(target);
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    final long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    long current = 0;
                    long lastReport = 0;
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= LOADING_INTERVAL_MS) {
                                lastReport = now;
                                loading(callback, total, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    loading(callback, total, current);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(file, code));
                        }
                    });
                } catch (Exception e) {
                    fail(callback, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "HttpUtils-download");
        thread.setDaemon(true);
        thread.start();
        return handler;
    }

    private void loading(final RequestCallBack<File> callback, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private void fail(final RequestCallBack<File> callback, final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    /** Runs task on the main thread. */
    private void post(Runnable task) {
        main.post(task);
    }
}
