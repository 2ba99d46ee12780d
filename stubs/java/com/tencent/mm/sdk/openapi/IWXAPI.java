// Stand-in for the old WeChat SDK (not served by any registry): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /**
     * Hands WeChat's answer carried by intent (extras "_wxapi_baseresp_errcode",
     * "_wxapi_baseresp_errstr", "_wxapi_baseresp_transaction") to handler.onResp and returns true;
     * returns false when intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
