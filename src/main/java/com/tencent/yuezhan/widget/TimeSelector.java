/*
 * Builds an inline vertical picker: an optional title, a date spinner with its calendar hidden, a
 * 24-hour time picker, and a row of cancel and confirm buttons of equal width. config sets the
 * labels and listeners, and it wraps the confirm listener so that a click first marks the
 * selection as picked. getSetCalendar reads both pickers into a Calendar, and getSelectedDate
 * formats that Calendar only once the user has confirmed.
 */
package com.tencent.yuezhan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date and time picker in the page, with a confirm button. The picked time counts once confirmed.
 */
public class TimeSelector extends LinearLayout {

    private final TextView mTitle;
    private final DatePicker mDate;
    private final TimePicker mTime;
    private final Button mOk;
    private final Button mCancel;
    /**
     * Set by the confirm wrapper and never cleared, so one confirm keeps later picker changes
     * readable.
     */
    private boolean mPicked;

    public TimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mDate = new DatePicker(context);
        mDate.setCalendarViewShown(false);
        mTime = new TimePicker(context);
        mTime.setIs24HourView(true);
        LinearLayout buttons = new LinearLayout(context);
        mCancel = new Button(context);
        mOk = new Button(context);
        buttons.addView(mCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mOk, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTitle);
        addView(mDate);
        addView(mTime);
        addView(buttons);
        // Default state: no title, a confirm label, no callbacks, and the cancel button hidden
        // because its text is null.
        config(null, "确定", null, null, null);
    }

    public void config(String title, String okText, final OnClickListener okListener, String cancelText,
            final OnClickListener cancelListener) {
        mTitle.setText(title);
        mTitle.setVisibility(title == null ? GONE : VISIBLE);
        mOk.setText(okText);
        // A new wrapper replaces the previous one on each config call, so only the latest
        // okListener runs.
        mOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPicked = true;
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        mCancel.setText(cancelText);
        mCancel.setVisibility(cancelText == null ? GONE : VISIBLE);
        // Cancel gets the caller's listener unwrapped, so cancelling leaves mPicked unchanged.
        mCancel.setOnClickListener(cancelListener);
    }

    public Calendar getSetCalendar() {
        Calendar cal = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so they pass through unchanged;
        // seconds and milliseconds are zeroed below so equal picks give equal times.
        cal.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth(), mTime.getHour(), mTime.getMinute(), 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * "yyyy-MM-dd HH:mm", or "" before the first confirm.
     */
    public String getSelectedDate() {
        // Hour 9 and minute 5 format as "09:05"; the day and time come from the pickers at call
        // time, not at the moment of confirm.
        return mPicked ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getSetCalendar().getTime()) : "";
    }
}
