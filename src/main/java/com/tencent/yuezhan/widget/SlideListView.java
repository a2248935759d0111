/*
 * Turns sideways drags on three-child rows into option picks. Each such row rests scrolled right
 * by its first child's width, so only the middle child shows. A drag scrolls it back by the drag
 * distance, revealing the first child when dragging right and the third when dragging left.
 * Crossing a third of that width fires onSlidePrepare, dropping back below it fires onSlideCancel,
 * and lifting with an option prepared fires onSlideCallback before the row snaps back.
 * onInterceptTouchEvent starts a gesture and onTouchEvent finishes it, sharing the row, the down
 * point and the state fields.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows, [opt1][item][opt2] side by side, slide sideways: a swipe past a third of the
 * row's width readies the option it shows (onSlidePrepare), releasing there picks it
 * (onSlideCallback), releasing short of it cancels (onSlideCancel). A row whose tag says
 * canSlideLeft or canSlideRight is false does not slide that way.
 */
public class SlideListView extends ListView {

    public enum OptDirection {
        LEFT, RIGHT
    }

    public interface SlideListener {
        void onSlidePrepare(OptDirection direction, int position);

        void onSlideCallback(OptDirection direction, int position);

        void onSlideCancel(OptDirection direction, int position);
    }

    private SlideListener mListener;
    private boolean mLockLeft;
    private boolean mLockRight;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mPosition = INVALID_POSITION;
    /**
     * Row under the down point of the current gesture. It is null when that row lacks three
     * children, and is cleared when the gesture ends.
     */
    private ViewGroup mRow;
    /**
     * True once the gesture has been claimed as a sideways slide.
     */
    private boolean mSliding;
    /**
     * Direction whose onSlidePrepare was sent last and not yet cancelled or picked; null when
     * there is none.
     */
    private OptDirection mPrepared;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(SlideListener listener) {
        mListener = listener;
    }

    /**
     * Locks sliding to the left or to the right; false leaves that way free.
     */
    public void setEnableStatus(boolean lockLeft, boolean lockRight) {
        mLockLeft = lockLeft;
        mLockRight = lockRight;
    }

    private static int rowWidth(ViewGroup row) {
        // Rest offset of a row: its first child's width when it has exactly three children,
        // otherwise 0, which marks the row as not slidable.
        return row.getChildCount() == 3 ? row.getChildAt(0).getWidth() : 0;
    }

    /**
     * A lock wins. Otherwise the row's tag can veto the slide through a public boolean field,
     * canSlideLeft or canSlideRight. A missing tag, or a tag without that field, allows it.
     */
    private boolean canSlide(OptDirection direction) {
        if (direction == OptDirection.LEFT ? mLockLeft : mLockRight) {
            return false;
        }
        Object holder = mRow.getTag();
        try {
            return holder == null || holder.getClass().getField(direction == OptDirection.LEFT
                    ? "canSlideLeft" : "canSlideRight").getBoolean(holder);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every row except the one being dragged returns to its rest offset on each layout, so
            // recycled rows come back with the middle child showing.
            if (child instanceof ViewGroup && child != mRow) {
                child.scrollTo(rowWidth((ViewGroup) child), 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // pointToPosition gives an adapter position. Subtracting the first visible position
            // turns it into a child index.
            mPosition = pointToPosition((int) mDownX, (int) mDownY);
            View child = mPosition == INVALID_POSITION ? null : getChildAt(mPosition - getFirstVisiblePosition());
            mRow = child instanceof ViewGroup && rowWidth((ViewGroup) child) > 0 ? (ViewGroup) child : null;
            // A new press resets all gesture state.
            mSliding = false;
            mPrepared = null;
        } else if (startSlide(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A sideways move past the touch slop over a row that may slide that way starts the slide.
     */
    private boolean startSlide(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_MOVE || mRow == null || mSliding) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        // A move must pass the slop and be more sideways than vertical. For example, with a slop
        // of 8, dx 20 and dy 5 start a slide, while dx 20 and dy 25 leave the gesture to normal
        // scrolling. A check that fails is tried again on the next move.
        mSliding = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                && canSlide(dx > 0 ? OptDirection.RIGHT : OptDirection.LEFT);
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Lets a slide also start from moves delivered straight to onTouchEvent rather than
        // through the intercept.
        startSlide(ev);
        if (!mSliding || mRow == null) {
            return super.onTouchEvent(ev);
        }
        int width = rowWidth(mRow);
        float dx = ev.getX() - mDownX;
        OptDirection direction = dx > 0 ? OptDirection.RIGHT : OptDirection.LEFT;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Dragging back across the start toward a forbidden side holds the row at rest instead
            // of revealing that option, and cancels any prepared one.
            if (!canSlide(direction)) {
                dx = 0;
            }
            // For example, with width 120 and dx 50 the row scrolls to 70, revealing 50 pixels of
            // the first child. That passes a third of the width (40), so the option is prepared.
            mRow.scrollTo((int) (width - dx), 0);
            boolean past = Math.abs(dx) > width / 3f;
            if (past && mPrepared != direction) {
                mPrepared = direction;
                if (mListener != null) {
                    mListener.onSlidePrepare(direction, mPosition);
                }
            } else if (!past && mPrepared != null) {
                OptDirection cancelled = mPrepared;
                mPrepared = null;
                if (mListener != null) {
                    mListener.onSlideCancel(cancelled, mPosition);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On release or cancel the row snaps back to rest. A prepared option is picked only on
            // a real lift; a cancelled gesture reports onSlideCancel instead.
            mRow.scrollTo(width, 0);
            if (mPrepared != null && mListener != null) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    mListener.onSlideCallback(mPrepared, mPosition);
                } else {
                    mListener.onSlideCancel(mPrepared, mPosition);
                }
            }
            mSliding = false;
            mRow = null;
            mPrepared = null;
            break;
        default:
            break;
        }
        // The slide consumes every event, so the list neither scrolls nor clicks while it lasts.
        return true;
    }
}
