/*
 * Completes WeChat login and share flows inside a short-lived activity. In onCreate the intent is
 * handed to the WeChat SDK, which calls onReq or onResp. An approved login response with the
 * expected state sends its code to getAccessToken. The async result comes back through parseData.
 * It is parsed by handleAccessTokenResult, which also stores openId, and then getUserInfo starts
 * the second request. handleUserInfo fills tempUser, broadcasts it inside this package and closes
 * the activity. Share responses only show a toast for some outcomes before closing.
 */
package com.tencent.yuezhan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.yuezhan.bean.User;
import com.tencent.yuezhan.bean.WX;
import com.tencent.yuezhan.bean.WXCallback;
import com.tencent.yuezhan.bean.WXError;
import com.tencent.yuezhan.helper.AsyncDataParser;
import com.tencent.yuezhan.helper.AsyncHttpHelper;
import com.tencent.yuezhan.helper.UiHelper;
import com.tencent.yuezhan.helper.WXHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,
		AsyncDataParser {

	private static String APP_ID = "YOUR_WX_APP_ID";
	private static String GET_ACCESS_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
	private AsyncHttpHelper mHttpHelper;
	/**
	 * Request ids passed to mHttpHelper and matched in parseData to route each response to its
	 * handler.
	 */
	private static final int GET_ACCESS = 101;
	private static final int GET_USER_INFO = 102;
	private static String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
	/**
	 * Results of the token step, kept between the two async requests; openId is written as a side
	 * effect of handleAccessTokenResult.
	 */
	private String accessToken = "";
	private String openId = "";
	private User tempUser = new User();

	/**
	 * 解析access token结果
	 */
	private String handleAccessTokenResult(String result) {
		String token = "";
		// Anything empty or not shaped like a JSON object yields "", which parseData treats as
		// failure and closes the activity.
		if (TextUtils.isEmpty(result) || !result.startsWith("{")) {
			return token;
		}
		try {
			// Error replies are recognised by the substring "errcode" and parsed as WXError
			// instead of WXCallback.
			if (result.contains("errcode")) {
				WXError wexError = new Gson().fromJson(result, WXError.class);
				UiHelper.ToastMessage(this, "登录失败，错误原因："
						+ (wexError == null ? "未知" : wexError.getErrmsg()));
				token = "";
			} else {
				WXCallback wxResult = new Gson().fromJson(result,
						WXCallback.class);
				if (wxResult == null
						|| TextUtils.isEmpty(wxResult.getAccess_token())) {
					UiHelper.ToastMessage(this, "登录失败，错误原因：" + "未知");
					token = "";
				} else {
					token = wxResult.getAccess_token();
					// Set here because parseData requires both the token and this openId before it
					// requests user info.
					openId = wxResult.getOpenid();
				}
			}
		} catch (Exception e) {
			UiHelper.ToastMessage(this, "登录失败，错误原因：" + "未知");
		}
		return token;
	}

	/**
	 * 处理用户信息
	 */
	private void handleUserInfo(String result) {
		// Every path through this method ends by finishing the activity, including this early
		// return on a non-JSON response.
		if (TextUtils.isEmpty(result) || !result.startsWith("{")) {
			this.finish();
			return;
		}
		try {
			if (result.contains("errcode")) {
				WXError wexError = new Gson().fromJson(result, WXError.class);
				UiHelper.ToastMessage(this, "获取用户信息失败，错误原因："
						+ (wexError == null ? "未知" : wexError.getErrmsg()));
			} else {
				WX weiXin = new Gson().fromJson(result, WX.class);
				if (weiXin == null) {
					UiHelper.ToastMessage(this, "获取用户信息失败，错误原因：" + "未知");
				} else {
					String nickName = weiXin.getNickname();
					String headImage = weiXin.getHeadimgurl();
					// This local shadows the field and takes the unionid, which is what ends up
					// stored as the user's open id.
					String openId = weiXin.getUnionid();
					int gender = weiXin.getSex();
					// The success broadcast is sent only when both nickname and avatar URL are
					// present; otherwise the activity closes with no message.
					if (!TextUtils.isEmpty(nickName)
							&& !TextUtils.isEmpty(headImage)) {
						tempUser.setName(nickName);
						tempUser.setOpenId(openId);
						tempUser.setProfile(headImage);
						// Maps sex 2 to "0" and every other value, for example 1 or 0, to "1".
						tempUser.setSex(gender == 2 ? "0" : "1");

						Intent intent = new Intent("BC_LOGIN_WX_SUCCEED");
						intent.putExtra("tmep_user", tempUser);
						intent.putExtra("user_type", 2);
						// Limits delivery of the login result to receivers in this app's own
						// package.
						intent.setPackage(getPackageName());
						this.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			UiHelper.ToastMessage(this, "获取用户信息失败，错误原因：" + "未知");
		}
		this.finish();
	}

	/**
	 * 用户验证信息成功
	 * 
	 * @param resp
	 */
	public void authSucceed(SendAuth.Resp resp) {
		if (resp == null || TextUtils.isEmpty(resp.code)) {
			UiHelper.ToastMessage(this, "登录失败，错误原因：" + "未获取到code");
			finish();
		} else {
			// The token request is asynchronous, so the activity stays open until parseData
			// handles the reply.
			getAccessToken(resp.code);
		}
	}

	/**
	 * 获取token
	 * 
	 */
	public void getAccessToken(String code) {
		// An empty code returns without sending a request or finishing the activity.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		RequestParams param = new RequestParams();
		param.add("code", code);
		param.add("appid", WXHelper.APP_ID);
		param.add("secret", WXHelper.APP_SERCRET);
		param.add("grant_type", "authorization_code");
		// The reply is delivered to parseData with reqId GET_ACCESS.
		mHttpHelper.getData(GET_ACCESS_URL, param, GET_ACCESS, "", true);
	}

	/**
	 * 获取userinfo
	 * 
	 */
	public void getUserInfo(String token, String openId) {
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
			return;
		}
		RequestParams param = new RequestParams();
		param.add("access_token", token);
		param.add("openid", openId);
		// The reply is delivered to parseData with reqId GET_USER_INFO.
		mHttpHelper.getData(GET_USER_INFO_URL, param, GET_USER_INFO, "", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper gets this activity as its parser, so HTTP results are routed back to
		// parseData.
		mHttpHelper = new AsyncHttpHelper(this, this);
		WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		resp.getType();
		if (resp instanceof SendAuth.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only an auth reply carrying the state "tencent_yuezhan" continues to the token
				// exchange; any other state closes the activity.
				if ("tencent_yuezhan".equals(((SendAuth.Resp) resp).state)) {
					authSucceed((SendAuth.Resp) resp);
				} else {
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				UiHelper.ToastMessage(this, "授权失败，请重试");
				finish();
				break;
			default:
				finish();
				break;
			}

		} else if (resp instanceof SendMessageToWX.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				UiHelper.ToastMessage(this, "分享成功！");
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				UiHelper.ToastMessage(this, "分享失败，请重试");
				finish();
				break;
			default:
				finish();
				break;
			}
		}

	}

	@Override
	public void parseData(int reqId, Object reqData, String response) {
		// A reqId other than the two constants is ignored and leaves the activity open.
		switch (reqId) {
		case GET_ACCESS:
			accessToken = handleAccessTokenResult(response);
			if (!TextUtils.isEmpty(accessToken)
					&& !TextUtils.isEmpty(openId)) {
				// 获取用户信息
				getUserInfo(accessToken, openId);
			} else {
				finish();
			}
			break;
		case GET_USER_INFO:
			handleUserInfo(response);
			break;
		}

	}
}
