/*
 * Confirm handler for the text-entry dialog: when a listener is set, it stores the field's current
 * text as the clicked view's tag and forwards the view, and it never dismisses the dialog itself.
 */
package com.tencent.yuezhan.helper;

import android.view.View;
import android.widget.EditText;

    final class UpdateInfoOkListener implements View.OnClickListener {
        final EditText edPhone;
        final View.OnClickListener okListener;
        UpdateInfoOkListener(View.OnClickListener okListener, EditText edPhone) {
            this.okListener = okListener;
            this.edPhone = edPhone;
        }
        @Override
        public void onClick(View view) {
            if (okListener != null) {
            	view.setTag(edPhone.getText().toString());
            	okListener.onClick(view);
            }
        }
    }
