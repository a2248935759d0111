package com.tencent.yuezhan.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's styled dialogs.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
