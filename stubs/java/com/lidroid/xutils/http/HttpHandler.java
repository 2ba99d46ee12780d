// Stand-in for the xUtils 2 library (not served by any registry): HttpHandler is the handle of
// a running HttpUtils request; cancel() stops it, after which its callback hears nothing more.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
