/*
 * Stand-in for the XG push service's notification click result (the SDK is not served by any
 * registry).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    private final long actionType;

    XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + "]";
    }
}
