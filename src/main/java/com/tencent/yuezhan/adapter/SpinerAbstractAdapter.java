/*
 * Base adapter that shows each item of a list as a padded TextView whose text comes from
 * String.valueOf, and marks one row as selected; refreshData swaps in the list and the selection
 * together.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain text rows for a drop-down list.
 */
public abstract class SpinerAbstractAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private final Context mContext;
    private List<T> mObjects = new ArrayList<T>();
    private int mSelectItem;

    public SpinerAbstractAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy. A selIndex that matches no row, such as -1, leaves
     * every row unselected.
     */
    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is a TextView; the padding is in pixels.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setPadding(20, 20, 20, 20);
        view.setText(String.valueOf(getItem(pos)));
        view.setSelected(pos == mSelectItem);
        return view;
    }
}
