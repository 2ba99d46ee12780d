// Stand-in for the xUtils 2 library (not served by any registry): where BitmapUtils found a
// bitmap it hands to BitmapLoadCallBack.onLoadCompleted.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
