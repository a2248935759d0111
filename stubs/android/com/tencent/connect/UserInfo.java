/*
 * Stand-in for the QQ connect SDK's user info request (a sign-in service, not served by any
 * registry). getUserInfo answers the stand-in account's nickname, figureurl_2 and gender, made from
 * its openid, or an error when the token holds no session. figureurl_2 is a face/ address that the
 * app resolves against its own server, which the stub server answers.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = mToken.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(mToken.getAccessToken())) {
                    UiError error = new UiError();
                    error.errorCode = -1;
                    error.errorMessage = "no session";
                    listener.onError(error);
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                    json.put("figureurl_2", "face/qq" + openId + ".png");
                    json.put("gender", "男");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(json);
            }
        });
    }
}
