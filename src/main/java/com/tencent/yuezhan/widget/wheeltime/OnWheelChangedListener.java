/*
 * WheelView calls this after its selected index changes, with the old and new indices.
 */
package com.tencent.yuezhan.widget.wheeltime;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
