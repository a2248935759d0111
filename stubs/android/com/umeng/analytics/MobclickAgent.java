/*
 * Stand-in for Umeng analytics' MobclickAgent (the SDK is not served by any registry).
 * It records nothing beyond a log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "debug " + debug);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }
}
