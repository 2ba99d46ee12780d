// Stand-in for the Baidu Mobstat analytics SDK (not served by any registry): StatService. Reports
// nothing; every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onEvent(Context context, String eventId, String label, int acc) {
    }
}
