// Stand-in for the Sina Weibo SDK (not served by any registry): the Weibo app's answer to a share
// (errCode 0 success, 1 cancel, 2 failure).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
