/*
 * Supplies the wheel with the consecutive integers min to max inclusive, as decimal strings.
 */
package com.tencent.yuezhan.widget.wheeltime;

/**
 * The numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        // min 0 and max 59 give 60 items.
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indices give null, which WheelView treats as an empty row at either end.
        return index >= 0 && index < getItemsCount() ? Integer.toString(mMin + index) : null;
    }

    @Override
    public int getMaximumLength() {
        // min -5 and max 10 both give 2, because the minus sign counts.
        return Math.max(Integer.toString(mMin).length(), Integer.toString(mMax).length());
    }
}
