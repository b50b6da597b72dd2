/*
 * Date helpers on the default calendar: a fixed "yyyy-MM-dd HH:mm" formatter, a weekday index that
 * starts at Sunday, and checks of the current time against hour:minute today.
 */
package cn.selrilor.applib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtils {

	/**
	 * 消息时间：毫秒转"yyyy-MM-dd HH:mm"
	 */
	public static String getTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 星期几：0为星期日，6为星期六
	 */
	public static int getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 现在是否早于今天的hour:minute
	 */
	public static boolean beforeTime(int hour, int minute) {
		return System.currentTimeMillis() < today(hour, minute);
	}

	/**
	 * 现在是否晚于今天的hour:minute
	 */
	public static boolean afterTime(int hour, int minute) {
		return System.currentTimeMillis() > today(hour, minute);
	}

	private static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are zeroed, so today(9, 30) is 09:30:00.000 and afterTime turns
		// true from 09:30:00.001.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
