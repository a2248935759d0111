package com.tencent.yuezhan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态检测
 */
public class NetUtil{
	public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * Wifi is checked first, so with both wifi and mobile up the result is NETWORN_WIFI.
     * CONNECTING counts the same as CONNECTED. A device without a mobile radio counts as not on
     * mobile.
     */
    public static int getNetworkState(Context context) {
            ConnectivityManager connManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wifi
            NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {return NETWORN_WIFI;}
            // Mobile
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = mobile == null ? NetworkInfo.State.DISCONNECTED : mobile.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {return NETWORN_MOBILE;}
            // Reached only when neither wifi nor mobile is connected or connecting.
            return NETWORN_NONE;
    }
}
