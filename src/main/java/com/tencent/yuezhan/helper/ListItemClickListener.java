/*
 * Row-tap handler for the list dialog: it dismisses the dialog first, then passes the adapter
 * view, row view, position and id unchanged to the wrapped item listener, if one was given, so the
 * listener sees the exact tap.
 */
package com.tencent.yuezhan.helper;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

    final class ListItemClickListener implements AdapterView.OnItemClickListener {
        final Dialog dialog;
        final AdapterView.OnItemClickListener itemListener;
        ListItemClickListener(Dialog dlg, AdapterView.OnItemClickListener itemListener) {
            this.dialog = dlg;
            this.itemListener = itemListener;
        }

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int postion, long id) {
			dialog.dismiss();
            if (itemListener != null) {
                itemListener.onItemClick(adapterView, view, postion, id);
            }
		}
    }
