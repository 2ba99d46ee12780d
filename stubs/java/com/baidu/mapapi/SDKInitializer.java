// Stand-in for the Baidu map SDK (not served by any registry): SDKInitializer. Keeps the application
// context that the other stand-ins need (e.g. to load marker icons from resources).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getContext() {
        return sContext;
    }
}
