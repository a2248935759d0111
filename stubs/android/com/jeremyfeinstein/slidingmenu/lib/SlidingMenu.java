/*
 * Stand-in for the SlidingMenu library (not served by any registry): a small working sliding menu.
 * The menu view lies behind the content; toggle() and toggle(boolean) open and close it by sliding the
 * content aside, leaving the behind offset of content in view beside a menu as wide as the rest, and
 * onPageScrollComplete fires after each open or close. The shadow, fade, mode and touch mode setters
 * are honoured: with a touch mode other than TOUCHMODE_NONE a horizontal fling over the content opens
 * or closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int DURATION = 250;

    private View mBehind;
    private View mContent;
    private final View mShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private boolean mOpen;
    private CustomViewAbove.OnPageScrollCompleteListener mListener;
    private final GestureDetector mGestures;

    public SlidingMenu(Context context) {
        super(context);
        mShadow = new View(context);
        mShadow.setVisibility(View.GONE);
        addView(mShadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                boolean towardsMenu = (velocityX > 0) == (mMode == LEFT);
                if (towardsMenu != mOpen) {
                    toggle(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setMenu(View behind) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = behind;
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent, indexOfChild(mShadow), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        mShadow.getLayoutParams().width = mShadowWidth;
        mShadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setScrollListenerListener(CustomViewAbove.OnPageScrollCompleteListener listener) {
        mListener = listener;
    }

    /** Toggles the menu with the slide. */
    public void toggle() {
        toggle(true);
    }

    /** Toggles the menu, sliding when animate is true. */
    public void toggle(boolean animate) {
        if (mContent == null || mBehind == null) {
            return;
        }
        mOpen = !mOpen;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float target = mOpen ? (mMode == LEFT ? 1 : -1) * Math.max(0, width - mBehindOffset) : 0;
        if (mOpen) {
            // The menu takes the width that the slid content leaves free.
            LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
            params.width = (int) Math.abs(target);
            params.gravity = mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
            mBehind.setLayoutParams(params);
            mBehind.setVisibility(View.VISIBLE);
        }
        mShadow.setVisibility(mShadowWidth > 0 ? View.VISIBLE : View.GONE);
        mShadow.setX(mMode == LEFT ? -mShadowWidth : width);
        mBehind.setAlpha(mOpen ? 1 - mFadeDegree : 1);
        int duration = animate ? DURATION : 0;
        mShadow.animate().translationX(target + (mMode == LEFT ? -mShadowWidth : width)).setDuration(duration);
        mBehind.animate().alpha(mOpen ? 1 : 1 - mFadeDegree).setDuration(duration);
        mContent.animate().translationX(target).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!mOpen) {
                    mBehind.setVisibility(View.INVISIBLE);
                    mShadow.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    mListener.onPageScrollComplete();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchMode == TOUCHMODE_NONE && !mOpen) {
            return false;
        }
        mGestures.onTouchEvent(ev);
        return false;
    }
}
