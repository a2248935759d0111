/*
 * Relays a notification tap to the activity it wraps. The wrapped intent comes from the
 * "realIntent" extra. It is launched only if it resolves to an activity in this app's own package,
 * with URI read/write grant flags removed and NEW_TASK added. A notiId of NOTI_TYPE1 also sets the
 * push auto-run preference first.
 */
package com.tencent.yuezhan.xg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;

public class NotifyReceiver extends BroadcastReceiver {
	/**
	 * Notification type that XGReceiver uses when it shows a push notification.
	 */
	public static final int NOTI_TYPE1 = 0x65;
	private AppConfig mAppConfig;
	private AppContext mAppContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Resolved lazily on the first broadcast and cached on this receiver instance.
		if (mAppContext == null) {
			mAppContext = (AppContext) context.getApplicationContext();
			mAppConfig = AppConfig.getInstance(mAppContext);
		}
		Intent realIntent = intent.getParcelableExtra("realIntent");
		ComponentName target = realIntent.resolveActivity(context
				.getPackageManager());
		if (target == null
				|| !context.getPackageName().equals(target.getPackageName())) {
			return;
		}
		realIntent.setComponent(target);
		realIntent.setFlags(realIntent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		// Needed because the activity is started from a receiver context, not from an activity.
		realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (intent.getIntExtra("notiId", 0)) {
		case NOTI_TYPE1:
			mAppConfig.setBoolean(AppConfig.SP_PUSH_AUTO_RUN, true);
			break;
		default:
			break;
		}
		context.startActivity(realIntent);
	}

}
