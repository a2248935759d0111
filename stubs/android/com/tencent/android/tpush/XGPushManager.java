/*
 * Stand-in for the XG push service's XGPushManager (the SDK is not served by any registry).
 * registerPush makes a device token of its own, kept for the install, answers the callback with it
 * and tells the app's push receiver through the FEEDBACK broadcast, as the push service does.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(intent);
    }

    public static void onActivityStarted(Activity activity) {
    }
}
