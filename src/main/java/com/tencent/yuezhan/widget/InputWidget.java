/*
 * A LinearLayout that adds one EditText when created, filling the width at the height of its text.
 * Any children from the layout file are added after it.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input field in a row.
 */
public class InputWidget extends LinearLayout {

    public InputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new EditText(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
