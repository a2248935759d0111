package com.tencent.yuezhan.utils;

import android.text.TextUtils;

public class FileUtil {

    /**
     * The extension without the dot, "" when there is none.
     */
    public static String getFileFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot + 1) : "";
    }
}
