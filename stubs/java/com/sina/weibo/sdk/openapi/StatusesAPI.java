// Stand-in for the Sina Weibo SDK (not served by any registry): StatusesAPI, posting a Weibo
// status. There is no service: update answers with the posted status (id, text, lat/long) when the
// session is valid, else with the "expired token" error (see WeiboApiAnswer).
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        JSONObject status = new JSONObject();
        try {
            status.put("id", System.currentTimeMillis());
            status.put("text", content);
            status.put("lat", lat);
            status.put("long", lon);
        } catch (JSONException e) {
            // plain values only
        }
        WeiboApiAnswer.answer(accessToken, "/2/statuses/update.json", status.toString(), listener);
    }
}
