/*
 * Holds the WeChat user profile under the reply's JSON key names; only nickname, head image URL,
 * unionid and sex are readable.
 */
package com.tencent.yuezhan.bean;

/**
 * WeChat's sns/userinfo reply.
 */
public class WX {

    private String openid;
    private String nickname;
    private int sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getSex() {
        return sex;
    }
}
