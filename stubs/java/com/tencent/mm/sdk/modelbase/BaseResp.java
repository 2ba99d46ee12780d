// Stand-in for the old WeChat SDK (not served by any registry): WeChat's answer to a request
// (errCode 0 is success).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
