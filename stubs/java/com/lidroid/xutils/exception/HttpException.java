// Stand-in for the xUtils 2 library (not served by any registry): HttpException is the error
// RequestCallBack.onFailure receives; its message is the HTTP reason phrase, or the cause of a
// connection error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
