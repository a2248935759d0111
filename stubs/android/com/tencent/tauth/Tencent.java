/*
 * Stand-in for the QQ connect SDK's Tencent entry (a sign-in service, not served by any registry).
 * login signs in the device's own stand-in QQ account: it answers onComplete with a JSONObject
 * holding access_token, expires_in and the account's openid, all of its own making. shareToQQ
 * answers onComplete for a share with its title and targetUrl, else onError. Answers come on the
 * main thread, as from the SDK's own screen.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final QQToken mToken;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mToken = new QQToken(appId);
        mContext = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken.getOpenId()) && !TextUtils.isEmpty(mToken.getAccessToken());
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = mContext.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", "7776000");
            json.put("openid", openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
        return 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
                    UiError error = new UiError();
                    error.errorCode = -6;
                    error.errorMessage = "title and targetUrl are needed";
                    listener.onError(error);
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }
}
