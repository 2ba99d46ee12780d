// Stand-in for the old WeChat SDK (not served by any registry): a message to share (title and
// description; the thumbnail and the shared object, such as a web page, are taken but not kept:
// nothing reads them).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public final void setThumbImage(Bitmap bitmap) {
    }

    public interface IMediaObject {
    }
}
