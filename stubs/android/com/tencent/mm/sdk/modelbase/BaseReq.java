/*
 * Stand-in for the WeChat SDK's request base (a sign-in service, not served by any registry).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
