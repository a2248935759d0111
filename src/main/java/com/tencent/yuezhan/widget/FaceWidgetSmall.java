package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A face in a round frame, 36dp wide.
 */
public class FaceWidgetSmall extends FaceWidget {

    public FaceWidgetSmall(Context context, AttributeSet attrs) {
        super(context, attrs, 36);
    }
}
