/*
 * Stand-in for the XG push service's notification shown result (the SDK is not served by any
 * registry).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
