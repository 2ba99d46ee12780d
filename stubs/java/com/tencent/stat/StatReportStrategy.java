// Stand-in for the Tencent MTA analytics SDK (not served by any registry): when reports would be sent.
package com.tencent.stat;

public enum StatReportStrategy {
    APP_LAUNCH
}
