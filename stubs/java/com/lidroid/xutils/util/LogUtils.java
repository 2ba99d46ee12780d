// Stand-in for the xUtils 2 library (not served by any registry): LogUtils writes to
// android.util.Log under the calling class's simple name, e.g. "MainActivity".
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    /** The simple name of the class that called a LogUtils method (outer class for inner ones). */
    private static String callerTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : trace) {
            String className = element.getClassName();
            if (className.equals(LogUtils.class.getName()) || className.startsWith("java.lang.Thread")
                    || className.startsWith("dalvik.")) {
                continue;
            }
            String simple = className.substring(className.lastIndexOf('.') + 1);
            int inner = simple.indexOf('$');
            return inner > 0 ? simple.substring(0, inner) : simple;
        }
        return "LogUtils";
    }

    private static String text(String content) {
        return content == null ? "null" : content;
    }

    public static void d(String content) {
        Log.d(callerTag(), text(content));
    }

    public static void e(String content) {
        Log.e(callerTag(), text(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(callerTag(), text(content), tr);
    }

    public static void i(String content) {
        Log.i(callerTag(), text(content));
    }

    public static void v(String content) {
        Log.v(callerTag(), text(content));
    }
}
