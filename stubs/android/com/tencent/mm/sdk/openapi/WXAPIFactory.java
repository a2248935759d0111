/*
 * Stand-in for the WeChat SDK's factory (a sign-in service, not served by any registry).
 * sendReq answers as the WeChat app does: it starts the calling app's .wxapi.WXEntryActivity with
 * the response in the intent, and handleIntent there hands it to onResp. A sign-in answers a code
 * of its own making with the request's state; a share answers ERR_OK for a complete message (a web
 * page with its link and title, an image whose file exists), else ERR_SENT_FAILED. The code names
 * the device's stand-in WeChat account before its ".", so that WeChat's web API (or its stand-in) can
 * tell whose code it is.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_CODE = "wx_resp_code";
    private static final String EXTRA_STATE = "wx_resp_state";

    private static String account(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wx_stand_in", Context.MODE_PRIVATE);
        String account = prefs.getString("account", null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("account", account).commit();
        }
        return account;
    }

    private static boolean complete(WXMediaMessage message) {
        if (message != null && message.mediaObject instanceof WXWebpageObject) {
            return !TextUtils.isEmpty(((WXWebpageObject) message.mediaObject).webpageUrl)
                    && !TextUtils.isEmpty(message.title);
        }
        String path = message != null && message.mediaObject instanceof WXImageObject
                ? ((WXImageObject) message.mediaObject).imagePath : null;
        return path != null && new File(path).exists();
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, req.getType());
                intent.putExtra(EXTRA_ERR_CODE, req instanceof SendMessageToWX.Req
                        && !complete(((SendMessageToWX.Req) req).message) ? BaseResp.ErrCode.ERR_SENT_FAILED
                        : BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_CODE, account(context) + "." + UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
