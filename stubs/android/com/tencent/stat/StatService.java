/*
 * Stand-in for the MTA statistics service's StatService (the SDK is not served by any registry).
 * It records nothing beyond a log line.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d("StatService", "event " + eventId);
    }
}
