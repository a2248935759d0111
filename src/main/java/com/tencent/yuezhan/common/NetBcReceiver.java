/*
 * Relays each broadcast it receives to every handler in the static mListeners list, in list order.
 */
package com.tencent.yuezhan.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when the network changes.
 */
public class NetBcReceiver extends BroadcastReceiver {

    public interface EventHandler {
        void onNetChange();
    }

    public static List<EventHandler> mListeners = new ArrayList<EventHandler>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The loop runs over a copy, so a handler that adds or removes listeners inside
        // onNetChange does not break it.
        for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
            handler.onNetChange();
        }
    }
}
