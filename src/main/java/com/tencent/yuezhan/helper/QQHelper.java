/*
 * Runs QQ login through the QQ SDK and reports the outcome to the app by broadcast. loginQQ
 * creates the SDK instance lazily. It then either runs an interactive login, whose response
 * parseLoginResponse turns into a session and an openid, or reuses the openid of a session that is
 * still valid. Either path then calls getUserInfo, whose response parseUserInfo copies into the
 * shared tempUser before broadcasting BC_LOGIN_QQ_SUCCEED. Most failures along the way show a
 * toast and broadcast BC_LOGIN_QQ_FAILED. shareToQQ is static and builds its own SDK instance, so
 * it does not depend on a login.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.User;

import org.json.JSONObject;

public class QQHelper {
    /**
     * loginQQ and shareToQQ both use this id when they create an SDK instance.
     */
    public static final String APP_ID = "YOUR_QQ_APP_ID";

    private static QQHelper instance;

    private Tencent mTencent;
    Activity mActivity;

    User tempUser;

    private QQHelper(Activity activity) {
        mActivity = activity;
        tempUser = new User();
    }

    /**
     * Only the first call's Activity is kept, so a later call from another Activity gets back the
     * object bound to the first one.
     */
    public static QQHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new QQHelper(activity);
        }
        return instance;
    }

    /**
     * With no SDK instance or no valid session this returns without any toast or broadcast.
     */
    final void getUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            UserInfo info = new UserInfo(mActivity, mTencent.getQQToken());
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    parseUserInfo((JSONObject) response);
                }

                @Override
                public void onCancel() {
                    UiHelper.ToastMessage(mActivity, "登录已取消！");
                    Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
                    mActivity.sendBroadcast(intent);
                }

                @Override
                public void onError(UiError errMsg) {
                    UiHelper.ToastMessage(mActivity, "登录错误！");
                    Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
                    mActivity.sendBroadcast(intent);
                }
            });
        }
    }



    /**
     * If any of the three keys is missing, getString throws and the catch leaves the session and
     * tempUser unchanged, so the openid from an earlier login stays in place.
     */
    final void parseLoginResponse(JSONObject json) {
        try {
            String token = json.getString("access_token");
            String expires = json.getString("expires_in");
            String openId = json.getString("openid");
            // The openid is stored before the emptiness test, so loginQQ's check on tempUser sees
            // this response's value even when the token is empty.
            tempUser.setOpenId(openId);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }

    /**
     * All three fields must be non-empty for the success broadcast. If one is empty, nothing at
     * all is broadcast; only a thrown exception leads to the failure broadcast.
     */
    final void parseUserInfo(JSONObject json) {
        try {
            String nickName = json.getString("nickname");
            String profile = json.getString("figureurl_2");
            String sex = json.getString("gender");
            if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(profile)
                    && !TextUtils.isEmpty(sex)) {
                tempUser.setName(nickName);
                tempUser.setProfile(profile);
                // The gender value "男" maps to "1", and any other value, such as "女", maps to "0".
                tempUser.setSex(sex.equals("男") ? "1" : "0");

                Intent intent = new Intent("BC_LOGIN_QQ_SUCCEED");
                // The same tempUser object goes out on every successful login, carrying the openid
                // set earlier in the flow.
                intent.putExtra("tmep_user", tempUser);
                intent.putExtra("user_type", 3);
                // The success broadcast is limited to this app's package, while the failure
                // broadcasts carry no package.
                intent.setPackage(mActivity.getPackageName());
                mActivity.sendBroadcast(intent);
            }
        } catch(Exception e) {
            UiHelper.ToastMessage(mActivity, "登录出错！");
            Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
            mActivity.sendBroadcast(intent);
        }
    }

    /**
     * A new SDK instance is created on each call; the summary takes content and the link takes
     * targetUrl.
     */
    public static void shareToQQ(final Activity activity, String title, String content, String targetUrl) {
        final Tencent tencent = Tencent.createInstance(APP_ID,activity);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", content);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", "http://share.example/yuezhan/share/share-icon.png");
        bundle.putString("appName",activity.getString(R.string.app_name) );
        bundle.putInt("cflag", 1);

        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onComplete(Object arg0) {
                UiHelper.ToastMessage(activity, "分享成功！");
            }
            @Override
            public void onError(UiError arg0) {
                UiHelper.ToastMessage(activity, "分享失败！");
            }
        });
    }

    public void loginQQ() {
        if(mTencent ==null){
            mTencent = Tencent.createInstance(APP_ID, mActivity);
        }
        // A valid session skips the login UI and goes straight to fetching the user info.
        if(!mTencent.isSessionValid()){
            mTencent.login(mActivity, "all",  new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    parseLoginResponse((JSONObject) response);

                    if (!TextUtils.isEmpty(tempUser.getOpenId())) {
                        getUserInfo();
                    } else {
                        UiHelper.ToastMessage(mActivity, "获取用户信息失败！");
                        Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
                        mActivity.sendBroadcast(intent);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError error) {
                    UiHelper.ToastMessage(mActivity, "登录失败！" + error.errorMessage);
                    Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
                    mActivity.sendBroadcast(intent);
                }

            });
        }else{
            // The openid is taken from the existing session because parseLoginResponse does not
            // run on this path.
            tempUser.setOpenId(mTencent.getOpenId());
            if (!TextUtils.isEmpty(tempUser.getOpenId())) {
                getUserInfo();
            } else {
                UiHelper.ToastMessage(mActivity, "获取用户信息失败！");
                Intent intent = new Intent("BC_LOGIN_QQ_FAILED");
                mActivity.sendBroadcast(intent);
            }
        }
    }
}
