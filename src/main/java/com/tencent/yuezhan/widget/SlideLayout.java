/*
 * Lays its children out as pages one view-width apart horizontally. It shows a page by scrolling
 * the layout itself to that page's offset. snapToScreen clamps the requested page, jumps there
 * without animation and reports the page to the listener. onLayout reapplies the offset after
 * every layout, so a size change keeps the current page in view.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-width pages side by side. snapToScreen moves to a page at once and tells the listener; the
 * app turns finger scrolling and animated switching off, so the layout has neither.
 */
public class SlideLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int which);
    }

    private int mCurScreen;
    private OnViewChangeListener mListener;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScroll(boolean isScroll) {
    }

    public void setScrollWhenSwitch(boolean scrollWhenSwitch) {
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    public void snapToScreen(int which) {
        // Clamped into range: with three pages, 5 becomes 2 and -1 becomes 0. With no children the
        // result is also 0, and the listener is still called.
        which = Math.max(0, Math.min(which, getChildCount() - 1));
        // For example, page 2 at a width of 1080 scrolls to x 2160.
        scrollTo(which * getWidth(), 0);
        mCurScreen = which;
        if (mListener != null) {
            mListener.OnViewChange(which);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page is forced to exactly this layout's measured size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(mCurScreen * width, 0);
    }
}
