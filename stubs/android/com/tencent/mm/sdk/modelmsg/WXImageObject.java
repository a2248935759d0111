/*
 * Stand-in for the WeChat SDK's image object (a sign-in service, not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
