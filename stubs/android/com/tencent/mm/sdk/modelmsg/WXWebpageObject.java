/*
 * Stand-in for the WeChat SDK's web page object (a sign-in service, not served by any registry).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
