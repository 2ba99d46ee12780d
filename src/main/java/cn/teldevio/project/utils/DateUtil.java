/*
 * Converts between date strings, Date objects and millisecond or second timestamps, and splits
 * time spans into parts. All parsing goes through one helper that makes a new SimpleDateFormat per
 * call and turns empty or unparseable input into null. Each public method maps that null to its
 * own fallback: null, 0, "", false or an empty list. Formatting and parsing use the device's
 * default time zone and locale.
 */
package cn.teldevio.project.utils;

import com.lidroid.xutils.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日期时间工具类。服务端的时间为 "yyyy-MM-dd HH:mm:ss" 字符串，或以秒为单位的时间戳字符串。
 */
public class DateUtil {

	/** 默认的日期时间格式 */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式解析时间，空串或解析失败返回 null。解析只读到格式所需的长度，"yyyy-MM-dd HH:mm"
	 * 也能读 "2015-05-15 14:29:00"。
	 */
	private static Date parse(String time, String format) {
		if (StringUtils.isEmpty(time)) {
			return null;
		}
		try {
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			// With the default leniency, out-of-range fields roll over; month 13, for example,
			// becomes January of the next year.
			return new SimpleDateFormat(format).parse(time);
		} catch (ParseException e) {
			LogUtils.d("日期解析失败：" + time + " (" + format + ")");
			return null;
		}
	}

	/**
	 * 按格式解析日期字符串
	 * 
	 * @param format
	 *            如 "yyyy-MM-dd"
	 * @param time
	 * @return 解析失败返回 null
	 */
	public static Date getDateFromString(String format, String time) {
		return parse(time, format);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为毫秒数，解析失败返回 0
	 */
	public static long getStringToDate(String time) {
		return getStringToDate(time, DEFAULT_FORMAT);
	}

	/**
	 * 按格式把时间字符串转为毫秒数，解析失败返回 0
	 */
	public static long getStringToDate(String time, String format) {
		Date date = parse(time, format);
		// 0 also stands for failure, so a caller cannot tell it apart from the epoch instant.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 时间戳（秒）转为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateByShiJianChuo(String shijianchuo) {
		return getDateByShiJianChuo(shijianchuo, DEFAULT_FORMAT);
	}

	/**
	 * 时间戳（秒）按格式转为字符串，例如 "1431671340" 按 "yyyy-MM-dd HH:mm" 得 "2015-05-15 14:29"。
	 * 空串或非数字返回 ""。
	 */
	public static String getDateByShiJianChuo(String shijianchuo, String format) {
		if (StringUtils.isEmpty(shijianchuo)) {
			return "";
		}
		long seconds;
		try {
			// Surrounding whitespace is accepted; decimals and text are rejected.
			seconds = Long.parseLong(shijianchuo.trim());
		} catch (NumberFormatException e) {
			LogUtils.d("时间戳格式有误：" + shijianchuo);
			return "";
		}
		// Seconds are multiplied by 1000 for the millisecond Date constructor and formatted in the
		// device time zone.
		return new SimpleDateFormat(format).format(new Date(seconds * 1000));
	}

	/**
	 * 当前系统时间，按格式返回
	 */
	public static String getSystemDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "MM月dd日 HH:mm"，空串或解析失败返回 null
	 */
	public static String dateChageFormat(String time) {
		return dateChageFormat(time, "MM月dd日 HH:mm");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为指定格式，空串或解析失败返回 null
	 */
	public static String dateChageFormat(String time, String format) {
		// The input is always read in the default format, whatever the output format is.
		Date date = parse(time, DEFAULT_FORMAT);
		if (date == null) {
			return null;
		}
		DateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * 比较两个时间，time1 晚于 time2 返回 true，相等或任一无法解析返回 false
	 */
	public static boolean compDate(String time1, String time2, String format) {
		return compDate(time1, time2, format, false);
	}

	/**
	 * 比较两个时间，time1 晚于 time2 返回 true；orEqual 为 true 时相等也返回 true。 任一无法解析返回
	 * false。
	 */
	public static boolean compDate(String time1, String time2, String format, boolean orEqual) {
		Date d1 = parse(time1, format);
		Date d2 = parse(time2, format);
		if (d1 == null || d2 == null) {
			return false;
		}
		if (orEqual) {
			// The comparison is by milliseconds, so equal instants written in different ways count
			// as equal.
			return d1.getTime() >= d2.getTime();
		}
		return d1.getTime() > d2.getTime();
	}

	/**
	 * 是否超时：now 已到达或晚于 end（均为 "yyyy-MM-dd HH:mm:ss"）。任一无法解析返回 false。
	 */
	public static boolean isChaoShi(String now, String end) {
		// Equality counts as overdue, so at exactly the end second this returns true.
		return compDate(now, end, DEFAULT_FORMAT, true);
	}

	/**
	 * 计算两个 "yyyy-MM-dd HH:mm:ss" 时间的差值
	 * 
	 * @see #timeDifference(String, String, String)
	 */
	public static HashMap<String, Object> timeDifference(String startTime, String endTime) {
		return timeDifference(startTime, endTime, DEFAULT_FORMAT);
	}

	/**
	 * 计算两个时间的差值，拆分为天、小时、分、秒
	 * 
	 * @return 键 day、hour、min、second，值为 Long。结束早于开始或任一无法解析时为 null
	 */
	public static HashMap<String, Object> timeDifference(String startTime, String endTime, String format) {
		Date start = parse(startTime, format);
		Date end = parse(endTime, format);
		if (start == null || end == null) {
			return null;
		}
		// Negative spans return null rather than negative parts; Fragment_UseCar shows zeros in
		// that case.
		long between = end.getTime() - start.getTime();
		if (between < 0) {
			return null;
		}
		// Each part subtracts the larger units already counted. Example: 90,061,000 ms gives 1
		// day, then 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 90061 - 86400 - 3600 - 60 =
		// 1 second.
		long day = between / (24 * 60 * 60 * 1000);
		long hour = (between / (60 * 60 * 1000) - day * 24);
		long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("day", day);
		map.put("hour", hour);
		map.put("min", min);
		map.put("second", s);
		return map;
	}

	/**
	 * 倒计时的毫秒数转为分、秒，用于 "mm:ss" 显示
	 * 
	 * @return 键 min（总分钟数）和 miao（秒），值为两位数字符串，如 "05"、"09"。负数按 0 计
	 */
	public static HashMap<String, Object> getTimeBymiao(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		long totalSeconds = millis / 1000;
		// Minutes are not capped at 60: 3,725,000 ms gives 62 and 05.
		long min = totalSeconds / 60;
		long miao = totalSeconds % 60;

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("min", min < 10 ? "0" + min : "" + min);
		map.put("miao", miao < 10 ? "0" + miao : "" + miao);
		return map;
	}

	/**
	 * 某月某天是星期几：星期一为 1 …… 星期日为 7。不改变传入的 Calendar。
	 */
	public static int getWeekAndDay(Calendar month, int day) {
		Calendar cal = (Calendar) month.clone();
		cal.set(Calendar.DAY_OF_MONTH, day);
		// Calendar numbers Sunday as 1 through Saturday as 7. Sunday is mapped to 7 and every
		// other day is shifted down by one, so Monday (2) gives 1.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		if (week == Calendar.SUNDAY) {
			return 7;
		}
		return week - 1;
	}

	/**
	 * 两个 "yyyy-MM-dd" 日期之间（含首尾）的每一天，按 "yyyy-MM-dd" 返回。 无法解析或结束早于开始时返回空列表。
	 */
	public static ArrayList<String> getDateList(String start, String end) {
		ArrayList<String> list = new ArrayList<String>();
		Date from = parse(start, "yyyy-MM-dd");
		Date to = parse(end, "yyyy-MM-dd");
		if (from == null || to == null) {
			return list;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(from);
		// The end is inclusive: equal start and end give one entry, and an end before the start
		// gives an empty list. Both dates are parsed at midnight, so the loop reaches to exactly.
		while (!cal.getTime().after(to)) {
			list.add(sdf.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}
}
