/*
 * Watches touches on the first AdapterView among its children before they reach it. A downward
 * drag longer than four touch slops, with the list at its top, shows the header hint and calls the
 * header listener. An upward drag with the list at its end does the same for the footer.
 * mRefreshing then stops further detection until onHeaderRefreshComplete or
 * onFooterRefreshComplete hides the hint. Each event is still passed on to the children, so the
 * list keeps scrolling during a pull.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list. Pulling down at its top asks for a header refresh, pulling up at its end for a
 * footer refresh ("load more"); each shows its hint until the matching *Complete call.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Drag length that starts a refresh: four touch slops, for example 32 pixels for a slop of 8.
     */
    private final int mPullDistance;
    private boolean mHeaderEnabled = true;
    private boolean mFooterEnabled = true;
    /**
     * Set by either refresh start and cleared by either complete call, so only one refresh runs at
     * a time.
     */
    private boolean mRefreshing;
    private float mDownY;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = hint(context, "正在刷新...");
        mFooter = hint(context, "正在加载...");
        // The header is added here, before any children from the layout file, so it comes first.
        // The footer waits for onFinishInflate so that it comes last.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    private static TextView hint(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp.
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Disabling a side only stops new pulls there; a refresh already showing still needs its
     * complete call.
     */
    public void setEnableStatus(boolean header, boolean footer) {
        mHeaderEnabled = header;
        mFooterEnabled = footer;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    public void onHeaderRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        mRefreshing = false;
        mFooter.setVisibility(GONE);
    }

    /**
     * Finds the first AdapterView child on every call. With none, touches pass through with no
     * pull detection.
     */
    private AdapterView<?> list() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                return (AdapterView<?>) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * An empty list counts as at the top. Otherwise position 0 must be the first visible row, with
     * its top not above the list's top edge.
     */
    private boolean atTop(AdapterView<?> list) {
        View first = list.getChildAt(0);
        return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
    }

    /**
     * The mirror of atTop: an empty list counts as at the end. Otherwise the last adapter position
     * must be visible, with its bottom within the list's height.
     */
    private boolean atEnd(AdapterView<?> list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AdapterView<?> list = list();
        if (mRefreshing || list == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The pull is measured from where the finger went down, not from the previous move.
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // The header is checked first. For example, with a slop of 8, a 40-pixel downward drag
            // at the top passes the 32-pixel threshold and starts a header refresh. An upward drag
            // of the same length at the end starts a footer refresh.
            if (dy > mPullDistance && mHeaderEnabled && atTop(list)) {
                startHeaderRefresh();
            } else if (-dy > mPullDistance && mFooterEnabled && atEnd(list)) {
                startFooterRefresh();
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startHeaderRefresh() {
        // Set before the listener runs, so a listener that completes at once leaves the hint
        // hidden and detection back on.
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        if (mHeaderListener != null) {
            mHeaderListener.onHeaderRefresh(this);
        }
    }

    private void startFooterRefresh() {
        mRefreshing = true;
        mFooter.setVisibility(VISIBLE);
        if (mFooterListener != null) {
            mFooterListener.onFooterRefresh(this);
        }
    }
}
