package com.tencent.yuezhan.view.stadium;

import android.app.Dialog;

/**
 * A list dialog's pick: the dialog and the row that was tapped.
 */
public class MyDialog {

    private final Dialog mDialog;
    private final int mClickPosition;

    public MyDialog(Dialog dialog, int clickPosition) {
        mDialog = dialog;
        mClickPosition = clickPosition;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public int getClickPosition() {
        return mClickPosition;
    }
}
