/*
 * Draws the selected adapter item with the items just above and below it, spaced two text sizes
 * apart. A GestureDetector adds up the vertical drag and turns each whole step into a
 * setCurrentItem call, which clamps the index and notifies the listeners only when the index
 * really changes. setAdapter leaves the current index as it was.
 */
package com.tencent.yuezhan.widget.wheeltime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: shows the current item with its neighbours; a vertical drag turns it.
 */
public class WheelView extends View {

    /**
     * Pixel size that also sets the row spacing (twice this), the scroll step and the default
     * measured size, so changing it changes all three.
     */
    public int TEXT_SIZE = 24;

    private WheelAdapter mAdapter;
    private String mLabel;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    /**
     * Drag distance not yet used up by whole steps; the remainder carries over between scroll
     * events.
     */
    private float mScrolled;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Starts each gesture from zero so a previous drag's remainder doesn't shift the
                // first step.
                mScrolled = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mScrolled += dy;
                // dy is positive when the finger moves up. With TEXT_SIZE 24, 50 px gives step 1
                // and leaves 2 px; the truncation works the same way for downward drags, which
                // give negative steps.
                int step = (int) (mScrolled / (TEXT_SIZE * 2));
                if (step != 0) {
                    mScrolled -= step * TEXT_SIZE * 2;
                    setCurrentItem(mCurrentItem + step);
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        // Without items there is nothing to clamp to, so the index stays as it is.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // With 3 items, index 5 becomes 2 and index -1 becomes 0, so dragging past either end
        // stops there.
        int item = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        // A clamped index equal to the current one sends no callback and no redraw.
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            for (OnWheelChangedListener listener : mListeners) {
                listener.onChanged(this, old, item);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default 144 px by 144 px; width takes the spec's size whenever one is given, while
        // height is capped by an AT_MOST limit.
        setMeasuredDimension(getDefaultSize(TEXT_SIZE * 6, widthMeasureSpec), resolveSize(TEXT_SIZE * 6, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        mPaint.setTextSize(TEXT_SIZE);
        float x = getWidth() / 2f;
        // Lowering the baseline by a third of the text size roughly centres the glyphs vertically.
        float y = getHeight() / 2f + TEXT_SIZE / 3f;
        for (int i = -1; i <= 1; i++) {
            // Neighbours come from the adapter by index, and rows where getItem returns null are
            // skipped.
            String item = mAdapter.getItem(mCurrentItem + i);
            if (item != null) {
                mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF999999);
                // The label follows only the selected item.
                canvas.drawText(i == 0 && mLabel != null ? item + mLabel : item, x, y + i * TEXT_SIZE * 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, including the down, so the scroll math works; View
        // handles anything it declines.
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
