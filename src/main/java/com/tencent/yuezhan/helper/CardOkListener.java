/*
 * Wraps a card dialog's confirm listener: a click dismisses the dialog first, then passes the view
 * on to the wrapped listener if one was given.
 */
package com.tencent.yuezhan.helper;

import android.app.Dialog;
import android.view.View;

    final class CardOkListener implements View.OnClickListener {
        final Dialog dialog;
        final View.OnClickListener okListener;
        CardOkListener(Dialog dlg, View.OnClickListener okListener) {
            this.dialog = dlg;
            this.okListener = okListener;
        }
        @Override
        public void onClick(View view) {
        	dialog.dismiss();
            if (okListener != null) {
                okListener.onClick(view);
            }
        }
    }
