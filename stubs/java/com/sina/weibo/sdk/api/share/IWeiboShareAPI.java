// Stand-in for the Sina Weibo SDK (not served by any registry): sharing through the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    /**
     * Hands the Weibo app's answer carried by intent (extras "_weibo_resp_errcode" and
     * "_weibo_resp_errstr") to handler, and returns true; returns false when intent carries none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
