/*
 * Wraps the cancel listener of the wide hint dialog so that a click first dismisses that dialog
 * and then forwards the view to the wrapped listener, which may be null.
 */
package com.tencent.yuezhan.helper;

import android.app.Dialog;
import android.view.View;

    final class HintBigCancelListener implements View.OnClickListener {
        final Dialog dialog;
        final View.OnClickListener cancelListener;
        HintBigCancelListener(Dialog dlg, View.OnClickListener cancelListener) {
            this.dialog = dlg;
            this.cancelListener = cancelListener;
        }
        @Override
        public void onClick(View view) {
        	dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        }
    }
