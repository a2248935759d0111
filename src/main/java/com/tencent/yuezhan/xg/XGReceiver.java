/*
 * Receives push service callbacks. The tag, click, register and unregister results are only
 * logged. A text message whose custom content parses into a Push is turned into three effects. A
 * notification is shown that opens GameDetailActivity with type NotifyReceiver.NOTI_TYPE1. The
 * Push, with the message body as its text, is broadcast under AppConfig.BC_PERMISSION. Its game id
 * and text are saved in AppConfig. The broadcast intent is a single field shared by all messages
 * on this receiver instance.
 */
package com.tencent.yuezhan.xg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.Push;
import com.tencent.yuezhan.common.AppConfig;
import com.tencent.yuezhan.common.AppContext;
import com.tencent.yuezhan.view.game.GameDetailActivity;

public class XGReceiver extends XGPushBaseReceiver {
	public static final String TAG = "TPushReceiver";
	/**
	 * Reused for every broadcast from this instance; each message replaces its "PUSH_OBJ" extra.
	 */
	private Intent intent = new Intent("BC_PUSH_ARRIED");

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(TAG, text);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		// When the action type is neither clicked nor deleted, text stays null.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			text = "通知被打开 :" + message;

		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			text = "通知被清除 :" + message;
		}
		Log.d(TAG, text);
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			message.getToken();

		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(TAG, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(TAG, text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.d(TAG, "收到消息:" + message.toString());
		// The custom content decides whether anything is shown, while the message body becomes the
		// notification text.
		Push push = parseContent(message.getCustomContent());
		if (push != null) {
			createNotifaction(context, message.getContent(), push);
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(TAG, text);

	}

	public Push parseContent(String data) {
		// Null or empty content yields null, so no notification is shown; malformed JSON is not
		// caught here, and Gson's exception propagates to onTextMessage.
		if (data == null || data.length() == 0) {
			return null;
		}
		Push push = null;
		push = new Gson().fromJson(data, Push.class);
		Log.d(TAG, "消息解析成功");
		return push;

	}

	/**
	 * 弹出通知，广播推送并保存推送的游戏
	 */
	private void createNotifaction(Context context, String customContent,
			Push push) {
		AppContext appContext = (AppContext) context.getApplicationContext();
		Intent intent = new Intent(context, GameDetailActivity.class);
		// Shows the notification with id 1 and type NOTI_TYPE1, the same constant NotifyReceiver
		// matches against its notiId extra.
		appContext.showNotification(intent, context.getResources()
				.getString(R.string.app_name), customContent, 1,
				NotifyReceiver.NOTI_TYPE1);
		// Set before broadcasting and saving, so both the receivers and SP_PUSH_GAME_TEXT get the
		// message body.
		push.setText(customContent);
		this.intent.putExtra("PUSH_OBJ", push);
		// Only receivers holding AppConfig.BC_PERMISSION get this broadcast.
		context.sendBroadcast(this.intent, AppConfig.BC_PERMISSION);
		AppConfig config = AppConfig.getInstance(context);
		// Each new push overwrites the previously saved game id and text.
		config.setString(AppConfig.SP_PUSH_GAME_ID, push.getGameId());
		config.setString(AppConfig.SP_PUSH_GAME_TEXT, push.getText());
	}
}
