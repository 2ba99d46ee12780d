// Stand-in for the xUtils 2 library (not served by any registry): ResponseInfo is what
// RequestCallBack.onSuccess receives; it keeps the HTTP status (the result, for a download the
// written File, is handed in but not kept: no caller reads it).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.statusCode = statusCode;
    }
}
