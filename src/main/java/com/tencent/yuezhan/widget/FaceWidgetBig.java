package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A face in a round frame, 80dp wide.
 */
public class FaceWidgetBig extends FrameLayout {

    private final ImageView mImageView;

    public FaceWidgetBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(size, size));
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
