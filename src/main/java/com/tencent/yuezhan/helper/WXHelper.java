package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and sharing; the answers come back through wxapi.WXEntryActivity.
 */
public class WXHelper {

    public static String APP_ID = "YOUR_WX_APP_ID";
    public static String APP_SERCRET = "YOUR_WX_APP_SECRET";

    private static IWXAPI getApi(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Asks WeChat for a sign-in code; WXEntryActivity accepts the answer by its state.
     */
    public static void loginWX(Activity activity) {
        IWXAPI api = getApi(activity);
        if (!api.isWXAppInstalled()) {
            UiHelper.ToastMessage(activity, "请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tencent_yuezhan";
        api.sendReq(req);
    }

    /**
     * type 0 and 1 share the web page to a friend or to the moments, 2 and 3 the screenshot at
     * imgPath, with the thumbnail read from thumbPath when thumb is null.
     */
    public static void shareToWXFriends(Activity activity, int type, String title, String content, String webUrl,
            String imgPath, Bitmap thumb, String thumbPath) {
        IWXAPI api = getApi(activity);
        if (!api.isWXAppInstalled()) {
            UiHelper.ToastMessage(activity, "请先安装微信");
            return;
        }
        WXMediaMessage msg;
        if (type == 2 || type == 3) {
            WXImageObject image = new WXImageObject();
            image.imagePath = imgPath;
            msg = new WXMediaMessage(image);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = webUrl;
            msg = new WXMediaMessage(page);
        }
        msg.title = title;
        msg.description = content;
        if (thumb == null) {
            thumb = BitmapFactory.decodeFile(thumbPath);
        }
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type == 1 || type == 3 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
