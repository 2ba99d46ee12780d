// Stand-in for the TalkingData analytics SDK (not served by any registry): TCAgent. Reports
// nothing; every call does nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static boolean LOG_ON = true;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
    }
}
