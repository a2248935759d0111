/*
 * Draws mContent centred in a blue ring over a white disc. Both share a radius of the smaller
 * half-dimension of the view minus the ring's stroke width. Stroke and text sizes are in dp scaled
 * by screen density, and setContent triggers a redraw.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A short text inside a ring on a white disc, readable on any row.
 */
public class RingButton extends View {

    private String mContent = "";
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDisc = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(2 * density);
        mRing.setColor(0xFF1E88E5);
        mText.setColor(0xFF1E88E5);
        mDisc.setColor(0xFFFFFFFF);
        mText.setTextSize(12 * density);
        mText.setTextAlign(Paint.Align.CENTER);
    }

    public void setContent(String content) {
        mContent = content;
        invalidate();
    }

    public String getContent() {
        return mContent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc is drawn first and the ring on top. For example, a 40x30-pixel view at density
        // 2 gives a radius of 15 - 4 = 11 pixels.
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - mRing.getStrokeWidth(), mDisc);
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - mRing.getStrokeWidth(), mRing);
        // Shifting the baseline down by half of minus (descent + ascent) centres the text
        // vertically, because ascent is negative.
        canvas.drawText(mContent, cx, cy - (mText.descent() + mText.ascent()) / 2, mText);
    }
}
