/*
 * Shares an invitation link to a game or post, either from a list dialog or through the system
 * share chooser. share maps the chosen list position either to shareToWeChat, with type equal to
 * the position, or to shareToQQ, which hands off to QQHelper.shareToQQ. shareToWeChat prepares
 * screenshots and a thumbnail on a background thread and passes the result to
 * WXHelper.shareToWXFriends on the main thread. Each path appends the id to the same share-page
 * URL. The singleton keeps the first Context it is given, and mHandler shows toast text sent to it
 * as WHAT_TOAST messages.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.yuezhan.common.AppConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper implements DialogInterface.OnCancelListener {
    private static ShareHelper instance;
    private static final int WHAT_TOAST = 101;
    /**
     * This is the longest side, in pixels, of a thumbnail scaled from a downloaded image.
     */
    private static final int THUMB_SIZE = 120;

    final Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs ShareHelper. It
     * shows a toast only for WHAT_TOAST messages whose "CONTENT" string is non-empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == WHAT_TOAST && msg.getData() !=null && msg.getData().getString("CONTENT")!=null) {
                String content = msg.getData().getString("CONTENT");
                if(!TextUtils.isEmpty(content)) {
                    UiHelper.ToastMessage(mContext,content);
                }
            }
        }
    };
    /**
     * The order of this list defines the positions that the switch in share dispatches on.
     */
    private List<String> mShareList = new ArrayList<String>();

    private ShareHelper(Context context) {
        mContext = context;
        mShareList = new ArrayList<String>();
        mShareList.add("微信好友");
        mShareList.add("微信朋友圈");
        mShareList.add("截图邀请好友");
        mShareList.add("截图分享朋友圈");
        mShareList.add("邀请QQ好友");

    }

    /**
     * Only the first Context is kept, and shareGameOrInvite later starts activities from it.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    public static void shareNormal(Context context, String title, String content, String webUrl) {
        Intent intent=new Intent(Intent.ACTION_SEND);

        intent.setType("image/*");

        // The content goes in as the subject and the link as the text, while title is used only as
        // the chooser heading.
        intent.putExtra(Intent.EXTRA_SUBJECT, content);

        intent.putExtra(Intent.EXTRA_TEXT, webUrl);

        // Needed when context is not an Activity, because starting an activity from a plain
        // Context requires a new task; the chooser is what is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    final void shareToQQ(Activity activity, String postId, String title, String content) {
        QQHelper.shareToQQ(activity, title,content,"http://share.example/yuezhan/share/share.html?id=" + postId);
    }

    /**
     * doInBackground runs off the main thread, so the network read happens there, and
     * onPostExecute runs on the main thread for the hand-off.
     */
    final void shareToWeChat(final Activity activity, final int type, final String postId, final String title, final String content, final String thumbUrl) {
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... params) {
                // types 2 and 3 share a screenshot
                if (type == 2 || type == 3) {
                    ScreenShot.getScreenShotBig(activity);
                }
                Bitmap thumbBmp = null;
                // An empty thumbUrl, which share always passes for types 2 and 3, leaves thumbBmp
                // null and calls the screenshot-thumbnail routine instead.
                if(TextUtils.isEmpty(thumbUrl)) {
                    ScreenShot.getScreenShotThumb(activity);
                } else {
                    try {
                        URL url = new URL(thumbUrl);
                        InputStream in = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        thumbBmp = bitmap;

                        int thumbWidth = THUMB_SIZE;
                        int thumbHeight = THUMB_SIZE;

                        // As a worked example, a 300x200 image gives 120x(200*120/300) = 120x80,
                        // and a 200x400 image gives 60x120 through integer division. A square
                        // image takes the else branch and gives 120x120.
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // fit the longer side into THUMB_SIZE, keeping the aspect ratio
                        if (height > width) {
                            thumbWidth = width * thumbWidth / height;
                        } else {
                            thumbHeight = height * thumbHeight / width;
                        }

                        // This is the size in whole KB. At 4 bytes per pixel, a 120x80 bitmap is
                        // 38400/1024 = 37 and gets scaled, while a 50x40 bitmap is 8000/1024 = 7
                        // and is returned as decoded.
                        int byteSize = bitmap.getByteCount() / 1024;
                        if(byteSize > 9) {
                            thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
                        }

                    } catch(Exception e) {

                    }
                }

                return thumbBmp;
            }

            @Override
            protected void onPostExecute(Bitmap thumbBmp) {
                super.onPostExecute(thumbBmp);

                // Every type uses the same share URL and two fixed image paths under
                // AppConfig.DEFINE_PATH_IMG. thumbBmp may be null here.
                WXHelper.shareToWXFriends(activity,type,title,content,"http://share.example/yuezhan/share/share.html?id=" + postId,AppConfig.DEFINE_PATH_IMG+"wechat_share.png", thumbBmp, AppConfig.DEFINE_PATH_IMG+"wechat_share_small.png");
            }
        }.execute();
    }

    public void share(final Activity activity, final String postId, final String thumbUrl) {
        // The dialog lists the entries of mShareList, and a position outside 0–4 does nothing.
        UiHelper.showListDialog(activity,"邀请好友",mShareList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        shareToWeChat(activity, 0, postId,"你的好友邀你一起去运动啦！", "我在同城约战APP中发起了一场约战，快来参加吧！", thumbUrl);
                        break;
                    case 1:
                        shareToWeChat(activity, 1, postId,"你的好友邀你一起去运动啦！", "我在同城约战APP中发起了一场约战，快来参加吧！", thumbUrl);
                        break;
                    case 2:
                        // Screenshot shares pass an empty thumbUrl, so their thumbnail comes from
                        // the screen and not from a download.
                        shareToWeChat(activity, 2, postId,"你的好友邀你一起去运动啦！", "我在同城约战APP中发起了一场约战，快来参加吧！", "");
                        break;
                    case 3:
                        shareToWeChat(activity, 3, postId,"你的好友邀你一起去运动啦！", "我在同城约战APP中发起了一场约战，快来参加吧！", "");
                        break;
                    case 4:
                        shareToQQ(activity, postId, "你的好友邀你一起去运动啦！", "我在同城约战APP中发起了一场约战，快来参加吧！");
                        break;
                }
            }
        },"",null,"",null,true);
    }

    /**
     * Offers the new game's link through the plain Android share.
     */
    public void shareGameOrInvite(String gameId, String title, String content, String thumbUrl, String from) {
        // An empty or null content is replaced by the default invitation text. mContext may not be
        // an Activity, which is why shareNormal adds the new-task flags.
        shareNormal(mContext, title, TextUtils.isEmpty(content) ? "我在同城约战APP中发起了一场约战，快来参加吧！" : content,
                "http://share.example/yuezhan/share/share.html?id=" + gameId);
    }

    /**
     * Implementing this lets ShareHelper act as a dialog cancel listener, and cancelling triggers
     * no action.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
