/*
 * Confirm handler for the list dialog: it dismisses the dialog and, when a listener is set,
 * forwards the view to it and then calls dismiss once more after it returns.
 */
package com.tencent.yuezhan.helper;

import android.app.Dialog;
import android.view.View;

    final class ListOkListener implements View.OnClickListener {
        final Dialog dialog;
        final View.OnClickListener okListener;
        ListOkListener(Dialog dlg, View.OnClickListener okListener) {
            this.dialog = dlg;
            this.okListener = okListener;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            if (okListener != null) {
                okListener.onClick(view);
                dialog.dismiss();
            }
        }
    }
