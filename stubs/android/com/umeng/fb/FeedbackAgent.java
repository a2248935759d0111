/*
 * Stand-in for Umeng feedback's FeedbackAgent (the SDK is not served by any registry).
 * startFeedbackActivity opens the stand-in's own plain feedback screen, ConversationActivity.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.d("FeedbackAgent", "sync");
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(mContext, ConversationActivity.class);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
