/*
 * An indeterminate, cancelable progress dialog whose message defaults to "正在加载..." unless another
 * is passed in.
 */
package com.tencent.yuezhan.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The modal loading spinner.
 */
public class ProgressView extends ProgressDialog {

    public ProgressView(Context context) {
        this(context, "正在加载...");
    }

    public ProgressView(Context context, String msg) {
        super(context);
        setMessage(msg);
        setIndeterminate(true);
        setCancelable(true);
    }
}
