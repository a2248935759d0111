/*
 * Sends a version check through ApiClient and parses the asynchronous JSON reply with Gson. It
 * picks the highest version code above the installed one and shows a dialog whose download button
 * opens the link with ACTION_VIEW. The forced flag is saved to AppConfig, and the shared
 * singleton's one listener hears 0 for download and 1 for the other button.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.yuezhan.BuildConfig;
import com.tencent.yuezhan.bean.UpdateLog;
import com.tencent.yuezhan.bean.UpdateResult;
import com.tencent.yuezhan.common.ApiClient;
import com.tencent.yuezhan.common.AppConfig;

/**
 * Asks the server for a newer version and offers its download.
 */
public class UpdateHelper {

    public interface OnDialogClickListener {
        void OnBtnClick(int which);
    }

    private static UpdateHelper instance;
    /**
     * A single listener serves every check; setting a new one replaces the old.
     */
    private OnDialogClickListener mListener;

    public static UpdateHelper getInstanse() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public void setDialogListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * With showProgress the request shows the spinner; with showLatest "已是最新版本" is said when
     * there is nothing new.
     */
    public void checkAppUpdate(final Activity activity, boolean showProgress, final boolean showLatest) {
        AsyncHttpHelper helper = new AsyncHttpHelper(activity, new AsyncDataParser() {
            @Override
            public void parseData(int reqId, Object reqData, String data) {
                onResult(activity, data, showLatest);
            }
        });
        // The check time is stored before the request goes out, so it is recorded even when the
        // request fails.
        AppConfig.getInstance(activity).setString(AppConfig.SP_LAST_UPDATE_CHECK_TIME,
                String.valueOf(System.currentTimeMillis()));
        // The reply comes back later through the parser above.
        ApiClient.getInstance(activity).checkUpdate(helper, BuildConfig.VERSION_CODE, AppConfig.REQ_CHECK_UPDATE);
        if (showProgress) {
            UiHelper.ToastMessage(activity, "正在检查更新...");
        }
    }

    private void onResult(final Activity activity, String data, boolean showLatest) {
        UpdateResult result = null;
        // Malformed JSON makes Gson throw a RuntimeException, which is handled like a failed
        // status.
        try {
            result = new Gson().fromJson(data, UpdateResult.class);
        } catch (RuntimeException e) {
            result = null;
        }
        // Only status 1 counts as success. A failure is shown only with showLatest, so background
        // checks stay silent.
        if (result == null || result.getStatus() != 1) {
            if (showLatest) {
                UiHelper.ToastMessage(activity, "检查更新失败，请重试");
            }
            return;
        }
        UpdateLog newest = null;
        if (result.getData() != null) {
            for (UpdateLog log : result.getData()) {
                // Keeps the largest code above the installed one. For example, with installed 5
                // and entries 7, 6 and 4 it picks 7. Unparsable codes score -1 and are never
                // newer.
                if (isNewer(log) && (newest == null || code(log) > code(newest))) {
                    newest = log;
                }
            }
        }
        if (newest == null) {
            if (showLatest) {
                UiHelper.ToastMessage(activity, "已是最新版本");
            }
            return;
        }
        final UpdateLog update = newest;
        // A forced update gets an empty second-button label and passes !force as the dialog's last
        // two arguments.
        boolean force = update.getForceUpdate() == 1;
        AppConfig.getInstance(activity).setBoolean(AppConfig.SP_FORCE_UPDATE, force);
        UiHelper.showHintDialog(activity, "发现新版本 " + update.getVersionName(), update.getUpdateInfoText(), "下载",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getFullDownloadUrl())));
                        if (mListener != null) {
                            mListener.OnBtnClick(0);
                        }
                    }
                }, force ? "" : "以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnBtnClick(1);
                        }
                    }
                }, !force, !force);
    }

    /**
     * Version codes arrive as strings; anything not parseable as a long becomes -1.
     */
    private static long code(UpdateLog log) {
        try {
            return Long.parseLong(log.getVersionCode());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isNewer(UpdateLog log) {
        return code(log) > BuildConfig.VERSION_CODE;
    }
}
