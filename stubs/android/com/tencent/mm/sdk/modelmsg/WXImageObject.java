/*
 * Stand-in for the WeChat SDK's image object (a sign-in service, not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
    public byte[] imageData;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
