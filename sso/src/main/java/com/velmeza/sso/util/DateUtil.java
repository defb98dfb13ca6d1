/*
 * Formats the current instant, or the instant shifted by days or minutes, as text in the JVM's
 * default time zone, and converts between "yyyy-MM-dd HH:mm:ss" text and epoch milliseconds. Every
 * formatting method reads the clock through getCurrectTimeMillis. Each method builds its own
 * SimpleDateFormat, so calls share no mutable formatter state.
 */
package com.velmeza.sso.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * SSO 서비스 사용되는 날짜용 유틸
 */
public class DateUtil {
	
	public static long getCurrectTimeMillis() {
		
		// 현재 날짜를 구한다.
		long logCurrentDate = System.currentTimeMillis();
		
		return logCurrentDate;
	}
	
	public static String getCurrectYMD() {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		// 현재 날짜를 구한다.
		String sCurrentDate = simpleDateFormat.format(new Date(getCurrectTimeMillis()));
		
		return sCurrentDate;
	}
	
	public static String getCurrectYMDHMS() {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// 현재 날짜를 구한다.
		String sCurrentDate = simpleDateFormat.format(new Date(getCurrectTimeMillis()));
		
		return sCurrentDate;
	}
	
	// Add day
	public static String getCurrectYMD(Integer addDay) {
		
		long currectTimeMillis = getCurrectTimeMillis();
		// Long.valueOf makes the multiplication run in long, so large offsets do not overflow int.
		// A day is a fixed 86,400,000 ms, so addDay 2 adds 172,800,000. A null addDay throws
		// NullPointerException on unboxing.
		long resultTimeMillis = currectTimeMillis + Long.valueOf(addDay) * 24 * 60 * 60 * 1000;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		// 일수를 더한 날짜를 구한다.
		String resultStr = simpleDateFormat.format(new Date(resultTimeMillis));
		
		return resultStr;
	}
	
	// 현재 날짜와 시간
	public static String getCurrectDate() {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 현재 날짜를 구한다.
		String sCurrentDate = simpleDateFormat.format(new Date(getCurrectTimeMillis()));
		
		return sCurrentDate;
	}
	
	// Add minute
	public static String getCurrectDate(Integer addMinute) {
		
		long currectTimeMillis = getCurrectTimeMillis();
		// This uses the same long arithmetic per minute: addMinute 30 adds 1,800,000 ms, and
		// negative values move backwards.
		long resultTimeMillis = currectTimeMillis + Long.valueOf(addMinute) * 60 * 1000;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 분을 더한 날짜를 구한다.
		String resultStr = simpleDateFormat.format(new Date(resultTimeMillis));
		
		return resultStr;
	}
	
	// 날짜 LONG 구하기
	public static long getTimeMillis(String dateStr) throws ParseException {
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// This throws ParseException when the text does not begin with the pattern. It parses in
		// the default time zone, so it matches the output of getCurrectDate.
		Date changeDate = simpleDateFormat.parse(dateStr);
		
		return changeDate.getTime();
	}
	
	// 날짜 LONG 더하기
	public static long getAddTimeMillis(long timeMillis, Integer addMinute) {
		
		long resultTimeMillis = timeMillis + Long.valueOf(addMinute) * 60 * 1000;
		
		return resultTimeMillis;
	}
}
