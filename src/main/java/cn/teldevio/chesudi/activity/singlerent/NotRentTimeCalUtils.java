/*
 * Builds and reads the rental-availability calendar. initAllDayNotRent turns unavailable-day
 * timestamps into yyyyMMdd keys. initMonth then lays out a month of DateAdapterItem cells, using
 * those keys and the order intervals passed to fillHalfDay, and calBuKeZu turns the all-day cells
 * back into from/to second ranges. calRentMoney prices a span from the breakdown that
 * timeDifference returns.
 */
package cn.teldevio.chesudi.activity.singlerent;

import android.util.Log;

import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.project.utils.DateUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotRentTimeCalUtils {

	/**
	 * For each all-day unavailable cell, builds a zero-padded yyyy-MM-dd prefix (month 3 becomes
	 * "03"), parses it at 00:00:00 and 23:59:59 through DateUtil, and emits a JSON object with
	 * from and to in seconds.
	 */
	public static ArrayList<String> calBuKeZu(List<DateAdapterItem> currntMonth) {
		ArrayList<String> list = new ArrayList<String>();

		for (int j = 0; j < currntMonth.size(); j++) {
			DateAdapterItem item = currntMonth.get(j);
			if (item.alldaynotrent) {
				StringBuffer from = new StringBuffer();
				from.append("" + item.year);
				from.append("-");
				if (item.month > 9) {
					from.append("" + item.month);
				} else {
					from.append("0" + item.month);
				}
				from.append("-");
				if (item.day > 9) {
					from.append("" + item.day);
				} else {
					from.append("0" + item.day);
				}
				from.append(" ");
				String date_from = from.toString() + "00:00:00";
				String date_to = from.toString() + "23:59:59";

				long f = DateUtil.getStringToDate(date_from, "yyyy-MM-dd HH:mm:ss");
				long t = DateUtil.getStringToDate(date_to, "yyyy-MM-dd HH:mm:ss");
				String str = "{\"from\":\"" + f / 1000 + "\",\"to\":\""
						+ t / 1000 + "\"}";
				list.add(str);
			}
		}

		return list;
	}

	/**
	 * Finds the local midnight of the calendar's day in epoch milliseconds by subtracting the
	 * time-of-day fields; at 14:30:05.250 it subtracts 52,205,250 ms.
	 */
	public static long getSelfTimes(Calendar cal) {

		long mills = cal.getTimeInMillis();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int m = cal.get(Calendar.MILLISECOND);

		return mills - hour * 60 * 60 * 1000 - minute * 60 * 1000 - second
				* 1000 - m;
	}

	/**
	 * Each from value is epoch seconds held as a string, and a non-numeric value makes parseLong
	 * throw; its local date becomes a yyyyMMdd key ending "0305" for month 3, day 5.
	 */
	public static void initAllDayNotRent(List<DiableDay> diableDay,
			Map<String, DateAdapterItem> currAllnotrent) {
		Calendar calendarf = Calendar.getInstance();
		for (int i = 0; i < diableDay.size(); i++) {
			String from = diableDay.get(i).getFrom();
			Date date = new Date(Long.parseLong(from) * 1000);
			calendarf.setTime(date);
			StringBuffer buffer = new StringBuffer();
			int year = calendarf.get(Calendar.YEAR);
			int mon = calendarf.get(Calendar.MONTH) + 1;
			int day = calendarf.get(Calendar.DAY_OF_MONTH);
			buffer.append("" + year);
			if (mon < 10) {
				buffer.append("0" + mon);
			} else {
				buffer.append("" + mon);
			}
			if (day < 10) {
				buffer.append("0" + day);
			} else {
				buffer.append("" + day);
			}
			// initMonth checks only whether the key is present, so the value stays null and
			// duplicate days collapse into one key.
			currAllnotrent.put(buffer.toString(), null);
		}
	}

	/**
	 * Appends spacer cells, then totalday day cells, to currntMonth, and moves cal to day 1 and
	 * then to each day in turn. targetCurrentmills and selectmills are milliseconds compared at
	 * second precision with each day's midnight, so today and the selected day are recognised only
	 * when those values are midnights.
	 */
	public static void initMonth(Calendar cal,
			List<DateAdapterItem> currntMonth,
			Map<String, DateAdapterItem> currAllnotrent,
			List<DiableDay> orderDay, int totalday, long targetCurrentmills,
			long selectmills, int hour) {

		int t_year  = cal.get(Calendar.YEAR), t_mon = cal.get(Calendar.MONTH) + 1;
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int dayOfweek = cal. get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, so Sunday maps to 0 and Monday to Saturday map to 1 to 6,
		// giving a Sunday-first grid; a month starting on a Wednesday (4) gets three spacers.
		if(dayOfweek == 1) {
			dayOfweek = 0;
		}else {
			dayOfweek--;
		}
		//先添加前一月空出的
		int spanspace = dayOfweek;
		for(int i = 0; i < spanspace; i ++) {
			DateAdapterItem item = new DateAdapterItem();
			item.isspace = true;
			item.show = "";
			currntMonth.add(item);
		}
		//添加当前月数据
		for(int i = spanspace; i < (spanspace + totalday); i ++) {
			DateAdapterItem item = new DateAdapterItem();
			item.day = (i - spanspace) + 1;
			item.show = "" + item.day;
			item.year = t_year;
			item.month = t_mon;
			// getSelfTimes strips the seconds and milliseconds left over from the earlier time.
			cal.set(t_year, t_mon - 1, item.day, 00, 00);
			long millstartf = getSelfTimes(cal)/1000;
			item.timemills = millstartf;
			long  millstart = millstartf;
			if(millstart < targetCurrentmills / 1000) {
				item.ispast = true;
				currntMonth.add(item);
				continue;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("" + t_year);
			if(t_mon < 10) {
				buffer.append("0" + t_mon);
			}else {
				buffer.append("" + t_mon);
			}
			if(item.day < 10) {
				buffer.append("0" + item.day);
			}else {
				buffer.append("" + item.day);
			}
			if(currAllnotrent.containsKey(buffer.toString())) {
				item.alldaynotrent = true;
				currntMonth.add(item);
				continue;
			}
			
			//再单独处理全天不可租在这一天存在限时不可租进行处理
			if(millstart == targetCurrentmills / 1000) {
				item.istoday = true;
				// After noon on the current day, the morning half counts as unavailable.
				if(hour >= 12) {
					item.halfdaynotrent = true;
					item.isMoonNotRent = true;
				}
			}
			if(millstart == selectmills / 1000) {
				item.isselect = true;
			}
			
			
			fillHalfDay(orderDay, item, millstartf, hour);
			
			currntMonth.add(item);
		}
	}

	/**
	 * oneday is the last second of a day counted from its midnight; halfday is noon's offset of
	 * 43,200 seconds.
	 */
	private static long oneday = 86399, halfday = 12 * 60 * 60;

	/**
	 * Compares each order interval, in epoch seconds, with the day's window from midnight to
	 * midnight plus 86,399 and sets the half-day or all-day flags; the loop stops once the whole
	 * day is marked.
	 */
	private static void fillHalfDay(List<DiableDay> orderDay, DateAdapterItem item, long millstart, int hour) {
		for(int j = 0; j < orderDay.size(); j ++) {
			long from = Long.parseLong(orderDay.get(j).getFrom());
			long to = Long.parseLong(orderDay.get(j).getTo());
			long millsend = millstart + oneday;
			long mid = millstart + halfday;
			if((from <= millstart && millsend <= to)) {
				item.alldaynotrent = true;
				break;
			}
			long maxStart = (from >= millstart?from:millstart);//起始时间最大的
			long minEnd = (to >= millsend?millsend:to);//结束时间最小的
			Log.w("from",from + ":" + to + ":" + millstart+ ":" + minEnd);
			Log.w("millsend",maxStart + ":" + mid + ":" + minEnd);
			// The overlap runs from the later start to the earlier end; if it is empty, the order
			// does not touch this day.
			if(maxStart >= minEnd) { //大的大于小时就是不冲突的
				continue;
			}
			// An overlap starting at or after noon takes the afternoon, as with an order from
			// 14:00 to 20:00, where maxStart is midnight plus 50,400; if the morning is already
			// taken, the whole day becomes unavailable.
			if(maxStart >= mid) {
				item.halfdaynotrent = true;
				item.isAfterMoonNotRent = true;
				if(hour >= 12 && item.istoday) {
					item.alldaynotrent = true;
					break;
				}
				if(item.isMoonNotRent) {
					item.alldaynotrent = true;
					break;
				}
				continue;
			}

			// An overlap that starts before noon and ends after it covers both halves.
			if(mid < minEnd) {
				item.alldaynotrent = true;
				break;
			}
			// Otherwise the overlap lies in the morning, as with 08:00 to 10:00, and combined with
			// an afternoon mark it makes the whole day unavailable.
			item.halfdaynotrent = true;
			item.isMoonNotRent = true;
			if(item.isAfterMoonNotRent) {
				item.alldaynotrent = true;
				break;
			}
		}
	}

	/**
	 * 根据日期计算价格
	 * 
	 * @param start
	 * @param end
	 * @param zujin_tian
	 * @param zujin_xiao
	 * @return
	 */
	public final static String calRentMoney(long start, long end,
			String zujin_tian, String zujin_xiao) {
		// Whole days are charged at the daily rate; the leftover is billed as one extra day from 8
		// hours up, hourly from 4 to 8 hours with any minutes rounding up to the next hour, and at
		// a minimum of 4 hours below that, ignoring seconds. A null, empty or "null" rate adds
		// nothing. For example, 2 days 5 h 30 min at 200 a day and 30 an hour gives 400 + 6 × 30 =
		// "580.00".
		String zujin_count = null;
		HashMap<String, Object> map = timeDifference(start, end);
		if (map != null) {
			double money = 0;
			double money1 = 0;
			if (zujin_tian != null && !"".equals(zujin_tian)
					&& !"null".equals(zujin_tian)) {
				money = Integer.parseInt(map.get("day").toString())
						* Double.parseDouble(zujin_tian);
			}
			if (zujin_xiao != null && !"".equals(zujin_xiao)
					&& !"null".equals(zujin_xiao)) {
				int hour = Integer.parseInt(map.get("hour").toString());
				double min_hour = Double.parseDouble(map.get("min").toString()) / 60;
				double hour_count = hour + min_hour;

				if (hour_count >= 8) { // 8小时以上
					if (zujin_tian != null && !"".equals(zujin_tian)
							&& !"null".equals(zujin_tian)) {
						money1 = 1 * (Double.parseDouble(zujin_tian));
					}
				} else if (hour_count >= 4 && hour_count < 8) {
					if (min_hour != 0) {
						money1 = (hour + 1) * Double.parseDouble(zujin_xiao);
					} else {
						money1 = hour * Double.parseDouble(zujin_xiao);
					}
				} else if (hour_count != 0) {
					money1 = 4 * Double.parseDouble(zujin_xiao);
				}
			}
			zujin_count = String.format("%.2f", money + money1);
		} else {
			zujin_count = "0.00";
		}
		return zujin_count;
	}

	/**
	 * 计算两个毫秒时间的差值，拆分为天、小时、分、秒
	 * 
	 * @param startTime
	 *            (开始毫秒数)
	 * @param endTime
	 *            (结束毫秒数)
	 * @return 结束早于开始时为 null
	 */
	public static final HashMap<String, Object> timeDifference(long startTime,
			long endTime) {

		HashMap<String, Object> map = new HashMap<String, Object>();

		long between = (endTime - startTime);

		if (between < 0)
			map = null;
		else {
			// Each unit is the total in that unit minus what the larger units took; 93,784,000 ms
			// gives 1 day, 2 h, 3 min and 4 s.
			long day = between / (24 * 60 * 60 * 1000);
			long hour = (between / (60 * 60 * 1000) - day * 24);
			long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

			LogUtils.i("" + day + "天" + hour + "小时" + min + "分" + s + "秒");

			map.put("day", day);
			map.put("hour", hour);
			map.put("min", min);
			map.put("second", s);
		}
		return map;
	}
}
