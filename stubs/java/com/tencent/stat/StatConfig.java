// Stand-in for the Tencent MTA analytics SDK (not served by any registry): StatConfig. Reports
// nothing; every call does nothing.
package com.tencent.stat;

public class StatConfig {
    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }
}
