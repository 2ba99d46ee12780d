// Stand-in for the Sina Weibo SDK (not served by any registry): receives the answer of a Weibo
// service call (a JSON text) or its error.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
