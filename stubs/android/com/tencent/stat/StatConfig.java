/*
 * Stand-in for the MTA statistics service's StatConfig (the SDK is not served by any registry).
 */
package com.tencent.stat;

import android.util.Log;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
        Log.d("StatConfig", "debug " + enable);
    }
}
