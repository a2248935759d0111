/*
 * Stand-in for the XG push service's registration result (the SDK is not served by any registry).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
