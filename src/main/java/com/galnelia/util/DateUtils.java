/*
 * Date helpers built around two string forms: short digits (yyyyMMdd or yyyyMMddHHmmss) and
 * separated text (yyyy-MM-dd HH:mm:ss). formatLong and formatShort convert between the two forms.
 * compare, addDays, addYears and getIntervalDays first reduce input to short digits and then work
 * on numbers or calendar fields. Validation is left to StrUtils.isDateTime, and input it rejects
 * is returned unchanged or yields 0 or -1. Current-time values come from System, Date or the
 * android.text.format.Time class.
 */
package com.galnelia.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类名称：DateUtils
 */
public class DateUtils {
	/**
	 * Shared formatters with a fixed English locale, so the output does not vary with the device
	 * language.
	 */
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * 获取时间戳
	 * @return 1970.1.1 0:0:0 至现在的毫秒数格式字符串
	 */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 时间戳转短日期字符串
	 * @param timeStamp 时间戳
	 * @return 格式为：yyyyMMddHHmmss
	 */
	public static String timeStampToShort(String timeStamp) {
		// The string is read as epoch milliseconds and formatted in the device's default time
		// zone, so 0 shows the epoch moved by the local UTC offset.
		Date date = new Date(TypeUtils.str2Long(timeStamp, 0L));
		return shortDateFormat.format(date);
	}

	/**
	 * 获取当前系统年份
	 * @return 4位数年份
	 */
	public static int getNowYear() {
		Time nowTime = new Time();
		nowTime.setToNow();
		// Time.year holds the full four-digit year in the local time zone.
		return nowTime.year;
	}

	/**
	 * 获取当前系统日期时间，短格式
	 * @return yyyyMMddHHmmss
	 */
	public static String getNowShort() {
		return shortDateFormat.format(new Date());
	}

	/**
	 * 获取当前系统日期时间，长格式
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowLong() {
		return longDateFormat.format(new Date());
	}

	/**
	 * 短格式转长格式
	 * @param date 待转换的短格式日期字符串
	 * @return yyyy-MM-dd HH:mm:ss格式的日期字符串
	 */
	public static String formatLong(String date) {
		if (StrUtils.isEmpty(date)) {
			return date;
		} else {
			if (!StrUtils.isDateTime(date)) {
				return date;
			} else {
				// Each insert position accounts for the characters already inserted. For example,
				// 12345678901234 becomes 1234-56-78 after the inserts at 4 and 7, then gets ' ' at
				// 10, ':' at 13 and ':' at 16, giving 1234-56-78 90:12:34.
				int iLength = date.length();
				StringBuilder sb = new StringBuilder(date);
				if (iLength >= 8) {
					sb.insert(4, '-');
					sb.insert(7, '-');
				}
				// A 12-digit input stops here, with hours and minutes but no seconds colon.
				if (iLength >= 12) {
					sb.insert(10, ' ');
					sb.insert(13, ':');
				}
				if (iLength >= 14) {
					sb.insert(16, ':');
				}
				return sb.toString();
			}
		}
	}

	/**
	 * 长字符类短字符格式转换
	 * @param date 待转换的长字符类型字符串
	 * @return 短字符类型字符串
	 */
	public static String formatShort(String date) {
		if (StrUtils.isEmpty(date)) {
			return date;
		} else {
			if (!StrUtils.isDateTime(date)) {
				return date;
			} else {
				// Removes every '-', ':' and space, so 1234-56-78 90:12:34 returns to
				// 12345678901234; a string that is already short passes through unchanged.
				date = date.replace("-", "");
				date = date.replace(":", "");
				date = date.replace(" ", "");
				return date;
			}
		}
	}

	/**
	 * 日期比较
	 * @param date1 日期1
	 * @param date2 日期2
	 * @return 若日期1等于日期2，返回0；若日期1大于日期2，返回正值；若日期1小于日期2，返回负值
	 */
	public static long compare(String date1, String date2) {
		long calcDate1, calcDate2;
		if (StrUtils.isDateTime(date1) && StrUtils.isDateTime(date2)) {
			date1 = formatShort(date1);
			date2 = formatShort(date2);
			// The result is the numeric difference of the two digit strings, not a time span, so
			// only its sign gives an ordering, and only when both strings have the same number of
			// digits. Invalid input on either side also returns 0.
			calcDate1 = Long.parseLong(date1);
			calcDate2 = Long.parseLong(date2);
			return calcDate1 - calcDate2;
		} else {
			return 0L;
		}
	}

	/**
	 * 日期加减
	 * @param date 原始日期
	 * @param days 加减的天数
	 * @return 加减后的日期
	 */
	public static String addDays(String date, int days) {
		boolean isLongDate;
		if (StrUtils.isDateTime(date)) {
			// A trimmed length above 8 marks the separated day form yyyy-MM-dd. It is reduced to
			// eight digits for parsing and formatted back in the same form; the day substring
			// assumes no time part follows.
			if (date.trim().length() > 8) {
				isLongDate = true;
			} else {
				isLongDate = false;
			}
			if (isLongDate) {
				date = formatShort(date);
			}
			Calendar calendar = Calendar.getInstance();
			// Clearing the time fields gives midnight, so the result carries no time of day.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			// Calendar months are 0-based, hence the -1 on the MM digits.
			calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6))
					- 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6)));
			// Calendar.add rolls over month and year boundaries, so adding 1 to a month's last day
			// yields the first of the next month, and negative days go backwards.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			SimpleDateFormat format;
			if (isLongDate) {
				format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			} else {
				format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			}
			date = format.format(calendar.getTime());
		}
		return date;
	}

	/**
	 * 日期加减
	 * @param date 原始日期
	 * @param years 加减的年数
	 * @return 加减后的日期
	 */
	public static String addYears(String date, int years) {
		boolean isLongDate;
		if (StrUtils.isDateTime(date)) {
			// Uses the same form detection as addDays: more than 8 trimmed characters means the
			// separated form, and the result is formatted back in that form.
			if (date.trim().length() > 8) {
				isLongDate = true;
			} else {
				isLongDate = false;
			}
			if (isLongDate) {
				date = formatShort(date);
			}
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6))
					- 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6)));
			// A leap day moved into a non-leap year is clamped by Calendar to the last day of
			// February.
			calendar.add(Calendar.YEAR, years);
			SimpleDateFormat format;
			if (isLongDate) {
				format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			} else {
				format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			}
			date = format.format(calendar.getTime());
		}
		return date;
	}

	/**
	 * 获取两个日期间隔天数
	 * @param date1 日期1
	 * @param date2 日期2
	 * @return 若日期1等于日期2，返回0；若日期1与日期2日期格式不正确，返回-1；其余返回日期1与日期2间隔的天数
	 */
	public static long getIntervalDays(String date1, String date2) {
		// -1 marks invalid input; valid input gives 0 or more, because the earlier date is swapped
		// into time1 below.
		long intervalDays = -1;
		if (StrUtils.isDateTime(date1) && StrUtils.isDateTime(date2)) {
			if (date1.trim().length() > 8) {
				date1 = formatShort(date1);
			}
			if (date2.trim().length() > 8) {
				date2 = formatShort(date2);
			}
			Time time1 = new Time();
			int year1 = Integer.parseInt(date1.substring(0, 4));
			int month1 = Integer.parseInt(date1.substring(4, 6)) - 1;
			int day1 = Integer.parseInt(date1.substring(6));
			// Arguments are second, minute, hour, monthDay, month, year, which sets midnight of
			// that day with a 0-based month.
			time1.set(0, 0, 0, day1, month1, year1);
			Time time2 = new Time();
			int year2 = Integer.parseInt(date2.substring(0, 4));
			int month2 = Integer.parseInt(date2.substring(4, 6)) - 1;
			int day2 = Integer.parseInt(date2.substring(6));
			time2.set(0, 0, 0, day2, month2, year2);
			Time time;
			// Ensures time2 is the later date so the difference is never negative.
			if (time1.after(time2)) {
				time = time1;
				time1 = time2;
				time2 = time;
			}
			// Divides the millisecond gap by 86,400,000 per day, with integer division dropping
			// any remainder; for example, 172,800,000 ms gives 2 days.
			intervalDays = (time2.toMillis(true) - time1.toMillis(true)) / (1000 * 3600 * 24);
		}
		return intervalDays;
	}

	/**
	 * 获取当前是星期几
	 * @return 1-7
	 */
	public static int getWeek() {
		Time nowTime = new Time();
		nowTime.setToNow();
		// Time.weekDay counts Sunday as 0, so 0 is mapped to 7, giving Monday to Sunday as 1 to 7.
		return nowTime.weekDay == 0 ? 7 : nowTime.weekDay;
	}

	/**
	 * 是否闰年
	 * @param year 年
	 * @return true：是；false：否
	 */
	public static boolean isLeapYear(int year) {
		// Applies the Gregorian rule of divisible by 4 but not by 100, or by 400; for example,
		// year 1900 gives false and 2000 gives true. Non-positive years give false.
		return year > 0 && (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
	}

	/**
	 * 是否小月（30天）
	 * @param month 月
	 * @return true：是；false：否
	 */
	public static boolean isShortMonth(int month) {
		// Only April, June, September and November count; February and out-of-range months give
		// false.
		return month >= 1 && month <= 12
				&& (month == 4 || month == 6 || month == 9 || month == 11);
	}
}
