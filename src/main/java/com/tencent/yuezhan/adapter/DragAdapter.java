/*
 * Binds DragItem cells for a draggable grid and keeps the state a drag needs: which cell was last
 * touched, which cell is blanked while it is dragged, and which positions may not move. The grid
 * reads getTouchPosition, hides the source cell with setShowDropItem(false) and reorders through
 * exchange, which moves the item in the shared list and refreshes the grid. Delete badges pass a
 * click to whichever of three listener kinds are set.
 */
package com.tencent.yuezhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.yuezhan.R;
import com.tencent.yuezhan.bean.DragItem;
import com.tencent.yuezhan.widget.DragGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of a DragGrid. type: 0 sport or tag, 1 duration or charge type, 2 stadium, 3 city, 4 photo.
 * "##" is the add tile and "@@text" an action tile showing text. In MODE_CLICK_DEL each cell but the
 * add tile carries a delete badge.
 */
public class DragAdapter extends BaseAdapter {

    /**
     * Told the adapter position of the cell whose badge was clicked.
     */
    public interface onItemDeleteListener {
        void onDelClick(int position);
    }

    /**
     * Told the DragItem bound to the clicked badge's cell.
     */
    public interface DelClickListener {
        void onDelClick(DragItem item);
    }

    private static final String ADD = "##";
    private static final String ACTION = "@@";

    private final Context mContext;
    private final List<DragItem> mItems;
    private final int mDragMode;
    private final int mType;
    /**
     * Position of the last cell to get ACTION_DOWN; -1 until one is touched.
     */
    private int mTouchPosition = -1;
    private boolean mShowDropItem = true;
    /**
     * Cell drawn INVISIBLE, which keeps its place in the grid; -1 when none.
     */
    private int mHiddenPosition = -1;
    private List<Integer> mUnDragAble = new ArrayList<Integer>();
    private View.OnClickListener mViewDelListener;
    private onItemDeleteListener mPositionDelListener;
    private DelClickListener mItemDelListener;

    public DragAdapter(Context context, List<DragItem> items, int dragMode, int type) {
        mContext = context;
        mItems = items;
        mDragMode = dragMode;
        mType = type;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DragItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getTouchPosition() {
        return mTouchPosition;
    }

    public void setShowDropItem(boolean show) {
        mShowDropItem = show;
        // Hiding blanks the cell last touched; showing clears the blank.
        mHiddenPosition = show ? -1 : mTouchPosition;
        notifyDataSetChanged();
    }

    public void setUnDragAbleItem(List<Integer> positions) {
        mUnDragAble = positions;
    }

    /**
     * Moves the item at from to to; an undraggable position stays where it is.
     */
    public void exchange(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= mItems.size() || to >= mItems.size()
                || mUnDragAble.contains(from) || mUnDragAble.contains(to)) {
            return;
        }
        // Removes and then inserts, so the cells in between shift by one: [A,B,C,D] with from 0
        // and to 2 gives [B,C,A,D].
        mItems.add(to, mItems.remove(from));
        if (!mShowDropItem) {
            // The blank follows the moved item, so the dragged cell stays hidden at its new place.
            mHiddenPosition = to;
        }
        notifyDataSetChanged();
    }

    public void setOnDelClickListener(View.OnClickListener listener) {
        mViewDelListener = listener;
    }

    public void setOnDelClickListener(onItemDeleteListener listener) {
        mPositionDelListener = listener;
    }

    public void setOnDelClickListener(DelClickListener listener) {
        mItemDelListener = listener;
    }

    /**
     * Add and action tiles win over the type rules, so an "@@" tile shows its text even in a photo
     * grid.
     */
    private String label(DragItem item) {
        String name = item.getName();
        if (ADD.equals(name)) {
            return "+";
        } else if (name.startsWith(ACTION)) {
            return name.substring(ACTION.length());
        } else if (mType == 4) {
            return "图片";
        } else if ((mType == 1 || mType == 2) && item.getSubName() != null && item.getSubName().length() > 0) {
            return name + "\n" + item.getSubName();
        }
        return name;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_drag, parent, false);
        }
        final DragItem item = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.tx_title);
        title.setText(label(item));
        title.setSelected(item.isChecked());
        // Enabled state and visibility are set on every bind because convertView may come from
        // another cell.
        title.setEnabled(true);
        view.setVisibility(position == mHiddenPosition ? View.INVISIBLE : View.VISIBLE);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchPosition = position;
                }
                // Returning false lets the touch go on to the grid's own handling; only the
                // position is recorded.
                return false;
            }
        });
        ImageView del = (ImageView) view.findViewById(R.id.icon_delete);
        // The add tile and action tiles never get a badge, whatever the mode.
        boolean deletable = mDragMode == DragGrid.MODE_CLICK_DEL && !ADD.equals(item.getName())
                && !item.getName().startsWith(ACTION);
        del.setVisibility(deletable ? View.VISIBLE : View.GONE);
        del.setTag(Integer.valueOf(position));
        // Every listener that is set is called, in this order; position and item are the ones
        // bound when the view was last drawn.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewDelListener != null) {
                    mViewDelListener.onClick(v);
                }
                if (mPositionDelListener != null) {
                    mPositionDelListener.onDelClick(position);
                }
                if (mItemDelListener != null) {
                    mItemDelListener.onDelClick(item);
                }
            }
        });
        return view;
    }
}
