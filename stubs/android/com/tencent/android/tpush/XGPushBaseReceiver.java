/*
 * Stand-in for the XG push service's base receiver (the SDK is not served by any registry).
 * onReceive turns the push service's intents into the callbacks: PUSH_MESSAGE with "content" and
 * "custom_content" becomes onTextMessage, and the FEEDBACK of a registration onRegisterResult.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Only onTextMessage and onRegisterResult are ever called by this stub's onReceive, and any other
 * intent is ignored; the remaining callbacks never fire here, unlike the XG SDK, whose receiver
 * also reports unregistering, tag results and notification clicks and displays.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_TOKEN = "token";
    static final int FEEDBACK_REGISTER = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(action)
                && intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0) == FEEDBACK_REGISTER) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
