// Stand-in for the Sina Weibo SDK (not served by any registry): an error from the Weibo service;
// its message is the service's JSON error body.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
