package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A face in a round frame, 80dp wide.
 */
public class FaceWidgetBig extends FaceWidget {

    public FaceWidgetBig(Context context, AttributeSet attrs) {
        super(context, attrs, 80);
    }
}
