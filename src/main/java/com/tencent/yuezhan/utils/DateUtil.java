package com.tencent.yuezhan.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the app and its server write them: "yyyy-MM-dd HH:mm:ss", or the form's
 * "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT = "yyyy-MM-dd HH:mm";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String date2Str(Date date) {
        return new SimpleDateFormat(FULL).format(date);
    }

    /**
     * Reads the full form, then the form's short one; null when neither fits.
     */
    public static Date toDate(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Date date = parse(str, new SimpleDateFormat(FULL));
        return date != null ? date : parse(str, new SimpleDateFormat(SHORT));
    }

    public static Date parse(String str, SimpleDateFormat format) {
        try {
            return format.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "MM-dd 周x HH:mm", or the text itself when it is no date.
     */
    public static String date2StrWithWeek(String str) {
        Date date = toDate(str);
        if (date == null) {
            return str;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new SimpleDateFormat("MM-dd").format(date) + " " + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1] + " "
                + new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * The start with its week day and the end time, e.g. "06-02 周一 18:00-20:00".
     */
    public static String getYuezhanTimeStr(String begin, int durationMin) {
        Date date = toDate(begin);
        if (date == null) {
            return begin;
        }
        Date end = new Date(date.getTime() + durationMin * 60000L);
        return date2StrWithWeek(begin) + "-" + new SimpleDateFormat("HH:mm").format(end);
    }

    /**
     * True when time plus offsetMin minutes is already past; an unreadable time counts as past.
     */
    public static boolean isGameExpired(String time, int offsetMin) {
        Date date = toDate(time);
        if (date == null) {
            return true;
        }
        return date.getTime() + offsetMin * 60000L < System.currentTimeMillis();
    }

    public static String friendlyTime(String str) {
        Date date = toDate(str);
        if (date == null) {
            return str == null ? "" : str;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60000L) {
            return "刚刚";
        } else if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        } else if (diff < 86400000L) {
            return diff / 3600000L + "小时前";
        } else if (diff < 86400000L * 30) {
            return diff / 86400000L + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
