/*
 * Draws the 27 index labels in equal horizontal bands down the view's height and turns each down
 * or move touch into the label of the band under the finger. Dragging reports a label on every
 * move event, so one band can be reported many times.
 */
package com.tencent.yuezhan.widget.pinlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side index "#", A to Z; touching a letter reports it.
 */
public class BladeView extends View {

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    /**
     * The order here fixes both the drawing order and the band that maps to each label.
     */
    static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnItemClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Scales 11 by the display density, so the text is 11 dp tall in pixels.
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits a quarter band above the band's bottom: at height 540 each band
            // is 20 px, so "#" is drawn at y 15 and "A" at y 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - step / 4, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // At height 540, y 30 gives 30/540*27 = 1.5, which truncates to 1, "A". The cast
            // truncates toward zero, so a slight drag above the top still maps to "#".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length && mListener != null) {
                mListener.onItemClick(LETTERS[index]);
            }
            // Down and move are consumed even without a listener so that the following moves keep
            // arriving; other actions go to View.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
