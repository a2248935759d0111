/*
 * Holds a single centre-cropped ImageView sized to a square whose side is given in dp and
 * converted to pixels. Subclasses pass their own size through the protected constructor. Callers
 * load the picture through getImageView.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A face in a round frame, 48dp wide; FaceWidgetSmall and FaceWidgetBig give other sizes.
 */
public class FaceWidget extends FrameLayout {

    private final ImageView mImageView;

    public FaceWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 48);
    }

    protected FaceWidget(Context context, AttributeSet attrs, int sizeDp) {
        super(context, attrs);
        // For example, 48dp at density 2.0 gives 96 pixels; the cast drops any fraction.
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(size, size));
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
