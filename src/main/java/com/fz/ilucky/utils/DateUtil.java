/*
 * Converts between millisecond timestamps and date strings with SimpleDateFormat, building a new
 * formatter on each call, and turns a server time string into a relative label for messages. Zero
 * stands for no time in both directions: a zero timestamp formats to an empty string, and a failed
 * parse yields zero. getMessageFormatTime relies on that pairing, so an input it cannot parse ends
 * up as an empty label.
 */
package com.fz.ilucky.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * 时间戳转成日期时间串
	 * */
	public static String longTime2StringTime(long longTime){
		String stringTime;
		if(0 == longTime){
			stringTime = "";
		}else{
			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			stringTime = mDateFormat.format(new Date(longTime));
		}
		return stringTime;
	}
	
	/**
	 * 时间戳转成日期时间串
	 * */
	public static String longTime2StringTime(long longTime,String dateParam){
		String stringTime;
		if(0 == longTime){
			stringTime = "";
		}else{
			SimpleDateFormat mDateFormat = new SimpleDateFormat(dateParam);
			stringTime = mDateFormat.format(new Date(longTime));
		}
		return stringTime;
	}
	
	/**
	 * 时间串转换成时间戳，解析失败时返回0
	 * */
	public static long stringTime2LongTime(String stringTime,String dateParam){
		SimpleDateFormat mDateFormat = new SimpleDateFormat(dateParam);
		Date d;
		long longTime = 0;
		try {
			// Parsing is lenient by default and may stop before the end of the text, so text left
			// after a match is ignored.
			d = mDateFormat.parse(stringTime);
			longTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longTime;
	}
	
	/**
	 * 获取当前时间串
	 * */
	public static String getCurrentStringTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);
		
		return str;
	}

	/**
	 * 获取当前时间串
	 * */
	public static String getCurrentStringTime(String dateParam){
		SimpleDateFormat formatter = new SimpleDateFormat(dateParam);
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);

		return str;
	}

	/**
	 * 按指定格式重新格式化时间串，解析失败时原样返回
	 * @param currentTime
	 * @param dateParam
	 * @return
	 */
	public static String stringTimeFormat(String currentTime ,String dateParam){
		SimpleDateFormat formatter = new SimpleDateFormat(dateParam);
		try {
			Date curDate = formatter.parse(currentTime);
			// Parsing and formatting with the same pattern normalises the text, for example by
			// padding a single-digit month or hour to two digits.
			currentTime = formatter.format(curDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime;
	}

	/**
	 * 时间转化 显示时间样式
	 * @param strDate
	 * @return
	 */
	public static String getMessageFormatTime(String strDate){
		String time = "";
		try {
			long resDateTime = stringTime2LongTime(strDate, "yyyy-MM-dd HH:mm:ss");// 服务器给的时间转成 时间戳
			long currentTime = System.currentTimeMillis();

			// 当前时间与历史消息的时间差
			long intervalTime = currentTime - resDateTime;
			// For an interval of 200000 seconds, day is 2, week is 0, hour is 7 and minute is 26,
			// so the result is the days-ago label with 2.
			long seconds = intervalTime / 1000;

			// 计算天周小时分钟
			int day = (int) seconds / (24 * 3600);
			int week = day / 7;	// 周
			int hour = (int)seconds % (24*3600) / 3600;
			int minute = (int)seconds % (24*3600) % 3600 / 60;

			time = longTime2StringTime(resDateTime);

			// A failed parse gives a timestamp of 0, which pushes week far above 3, so the method
			// returns longTime2StringTime(0), an empty string. A time in the future gives a
			// negative interval and falls through to the just-now label.
			if(week > 3){
				time = longTime2StringTime(resDateTime);
			} else if(week > 0 ) {
				time = String.format("%d 周前", week);
			} else if(day > 0 ){
				time = String.format("%d 天前", day);
			} else if(hour > 0){
				time = String.format("%d 小时前", hour);
			} else if(minute > 0){
				time = String.format("%d 分前", minute);
			} else {
				time = "刚刚";
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return time;
	}
}
