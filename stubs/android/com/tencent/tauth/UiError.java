/*
 * Stand-in for the QQ connect SDK's error (a sign-in service, not served by any registry).
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
}
