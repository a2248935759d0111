/*
 * Holds WeChat's error code and text; only the text is readable.
 */
package com.tencent.yuezhan.bean;

/**
 * WeChat's error reply.
 */
public class WXError {

    private int errcode;
    private String errmsg;

    public String getErrmsg() {
        return errmsg;
    }
}
