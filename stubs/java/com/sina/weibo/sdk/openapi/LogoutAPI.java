// Stand-in for the Sina Weibo SDK (not served by any registry): LogoutAPI, revoking a Weibo
// session. There is no service: logout answers {"result":"true"} when the session is valid, else
// the "expired token" error (see WeiboApiAnswer).
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
    private final Oauth2AccessToken accessToken;

    public LogoutAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void logout(RequestListener listener) {
        WeiboApiAnswer.answer(accessToken, "/2/account/end_session.json", "{\"result\":\"true\"}", listener);
    }
}
