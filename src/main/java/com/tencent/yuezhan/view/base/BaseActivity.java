/*
 * Base activity that loads the shared config and application object when it is created. It keeps a
 * receiver for the push-arrived broadcast registered from onCreate until onDestroy. When a push
 * carrying a game id arrives, it clears notifications and remembers the id. It then shows a hint
 * dialog unless a subclass reports that it handles the push itself, and deletes the stored push id
 * and text. Analytics pause and resume calls follow the activity lifecycle.
 */
package com.tencent.yuezhan.view.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.yuezhan.bean.Push;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.helper.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	public AppConfig mAppConfig;
	public AppContext mAppContext;
	protected String pushGameId;
	private BaseReceiver mBaseReceiver;

	private void initReceiver() {
		mBaseReceiver = new BaseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC_PUSH_ARRIED");
		// Passing AppConfig.BC_PERMISSION means only senders holding that permission can reach
		// this receiver.
		registerReceiver(mBaseReceiver, filter, AppConfig.BC_PERMISSION, null);
	}

	/**
	 * Subclasses return true when they handle an arrived push themselves;
	 * the default hint dialog is then not shown.
	 */
	protected boolean isChildHandled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields must be set before initReceiver, because the receiver reads mAppConfig and
		// mAppContext when a push arrives.
		mAppConfig = AppConfig.getInstance(this);
		mAppContext = (AppContext) getApplication();
		initReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBaseReceiver != null) {
			unregisterReceiver(mBaseReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, "BC_PUSH_ARRIED")) {
				final Push push = (Push) intent
						.getSerializableExtra("PUSH_OBJ");

				NotificationManager nMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancelAll removes every notification this app has posted, not only the one for
				// this push.
				nMgr.cancelAll();

				if (!TextUtils.isEmpty(push.getGameId())) {
					// The id is kept in a protected field so a subclass that returns true from
					// isChildHandled can still read it; the dialog's click also reads it.
					pushGameId = push.getGameId();
					if (!BaseActivity.this.isChildHandled()) {
						// The flag is stored in the application object before the dialog appears,
						// whatever button the user later taps.
						mAppContext.putData("INTENT_UPDATE_MAIN_GAME", true);
						UiHelper.showHintDialog(BaseActivity.this, "提示消息",
								push.getText(), "马上查看",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mAppContext.goToGameDetailByPush(
												BaseActivity.this, pushGameId);
									}
								}, "我知道了", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
					}
					// The stored push id and text are removed only when the push has a non-empty
					// game id, whether or not the dialog was shown.
					mAppConfig.delString(AppConfig.SP_PUSH_GAME_ID);
					mAppConfig.delString(AppConfig.SP_PUSH_GAME_TEXT);
				}
			}

		}

	}

}
