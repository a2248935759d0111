package com.tencent.yuezhan.widget.pinlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that keeps the current section's header pinned at its top. The adapter fills the header
 * through configureHeaderView as the list scrolls.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        /** Fills the header for the first visible position; false hides it. */
        boolean configurePinnedHeader(View header, int position);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || !(getAdapter() instanceof PinnedHeaderAdapter)) {
            return;
        }
        mHeaderVisible = ((PinnedHeaderAdapter) getAdapter()).configurePinnedHeader(mHeaderView, position);
        if (mHeaderVisible) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
