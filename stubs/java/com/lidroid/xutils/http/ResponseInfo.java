// Stand-in for the xUtils 2 library (not served by any registry): ResponseInfo is what
// RequestCallBack.onSuccess receives: the result (for a download, the written File) and the
// HTTP status.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
