// Stand-in for the Sina Weibo SDK (not served by any registry): shared by StatusesAPI and LogoutAPI,
// which have no service behind them. A call with a valid session succeeds; one without fails with
// the service's "expired token" error body. The answer comes on the main thread.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

final class WeiboApiAnswer {
    private static final String EXPIRED =
            "{\"error\":\"expired_token\",\"error_code\":21327,\"request\":\"%s\"}";

    static void answer(Oauth2AccessToken token, final String request, final String success,
                       final RequestListener listener) {
        if (listener == null) {
            return;
        }
        final boolean valid = token != null && token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(success);
                } else {
                    listener.onWeiboException(new WeiboException(String.format(EXPIRED, request)));
                }
            }
        });
    }
}
