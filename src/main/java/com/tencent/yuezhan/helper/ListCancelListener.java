/*
 * Wraps the list dialog's cancel listener so that a click first dismisses the dialog and then
 * forwards the view to the wrapped listener, which may be null.
 */
package com.tencent.yuezhan.helper;

import android.app.Dialog;
import android.view.View;

    final class ListCancelListener implements View.OnClickListener {
        final Dialog dialog;
        final View.OnClickListener cancelListener;
        ListCancelListener(Dialog dlg, View.OnClickListener cancelListener) {
            this.dialog = dlg;
            this.cancelListener = cancelListener;
        }
        @Override
        public void onClick(View view) {
        	//结束对话框
        	dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }
    }
