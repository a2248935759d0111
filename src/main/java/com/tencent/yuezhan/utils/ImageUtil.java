/*
 * Maps image uris to filesystem paths: file and sdcard-style uris by string prefix, content uris
 * by a media store query.
 */
package com.tencent.yuezhan.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class ImageUtil {

    /**
     * The path of a file:// or sdcard-style uri, "" for any other.
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        // The uri is decoded first, so escapes such as %20 match the prefixes and come out as
        // plain characters.
        String path = Uri.decode(uri.toString());
        String sdcard = "file:///sdcard/";
        String mnt = "file:///mnt/sdcard/";
        if (path.startsWith(sdcard)) {
            return Environment.getExternalStorageDirectory().getPath() + "/" + path.substring(sdcard.length());
        } else if (path.startsWith(mnt)) {
            return Environment.getExternalStorageDirectory().getPath() + "/" + path.substring(mnt.length());
        } else if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * The media store's file path of a content uri, or null.
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is asked for; the finally below closes the cursor whatever happens.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. An empty result gives null, and a missing column throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(proj[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
