/*
 * A focusable popup whose list shows the values of a key-to-name map. refreshData flattens the map
 * into a list of keys and a parallel list of names for the adapter. Tapping row n dismisses the
 * popup and reports the nth key to the listener. Keys and rows therefore follow the map's
 * iteration order.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.yuezhan.adapter.SpinerAbstractAdapter;
import com.tencent.yuezhan.adapter.SpinerNormalAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A drop-down list; a pick dismisses it and reports the item's key.
 */
public class PopupListView extends PopupWindow {

    private final SpinerNormalAdapter<String> mAdapter;
    /**
     * Keys in the same order as the adapter's names, so one row position indexes both.
     */
    private final List<Integer> mKeys = new ArrayList<Integer>();
    private SpinerAbstractAdapter.IOnItemSelectListener mListener;

    public PopupListView(Context context) {
        super(context);
        ListView list = new ListView(context);
        list.setBackgroundColor(0xFFFFFFFF);
        mAdapter = new SpinerNormalAdapter<String>(context);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    // Reports the key, not the position. For example, with a map iterating as
                    // {5:"A", 9:"B"}, tapping the second row reports 9.
                    mListener.onItemClick(mKeys.get(position));
                }
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * selIndex goes to the adapter unchanged. The key list is rebuilt from scratch, so old keys
     * never survive a refresh.
     */
    public void refreshData(Map<Integer, String> data, int selIndex) {
        mKeys.clear();
        List<String> names = new ArrayList<String>();
        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            mKeys.add(entry.getKey());
            names.add(entry.getValue());
        }
        mAdapter.refreshData(names, selIndex);
    }

    public void setItemListener(SpinerAbstractAdapter.IOnItemSelectListener listener) {
        mListener = listener;
    }
}
