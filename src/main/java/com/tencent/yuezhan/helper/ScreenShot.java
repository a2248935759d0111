/*
 * Draws the activity's decor view into an ARGB bitmap and can scale it to a 120-pixel-wide
 * thumbnail. It then writes the image as PNG into the image directory and returns the bitmap, or
 * null when writing fails.
 */
package com.tencent.yuezhan.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.yuezhan.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the activity's window and saves it for sharing under AppConfig.DEFINE_PATH_IMG.
 */
public class ScreenShot {

    private static final int THUMB_SIZE = 120;

    private static Bitmap capture(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Each side is at least 1 because createBitmap rejects zero sizes, as for a view not yet
        // laid out.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap save(Bitmap bitmap, String name) {
        File dir = new File(AppConfig.DEFINE_PATH_IMG);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write yields null even though the bitmap was drawn.
            return null;
        }
        return bitmap;
    }

    public static Bitmap getScreenShotBig(Activity activity) {
        return save(capture(activity), "wechat_share.png");
    }

    public static Bitmap getScreenShotThumb(Activity activity) {
        Bitmap shot = capture(activity);
        int width = THUMB_SIZE;
        // The aspect ratio is kept: a 1080x1920 capture gives 1920*120/1080 = 213 pixels high.
        int height = Math.max(1, shot.getHeight() * THUMB_SIZE / shot.getWidth());
        return save(Bitmap.createScaledBitmap(shot, width, height, true), "wechat_share_small.png");
    }
}
