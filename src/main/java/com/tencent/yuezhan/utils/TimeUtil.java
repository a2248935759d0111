/*
 * Formats the current time or a Calendar as text, and parses date strings into Date parts or epoch
 * seconds. getDate(pattern) stores a new formatter in a static field on every call, replacing the
 * previous one.
 */
package com.tencent.yuezhan.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**时间辅助工具*/
public class TimeUtil {
	private static SimpleDateFormat formatBuilder;

	/**获取当前时间*/
	public static String getDate(){
		// "HH" is the 24-hour clock, and two spaces separate the date from the time.
		return getDate("yyyy-MM-dd  HH:mm:ss");
	}
	/**获取当前时间*/
	public static String getDate(String pattern){	
		formatBuilder = new SimpleDateFormat(pattern);
		return formatBuilder.format(new Date());
	}
	/**将日期转为 yyyy-MM-dd HH:mm  格式*/
	public static String getFormatTime(final Calendar cal){
		// The "00" pattern pads to two digits: 7 becomes "07" and 12 stays "12".
		DecimalFormat decimalFormat=new DecimalFormat("00");
        
        int year        = cal.get(Calendar.YEAR);
        int month       = cal.get(Calendar.MONTH);
        int dayOfMonth  = cal.get(Calendar.DAY_OF_MONTH);
        int hour        = cal.get(Calendar.HOUR_OF_DAY);
        int minute      = cal.get(Calendar.MINUTE);
		// Calendar.MONTH counts from 0, so 1 is added: January is 0 and prints as "01".
		return year+"-"+decimalFormat.format(month+1)+"-"+decimalFormat.format(dayOfMonth)+" "+ decimalFormat.format(hour)+":"+decimalFormat.format(minute);
	}
	/**YYYY-MM-dd xx:xx:xx 格式 时分秒*/
	public static String getShortTime(final String time)
    {
        java.util.Date currentTime = new java.util.Date();
        java.util.Date currentDate = new java.util.Date();
        SimpleDateFormat formatterTime = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterDate = new SimpleDateFormat("HH:mm:ss");
        try {
			// The text after the last space is parsed as HH:mm:ss. If a parse throws, the
			// exception is printed and the values not yet parsed keep the current time set above.
			currentTime = formatterDate.parse(time.substring(time.lastIndexOf(' ') + 1));
			currentDate = formatterTime.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
        return currentDate.toString() + currentTime.toString();
    } 
	/**获取时间戳*/
    public static String getTimeFromString(final String dateString){
    	String timeString = null;
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
    	try {
			Date date = formatter.parse(dateString);
			// A 13-digit millisecond value keeps its first 10 digits, which equals the value in
			// whole seconds. If parsing fails, null is returned.
			timeString = String.valueOf(date.getTime()).substring(0, 10); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return timeString;
    }
}
