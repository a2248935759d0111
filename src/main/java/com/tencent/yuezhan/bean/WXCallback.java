/*
 * Holds WeChat's token reply under its JSON key names; only the access token and openid are
 * readable, and the rest have no getters.
 */
package com.tencent.yuezhan.bean;

/**
 * WeChat's sns/oauth2/access_token reply.
 */
public class WXCallback {

    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
