package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-width pages side by side. snapToScreen moves to a page and tells the listener; with
 * setIsScroll(true) a horizontal fling moves a page too.
 */
public class SlideLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int which);
    }

    private final Scroller mScroller;
    private final GestureDetector mGestures;
    private int mCurScreen;
    private boolean mIsScroll = true;
    private boolean mScrollWhenSwitch = true;
    private OnViewChangeListener mListener;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                snapToScreen(mCurScreen + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    public void setScrollWhenSwitch(boolean scrollWhenSwitch) {
        mScrollWhenSwitch = scrollWhenSwitch;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public void snapToScreen(int which) {
        which = Math.max(0, Math.min(which, getChildCount() - 1));
        int dx = which * getWidth() - getScrollX();
        if (mScrollWhenSwitch && dx != 0) {
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
            invalidate();
        } else {
            scrollTo(which * getWidth(), 0);
        }
        mCurScreen = which;
        if (mListener != null) {
            mListener.OnViewChange(which);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mIsScroll && mGestures.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsScroll && mGestures.onTouchEvent(event);
    }
}
