/*
 * Lets a user request a rental of one car: it reads the car id, daily and hourly rates, address id
 * and a CarInfo from the launching Intent, proposes pickup and return times, shows the price and
 * posts the request. initView rounds the current time and moves it ahead, then findFirstDate
 * checks those days against the car's blocked intervals and may move them through findFirst and
 * handlerOther before initshow formats them. Clicking a date or time view opens a picker with the
 * shared dateTimeItem, and onActivityResult takes back the edited copy and calls setShow. Every
 * display refresh ends in calZuJin, and tijiao_request sends the request only after checkNull
 * passes.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateSelectActivity;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;
import cn.teldevio.chesudi.activity.singlerent.NotRentTimeCalUtils;
import cn.teldevio.chesudi.activity.singlerent.TimeSelectActivity;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four pickup and return views. dateTimeItem, starttime and
 * endtime must change together: setShow and initshow rebuild the strings from dateTimeItem and
 * then recompute the price.
 */
public class ZuCheRequest extends UIParent implements View.OnClickListener {
	/**
	 * These codes serve both as startActivityForResult request codes and as the "type" extra the
	 * picker activities receive; onActivityResult switches on the same values.
	 */
	public static final int GET_CAR_DATE = 1;
	public static final int SINGLE_RETURN_CAR_DATE = 2;
	public static final int RERURN_CAR_DATE = 3;
	public static final int SINGLE_GET_CAR_TIME = 5;
	public static final int SINGLE_RETURN_CAR_TIME = 7;
	private Button btn_zuche;
	private TextView tv_zuqi;
	private EditText et_zujin;
	private String carId; // 车子id
	/**
	 * Holds the pickup time in year..minute and the return time in the fields ending in "l". It is
	 * passed to the pickers and replaced by the copy they return.
	 */
	private DateTimeItem dateTimeItem;
	private TextView mgetCarDate;
	private TextView mgetCarTime;
	private TextView mrenturnCarDate;
	private TextView mrenturnCarTime;
	/**
	 * starttime and endtime are "yyyy-MM-dd HH:mm:ss" strings built from dateTimeItem; they are
	 * what checkNull validates, calZuJin prices and the request sends.
	 */
	private String starttime;
	private String endtime;
	private String zujin_tian; // 租金（天）
	private String zujin_xiao; // 租金（小时）
	private String zujin_count;
	private String addressId;
	private boolean mGpsTrackerInstalled;

	/**
	 * orderDay and diableDay hold intervals whose from/to strings are parsed as epoch seconds by
	 * the checks below; add48h appends to orderDay.
	 */
	private CarInfo carInfo;
	/**
	 * oneday is the offset in seconds to the last second of a day (24h minus one second) and
	 * halfday the offset to noon; checkHalfNotRent adds both to a day's start in seconds.
	 */
	long oneday = 86399;
	long halfday = 43200;
	/**
	 * The pattern stops at minutes, so callers append ":00" to match the "yyyy-MM-dd HH:mm:ss"
	 * format that checkNull and calZuJin parse.
	 */
	SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zucherequest);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("立即租车");
		initView();
	}

	private void initView() {
		carId = getIntent().getStringExtra("carid");

		zujin_tian = getIntent().getStringExtra("zujin_tian");

		zujin_xiao = getIntent().getStringExtra("zujin_xiao");

		addressId = getIntent().getStringExtra("addressId");
		carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");

		// Reads as true only when the extra is exactly 1; a missing extra falls back to -1 and so
		// to false.
		mGpsTrackerInstalled = getIntent().getIntExtra("GpsTrackerInstalled", -1) == 1;
		mgetCarDate = (TextView) findViewById(R.id.get_car_date);
		mgetCarTime = (TextView) findViewById(R.id.get_car_time);
		mrenturnCarDate = (TextView) findViewById(R.id.return_car_date);
		mrenturnCarTime = (TextView) findViewById(R.id.return_car_time);
		mgetCarDate.setOnClickListener(this);
		mgetCarTime.setOnClickListener(this);
		mrenturnCarDate.setOnClickListener(this);
		mrenturnCarTime.setOnClickListener(this);
		dateTimeItem = new DateTimeItem();
		Calendar cal = Calendar.getInstance();
		dateTimeItem.year = cal.get(Calendar.YEAR);
		dateTimeItem.month = cal.get(Calendar.MONTH) + 1;
		dateTimeItem.day = cal.get(Calendar.DAY_OF_MONTH);
		dateTimeItem.hour = cal.get(Calendar.HOUR_OF_DAY);
		dateTimeItem.minute = cal.get(Calendar.MINUTE);

		// Rounds the minute up to the next quarter hour, e.g. 10:20 becomes 10:30 and 10:50
		// becomes 11:00. On the top branch the hour is advanced in cal, so the hour read again
		// below carries the roll, including a roll into the next day at 23:45 or later.
		if (dateTimeItem.minute >= 45) {
			dateTimeItem.minute = 0;
			cal.add(Calendar.HOUR_OF_DAY, 1);
		} else if (dateTimeItem.minute >= 30) {
			dateTimeItem.minute = 45;
		} else if (dateTimeItem.minute >= 15) {
			dateTimeItem.minute = 30;
		} else {
			dateTimeItem.minute = 15;
		}
		// The default pickup is two days after now at the rounded time and the default return one
		// day later at the same hour and minute. For example, 10:50 on the 2nd gives pickup at
		// 11:00 on the 4th and return at 11:00 on the 5th.
		cal.add(Calendar.DAY_OF_YEAR, 2);
		dateTimeItem.year = cal.get(Calendar.YEAR);
		dateTimeItem.month = cal.get(Calendar.MONTH) + 1;
		dateTimeItem.day = cal.get(Calendar.DAY_OF_MONTH);
		dateTimeItem.hour = cal.get(Calendar.HOUR_OF_DAY);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		dateTimeItem.yearl = cal.get(Calendar.YEAR);
		dateTimeItem.monthl = cal.get(Calendar.MONTH) + 1;
		dateTimeItem.dayl = cal.get(Calendar.DAY_OF_MONTH);
		dateTimeItem.hourl = dateTimeItem.hour;
		dateTimeItem.minutel = dateTimeItem.minute;
		btn_zuche = (Button) findViewById(R.id.btn_zuche);
		tv_zuqi = (TextView) findViewById(R.id.tv_zuqi);
		et_zujin = (EditText) findViewById(R.id.et_zujin);
		findFirstDate();
		initshow();
	}

	/**
	 * Builds day items for about the next 60 days, keeps the defaults from initView if their days
	 * are open at that hour, and otherwise searches for the first day the car can be picked up. If
	 * no day qualifies, it shows a toast and leaves the defaults in place.
	 */
	private void findFirstDate() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		long currentmills = NotRentTimeCalUtils.getSelfTimes(cal);
		List<DateAdapterItem> currntMonth = new ArrayList<DateAdapterItem>();
		List<DateAdapterItem> nextMonth = new ArrayList<DateAdapterItem>();
		List<DateAdapterItem> nextMonth2 = new ArrayList<DateAdapterItem>();
		Map<String, DateAdapterItem> currAllnotrent = new HashMap<String, DateAdapterItem>();
		NotRentTimeCalUtils.initAllDayNotRent(carInfo.diableDay, currAllnotrent);
		int validday = 60;
		cal.setTimeInMillis(currentmills);
		int totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int tday = cal.get(Calendar.DAY_OF_MONTH);
		// validday becomes the days still needed after the current month, counting today. For
		// example, day 20 of a 30-day month uses 11 days, leaving 49.
		validday = validday - (totalday - tday + 1);
		NotRentTimeCalUtils.initMonth(cal, currntMonth, currAllnotrent, carInfo.orderDay, totalday, currentmills,
				currentmills, hour);
		cal.setTimeInMillis(currentmills);
		getSelfTimes(cal);
		cal.add(Calendar.MONTH, 1);
		totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// If the next month is shorter than the remaining days, it is filled completely and the
		// rest go to the month after. Otherwise the next month takes only validday days and
		// nextMonth2 stays empty.
		if (totalday < validday) {
			NotRentTimeCalUtils.initMonth(cal, nextMonth, currAllnotrent, carInfo.orderDay, totalday, currentmills,
					currentmills, hour);
			validday -= totalday;
			cal.setTimeInMillis(currentmills);
			getSelfTimes(cal);
			cal.add(Calendar.MONTH, 2);
			NotRentTimeCalUtils.initMonth(cal, nextMonth2, currAllnotrent, carInfo.orderDay, validday, currentmills,
					currentmills, hour);
		} else {
			NotRentTimeCalUtils.initMonth(cal, nextMonth, currAllnotrent, carInfo.orderDay, validday, currentmills,
					currentmills, hour);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("" + dateTimeItem.yearl);
		if (dateTimeItem.monthl < 10) {
			buffer.append("0" + dateTimeItem.monthl);
		} else {
			buffer.append("" + dateTimeItem.monthl);
		}
		if (dateTimeItem.dayl < 10) {
			buffer.append("0" + dateTimeItem.dayl);
		} else {
			buffer.append("" + dateTimeItem.dayl);
		}
		DateAdapterItem first = null;
		DateAdapterItem second = null;
		// Finds today's item and takes the items two and three places later as the default pickup
		// and return days. nextMonth is indexed as if it continued currntMonth when the offsets
		// run past the end of the current month.
		for (int posi = 0; posi < currntMonth.size(); posi++) {
			DateAdapterItem item = currntMonth.get(posi);
			if (item.istoday) {
				posi += 2;
				if (posi < currntMonth.size()) {
					first = currntMonth.get(posi);
					posi++;
					if (posi < currntMonth.size()) {
						second = currntMonth.get(posi);
					} else {
						second = nextMonth.get(posi - currntMonth.size());
					}
				} else {
					first = nextMonth.get(posi - currntMonth.size());
					second = nextMonth.get(posi - currntMonth.size() + 1);
				}
			}
		}
		// keep the default dates when the default pickup and return days can be rented
		if (first != null) {
			boolean fall = false;
			if (first.alldaynotrent || first.halfdaynotrent) {
				fall = true;
			}
			boolean sall = false;
			if (second.alldaynotrent || second.halfdaynotrent) {
				sall = true;
			}
			// Each return here keeps the defaults. The branches accept a half-blocked day only
			// when the default hour falls in its open half: morning means hour < 12, afternoon
			// means hour >= 12.
			if (!fall && !sall) {
				return;
			} else if (second.isAfterMoonNotRent && dateTimeItem.hour < 12 && !sall) {
				return;
			} else if (first.isMoonNotRent && dateTimeItem.hour >= 12 && !fall) {
				return;
			} else if (!first.alldaynotrent) {
				if (first.halfdaynotrent) {
					// The pickup day is blocked only in the morning, the default pickup is after
					// noon and the return day is fully open.
					if (!first.isAfterMoonNotRent && first.isMoonNotRent && dateTimeItem.hour >= 12 && !second.alldaynotrent
							&& !second.halfdaynotrent) {
						return;
					}
				} else if (!second.alldaynotrent) {
					// The pickup day is open, and the return day is either open or blocked only in
					// the afternoon with a morning return hour.
					if (!second.halfdaynotrent
							|| !second.isMoonNotRent && second.isAfterMoonNotRent && dateTimeItem.hour < 12) {
						return;
					}
				}
			}

		}
		// Months are tried in order. Each call is given the following month so that a return day
		// can spill into it; the last month gets an empty list.
		if (findFirst(currntMonth, nextMonth, hour)) {
			return;
		}
		if (findFirst(nextMonth, nextMonth2, hour)) {
			return;
		}
		if (findFirst(nextMonth2, new ArrayList<DateAdapterItem>(), hour)) {

			return;
		}
		Toast.makeText(ZuCheRequest.this, "此车目前不可租,请选择其他车", Toast.LENGTH_LONG).show();
		return;
	}

	/**
	 * Scans one month for the first usable pickup day, writes both pickup and return into
	 * dateTimeItem and returns true. It returns false if no day in the list qualifies, and
	 * dateTimeItem is then left unchanged.
	 */
	private boolean findFirst(List<DateAdapterItem> list, List<DateAdapterItem> nextlist, int hour) {

		boolean stop = false;
		for (int i = 0; i < list.size(); i++) {
			DateAdapterItem item = list.get(i);
			// Spacer cells, past days and fully blocked days can never be a pickup day.
			if (item.isspace || item.ispast) {
				continue;
			}
			if (item.alldaynotrent) {
				continue;
			} else if (item.halfdaynotrent) {
				// Morning blocked: pickup is at noon, or for today at the later of noon and the
				// next whole hour. Today is skipped from 22:00 on. For example, 14:xx today gives
				// a pickup at 15:00.
				if (item.isMoonNotRent) {
					dateTimeItem.year = item.year;
					dateTimeItem.month = item.month;
					dateTimeItem.day = item.day;
					if (item.istoday) {
						if (hour >= 22) {
							continue;
						}
						if (hour < 12) {
							hour = 12;
						} else {
							hour = hour + 1;
						}
					} else {
						hour = 12;
					}
					dateTimeItem.hour = hour;
					dateTimeItem.minute = 0;
					DateAdapterItem nexteem = null;
					if (i < list.size() - 1) {
						nexteem = list.get(i + 1);
					} else if (nextlist.size() > 0) {
						nexteem = nextlist.get(0);
					}
					// With no following day known, the return defaults to midnight starting the
					// next day. Otherwise handlerOther chooses the return from the next day's
					// flags.
					if (nexteem == null) {
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, dateTimeItem.year);
						cal.set(Calendar.MONTH, dateTimeItem.month - 1);
						cal.set(Calendar.DATE, dateTimeItem.day);
						cal.add(Calendar.DAY_OF_YEAR, 1);
						dateTimeItem.yearl = cal.get(Calendar.YEAR);
						dateTimeItem.monthl = cal.get(Calendar.MONTH) + 1;
						dateTimeItem.dayl = cal.get(Calendar.DAY_OF_MONTH);
						dateTimeItem.hourl = 0;
						dateTimeItem.minutel = 0;
					} else {
						handlerOther(nexteem);
					}

					return true;
				} else if (item.isAfterMoonNotRent) {
					dateTimeItem.year = item.year;
					dateTimeItem.month = item.month;
					dateTimeItem.day = item.day;
					if (item.istoday) {
						if (hour >= 10) {
							continue;
						}
						dateTimeItem.hour = hour + 1;
					} else {
						dateTimeItem.hour = 0;
					}
					dateTimeItem.minute = 0;
					dateTimeItem.yearl = item.year;
					dateTimeItem.monthl = item.month;
					dateTimeItem.dayl = item.day;
					dateTimeItem.hourl = 12;
					dateTimeItem.minutel = 0;
					return true;
				}
			}
			// Open day, or half-flagged without a side: pickup is at the next whole hour today
			// (skipped from 22:00) or midnight on later days, and the return is midnight starting
			// the next day. For example, 21:xx today gives a pickup at 22:00.
			if (item.istoday) {
				if (hour >= 22) {
					continue;
				}
				dateTimeItem.hour = hour + 1;
			} else {
				dateTimeItem.hour = 0;
			}
			dateTimeItem.year = item.year;
			dateTimeItem.month = item.month;
			dateTimeItem.day = item.day;
			dateTimeItem.minute = 0;

			// Only the date fields of this Calendar are set and read, so the current time of day
			// it carries does not reach the result.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, dateTimeItem.year);
			cal.set(Calendar.MONTH, dateTimeItem.month - 1);
			cal.set(Calendar.DATE, dateTimeItem.day);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			dateTimeItem.yearl = cal.get(Calendar.YEAR);
			dateTimeItem.monthl = cal.get(Calendar.MONTH) + 1;
			dateTimeItem.dayl = cal.get(Calendar.DAY_OF_MONTH);
			dateTimeItem.hourl = 0;
			dateTimeItem.minutel = 0;
			return true;

		}
		return stop;
	}

	/**
	 * Picks the return time on the day after the pickup. If that day is fully blocked or blocked
	 * in the morning, the return is at its midnight, so the rental ends with the pickup day. If it
	 * is blocked only in the afternoon or not at all, the return is at noon. A null item changes
	 * nothing.
	 */
	private void handlerOther(DateAdapterItem nexteem) {
		if (nexteem != null) {
			if (nexteem.alldaynotrent) {
				dateTimeItem.yearl = nexteem.year;
				dateTimeItem.monthl = nexteem.month;
				dateTimeItem.dayl = nexteem.day;
				dateTimeItem.hourl = 0;
				dateTimeItem.minutel = 0;
			} else if (nexteem.halfdaynotrent) {
				if (nexteem.isMoonNotRent) {
					dateTimeItem.yearl = nexteem.year;
					dateTimeItem.monthl = nexteem.month;
					dateTimeItem.dayl = nexteem.day;
					dateTimeItem.hourl = 0;
					dateTimeItem.minutel = 0;
				} else {
					dateTimeItem.yearl = nexteem.year;
					dateTimeItem.monthl = nexteem.month;
					dateTimeItem.dayl = nexteem.day;
					dateTimeItem.hourl = 12;
					dateTimeItem.minutel = 0;
				}
			} else {
				dateTimeItem.yearl = nexteem.year;
				dateTimeItem.monthl = nexteem.month;
				dateTimeItem.dayl = nexteem.day;
				dateTimeItem.hourl = 12;
				dateTimeItem.minutel = 0;
			}
		}
	}

	/**
	 * Converts the pickup and return to epoch seconds and returns true if any orderDay or
	 * diableDay interval starts in [start, end) or ends in (start, end]. The from/to strings must
	 * parse as longs, or Long.parseLong throws NumberFormatException.
	 */
	private boolean check48OrFirstRentDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, dateTimeItem.year);
		cal.set(Calendar.MONTH, dateTimeItem.month - 1);
		cal.set(Calendar.DATE, dateTimeItem.day);
		cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hour);
		cal.set(Calendar.MINUTE, dateTimeItem.minute);
		long start = cal.getTimeInMillis() / 1000;
		cal.set(Calendar.YEAR, dateTimeItem.yearl);
		cal.set(Calendar.MONTH, dateTimeItem.monthl - 1);
		cal.set(Calendar.DATE, dateTimeItem.dayl);
		cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hourl);
		cal.set(Calendar.MINUTE, dateTimeItem.minutel);
		long end = cal.getTimeInMillis() / 1000;
		if (carInfo.orderDay != null) {
			for (DiableDay dday : carInfo.orderDay) {
				long from = Long.parseLong(dday.getFrom());
				long to = Long.parseLong(dday.getTo());
				if (start <= from && from < end) {
					return true;
				} else if (start < to && to <= end) {
					return true;
				}
			}
		}

		if (carInfo.diableDay != null) {
			for (DiableDay dday : carInfo.diableDay) {
				long from = Long.parseLong(dday.getFrom());
				long to = Long.parseLong(dday.getTo());
				if (start <= from && from < end) {
					return true;
				} else if (start < to && to <= end) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Appends an order interval running from now to 50 hours later (two days plus two hours) in
	 * epoch seconds, creating the list first if it is null.
	 */
	private void add48h() {
		if (carInfo.orderDay == null) {
			carInfo.orderDay = new ArrayList<DiableDay>();
		}
		Calendar cal = Calendar.getInstance();
		DiableDay order = new DiableDay();
		order.setFrom("" + (cal.getTimeInMillis() / 1000));
		cal.add(Calendar.DAY_OF_YEAR, 2);
		cal.add(Calendar.HOUR_OF_DAY, 2);
		order.setTo("" + (cal.getTimeInMillis() / 1000));
		carInfo.orderDay.add(order);
	}

	/**
	 * Refreshes both the pickup and the return side in one pass, as setShow does for one side, and
	 * then recomputes the price.
	 */
	private void initshow() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, dateTimeItem.year);
		cal.set(Calendar.MONTH, dateTimeItem.month - 1);
		cal.set(Calendar.DATE, dateTimeItem.day);
		cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hour);
		cal.set(Calendar.MINUTE, dateTimeItem.minute);
		mgetCarDate.setText(getDoubleDigital(true, dateTimeItem.month, dateTimeItem.day));
		mgetCarTime.setText(getDoubleDigital(false, dateTimeItem.hour, dateTimeItem.minute));
		starttime = dfs.format(cal.getTime()) + ":00";
		cal.set(Calendar.YEAR, dateTimeItem.yearl);
		cal.set(Calendar.MONTH, dateTimeItem.monthl - 1);
		cal.set(Calendar.DATE, dateTimeItem.dayl);
		cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hourl);
		cal.set(Calendar.MINUTE, dateTimeItem.minutel);
		mrenturnCarDate.setText(getDoubleDigital(true, dateTimeItem.monthl, dateTimeItem.dayl));
		mrenturnCarTime.setText(getDoubleDigital(false, dateTimeItem.hourl, dateTimeItem.minutel));
		endtime = dfs.format(cal.getTime()) + ":00";
		calZuJin();
	}

	public void backS(View v) {
		finish();
	}

	public void tijiao_request(View v) {

		// Nothing is sent unless checkNull accepts both times; checkNull shows its own toast when
		// it refuses.
		if (checkNull()) {
			StatisticsUtils.reportEventStatistics(this, "single_rent_request", "单车租车邀约提交");
			RFRequestManager manager = RFRequestManager.getInstance();
			RFRequestCallBack callBack = new RFRequestCallBack(this,
					"https://api.carrental.example/index.php?r=request/rentCar");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("carId", carId);// 车子id
			map.put("startTime", starttime);// 取车时间
			map.put("endTime", endtime);// 还车时间
			map.put("addressId", addressId);
			map.put("requestType", "0");
			// The button is disabled when the request starts and re-enabled on success or failure,
			// which blocks a second submission while one is in flight.
			callBack.setLoadingDialogEnable(false);
			callBack.setOnRFRequestListener(new RFRequestListener() {
				@Override
				public void onRequestSuccess(RFResponse res) {
					btn_zuche.setEnabled(true);
					if (res.getBoolean("status")) {
						JSONArray jsonArray = res.getJSONArray("result",
								"returnMsg");
						try {
							String dlgContent="";
							// Only the last element of returnMsg decides the text: notice 0
							// selects the string resource, and any other value selects the fixed
							// message. An empty array leaves the dialog text empty.
							for (int i = 0; i < jsonArray.length(); i++) {
								if (((JSONObject) jsonArray.get(i)).getInt("notice") == 0) {
									dlgContent = getString(R.string.qiangxiadan);
								} else {
									dlgContent="您的租车请求已提交，车主将有15分钟的应答时间，请耐心等待";
								}
							}
							DialogUtil.showDialog(ZuCheRequest.this, null,
									dlgContent, "我知道了", new DialogUtil.OnDialogButtonClickListener() {

										@Override
										public void onSingleBtnClick(Dialog dlg) {
											// Dismissing the dialog also closes this screen.
											dlg.cancel();
											finish();
										}
									});
						} catch (JSONException e) {
							UHelper.showToast(getApplicationContext(),
									getString(R.string.fashengyichang));
						}
					} else {
						// A missing result shows the generic error toast. Otherwise, code 0 clears
						// the stored user and opens the login screen, and the server's msg is
						// shown as a toast in every case.
						if (res.getJSONObject("result") == null
								|| "".equals(res.getJSONObject("result"))
								|| "null".equals(res.getJSONObject("result"))) {
							UHelper.showToast(getApplicationContext(),
									getString(R.string.fashengyichang));
						} else {
							int code = res.getInt("result", "code");
							if (code == 0) {
								ClientApp app = (ClientApp) getApplicationContext();
								app.clearUserInfo();
								startActivity(new Intent(
										getApplicationContext(), UILogin.class));
							}
							String msg = res.getString("result", "msg");
							UHelper.showToast(getApplicationContext(), msg);
						}
					}
				}

				@Override
				public void onRequestStart() {
					btn_zuche.setEnabled(false);
				}

				@Override
				public void onRequestFailure() {
					btn_zuche.setEnabled(true);
				}
			});
			manager.post(MapUtils.map2Map(map), callBack, SessionManager
					.getInstance().getToken());
		}
	}

	/**
	 * Validates in order: pickup set, pickup in the future, return set, return not before pickup.
	 * It shows the toast for the first failed check and returns false, so true means all four
	 * passed.
	 */
	private boolean checkNull() {
		// The current time is taken in whole seconds and formatted so that it can be compared with
		// starttime in the same pattern.
		String currentTime = System.currentTimeMillis() / 1000 + "";
		String curDate = DateUtil.getDateByShiJianChuo(currentTime, "yyyy-MM-dd HH:mm:ss");
		// 取车时间
		if (starttime == null || "null".equals(starttime) || "".equals(starttime)) {
			UHelper.showToast(getApplicationContext(), getString(R.string.xuan_quchetime));
		} else {
			// 当前时间 >= 取车时间
			if (DateUtil.compDate(curDate, starttime, "yyyy-MM-dd HH:mm:ss", true)) {
				UHelper.showToast(getApplicationContext(), getString(R.string.qucheshijian_time));
			} else {
				// 还车时间
				if (endtime == null || "null".equals(endtime) || "".equals(endtime)) {
					UHelper.showToast(getApplicationContext(), getString(R.string.xuan_huanchetime));
				} else {
					if (DateUtil.compDate(starttime, endtime, "yyyy-MM-dd HH:mm:ss")) {
						UHelper.showToast(getApplicationContext(), getString(R.string.xuan_tiem));
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_car_date: {
			Intent intent = new Intent(this, DateSelectActivity.class);
			intent.putExtra("type", GET_CAR_DATE);
			intent.putExtra("carInfo", carInfo);
			intent.putExtra("dateitem", dateTimeItem);
			startActivityForResult(intent, GET_CAR_DATE);
		}

			break;
		case R.id.get_car_time: {
			// For a time pick, the day is first evaluated against the car's orders. A fully
			// blocked day gets a toast instead of the time picker, and a freshly built item is
			// passed on so the picker sees the same flags.
			DateAdapterItem dd = getFakeAdapterItem(true);
			if (dd.alldaynotrent) {
				Toast.makeText(this, "车主当天不方便出租，请重新选择取车日期", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, TimeSelectActivity.class);
				intent.putExtra("type", SINGLE_GET_CAR_TIME);
				intent.putExtra("carInfo", carInfo);
				intent.putExtra("dateitem", dateTimeItem);
				intent.putExtra("item", getFakeAdapterItem(true));
				startActivityForResult(intent, SINGLE_GET_CAR_TIME);
			}
		}
			break;
		case R.id.return_car_date: {
			Intent intent = new Intent(this, DateSelectActivity.class);
			intent.putExtra("type", SINGLE_RETURN_CAR_DATE);
			intent.putExtra("carInfo", carInfo);
			intent.putExtra("dateitem", dateTimeItem);
			startActivityForResult(intent, SINGLE_RETURN_CAR_DATE);
		}
			break;
		case R.id.return_car_time: {
			DateAdapterItem dd = getFakeAdapterItem(false);
			if (dd.alldaynotrent) {
				Toast.makeText(this, "车主当天不方便出租，请重新选择换车日期", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, TimeSelectActivity.class);
				intent.putExtra("type", SINGLE_RETURN_CAR_TIME);
				intent.putExtra("carInfo", carInfo);
				intent.putExtra("dateitem", dateTimeItem);
				intent.putExtra("item", getFakeAdapterItem(false));
				startActivityForResult(intent, SINGLE_RETURN_CAR_TIME);
			}
		}
			break;
		}
	}

	/**
	 * Copies either the pickup or the return date and time into a new DateAdapterItem, then lets
	 * checkHalfNotRent set its today and blocked flags.
	 */
	private DateAdapterItem getFakeAdapterItem(boolean isGetCar) {
		DateAdapterItem dd = new DateAdapterItem();
		if (isGetCar) {
			dd.year = dateTimeItem.year;
			dd.month = dateTimeItem.month;
			dd.day = dateTimeItem.day;
			dd.hour = dateTimeItem.hour;
			dd.minute = dateTimeItem.minute;
		} else {
			dd.year = dateTimeItem.yearl;
			dd.month = dateTimeItem.monthl;
			dd.day = dateTimeItem.dayl;
			dd.hour = dateTimeItem.hourl;
			dd.minute = dateTimeItem.minutel;
		}
		checkHalfNotRent(dd);
		return dd;
	}

	/**
	 * Returns the millis at local midnight of the Calendar's day by subtracting its hours,
	 * minutes, seconds and millis. For example, 14:30:05.250 subtracts 52,205,250 ms; the largest
	 * term, 23 hours, fits in an int.
	 */
	private long getSelfTimes(Calendar cal) {
		long mills = cal.getTimeInMillis();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int milli = cal.get(Calendar.MILLISECOND);
		return mills - 60 * 60 * 1000 * hour - 60 * 1000 * minute - 1000 * second - milli;
	}

	/**
	 * Flags a day from orderDay only. After noon today the morning counts as blocked. Then each
	 * order in epoch seconds is compared with the day's window [start, start + 86399].
	 */
	private void checkHalfNotRent(DateAdapterItem dayitem) {

		Calendar cal = Calendar.getInstance();
		int mon = cal.get(Calendar.MONTH) + 1;
		if (dayitem.year == cal.get(Calendar.YEAR) && dayitem.month == mon && dayitem.day == cal.get(Calendar.DATE)) {
			dayitem.istoday = true;
		}
		if (cal.get(Calendar.HOUR_OF_DAY) >= 12 && dayitem.istoday) {
			dayitem.halfdaynotrent = true;
			dayitem.isMoonNotRent = true;
		}
		cal.set(dayitem.year, dayitem.month - 1, dayitem.day, dayitem.hour, dayitem.minute);

		long millstart = getSelfTimes(cal) / 1000;
		if (carInfo.orderDay != null) {
			for (int j = 0; j < carInfo.orderDay.size(); j++) {
				long from = Long.parseLong(carInfo.orderDay.get(j).getFrom());
				long to = Long.parseLong(carInfo.orderDay.get(j).getTo());
				// The local halfday is the absolute noon of the day, while this.halfday is the
				// 12-hour offset field.
				long mintervalSize = millstart + oneday;
				long halfday = millstart + this.halfday;
				// An order covering the whole window makes the day fully blocked and ends the
				// scan.
				if (from <= millstart && mintervalSize <= to) {
					dayitem.alldaynotrent = true;
					break;
				}
				// [maxStart, minEnd) is the overlap of the order with the day. For example, an
				// order from 10:00 to 11:00 gives maxStart = start + 36000, below noon, and minEnd
				// not past noon, so only the morning is marked.
				long maxStart = from >= millstart ? from : millstart;
				long minEnd = to >= mintervalSize ? mintervalSize : to;
				if (maxStart < minEnd) {
					// An overlap starting at or after noon blocks the afternoon. The day becomes
					// fully blocked if the morning is already blocked, or if it is today with an
					// hour of 12 or later.
					if (maxStart >= halfday) {
						dayitem.halfdaynotrent = true;
						dayitem.isAfterMoonNotRent = true;
						if (dayitem.hour >= 12 && dayitem.istoday) {
							dayitem.alldaynotrent = true;
							break;
						}
						if (dayitem.isMoonNotRent) {
							dayitem.alldaynotrent = true;
							break;
						}
					} else {
						// An overlap starting before noon and ending after noon blocks the whole
						// day. One ending by noon blocks the morning, and the whole day if the
						// afternoon was already flagged by an earlier order.
						if (halfday < minEnd) {
							dayitem.alldaynotrent = true;
							break;
						}
						dayitem.halfdaynotrent = true;
						dayitem.isMoonNotRent = true;
						if (dayitem.isAfterMoonNotRent) {
							dayitem.alldaynotrent = true;
							break;
						}

					}
				}
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data, e.g. when a picker is backed out of, leaves all state unchanged. Otherwise
		// the returned dateTimeItem replaces the current one before the display is refreshed.
		if (data != null) {
			dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
			switch (requestCode) {
			// Choosing a pickup date immediately chains into the return date picker, whose result
			// arrives as RERURN_CAR_DATE.
			case GET_CAR_DATE:
				setShow(true);
				Intent intent = new Intent(this, DateSelectActivity.class);
				intent.putExtra("type", RERURN_CAR_DATE);
				intent.putExtra("carInfo", carInfo);
				intent.putExtra("dateitem", dateTimeItem);
				startActivityForResult(intent, RERURN_CAR_DATE);
				break;
			case SINGLE_RETURN_CAR_DATE:
				setShow(false);
				break;
			case RERURN_CAR_DATE:
				setShow(false);
				break;
			case SINGLE_GET_CAR_TIME:
				setShow(true);
				break;
			case SINGLE_RETURN_CAR_TIME:
				setShow(false);
				break;
			}
		}
	}

	/**
	 * true refreshes the pickup views and starttime, false the return views and endtime. The price
	 * is recomputed either way, since either change alters the span.
	 */
	private void setShow(Boolean date) {
		Calendar cal = Calendar.getInstance();
		if (date) {
			cal.set(Calendar.YEAR, dateTimeItem.year);
			cal.set(Calendar.MONTH, dateTimeItem.month - 1);
			cal.set(Calendar.DATE, dateTimeItem.day);
			cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hour);
			cal.set(Calendar.MINUTE, dateTimeItem.minute);
			mgetCarDate.setText(getDoubleDigital(true, dateTimeItem.month, dateTimeItem.day));
			mgetCarTime.setText(getDoubleDigital(false, dateTimeItem.hour, dateTimeItem.minute));
			starttime = dfs.format(cal.getTime()) + ":00";
		} else {
			cal.set(Calendar.YEAR, dateTimeItem.yearl);
			cal.set(Calendar.MONTH, dateTimeItem.monthl - 1);
			cal.set(Calendar.DATE, dateTimeItem.dayl);
			cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hourl);
			cal.set(Calendar.MINUTE, dateTimeItem.minutel);
			mrenturnCarDate.setText(getDoubleDigital(true, dateTimeItem.monthl, dateTimeItem.dayl));
			mrenturnCarTime.setText(getDoubleDigital(false, dateTimeItem.hourl, dateTimeItem.minutel));
			endtime = dfs.format(cal.getTime()) + ":00";
		}
		calZuJin();
	}

	/**
	 * Zero-pads both numbers to two digits and joins them with "-" for dates or ":" for times. For
	 * example, (true, 3, 7) gives "03-07" and (false, 9, 45) gives "09:45".
	 */
	private CharSequence getDoubleDigital(boolean isdate, int month, int day) {
		StringBuffer buffer = new StringBuffer();
		if (month < 10) {
			buffer.append("0" + month);
		} else {
			buffer.append("" + month);
		}
		if (isdate) {
			buffer.append("-");
		} else {
			buffer.append(":");
		}
		if (day < 10) {
			buffer.append("0" + day);
		} else {
			buffer.append("" + day);
		}
		return buffer.toString();
	}

	/**
	 * Builds today's date at 23:59:59, parses it with DateUtil.getStringToDate and adds 36,000,000
	 * plus 1,000, that is ten hours and one second in milliseconds.
	 */
	public long getTomorrowTen() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		String mstr;
		month++;
		if (month < 10) {
			mstr = "0" + month;
		} else {
			mstr = month + "";
		}
		String dstr;
		if (day < 10) {
			dstr = "0" + day;
		} else {
			dstr = day + "";
		}

		String time = year + "-" + mstr + "-" + dstr + " " + "23:59:59";
		LogUtils.i("time == " + time);
		long ts = DateUtil.getStringToDate(time, "yyyy-MM-dd HH:mm:ss");
		return ts + 60 * 60 * 10 * 1000 + 1000;
	}

	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
		String dateString = formatter.format(date);
		return dateString;
	}

	/** 算租金 */
	public void calZuJin() {
		// Prices the span from timeDifference's day, hour and min values. Each whole day costs the
		// daily rate. Leftover time of 8 hours or more costs one more day if a daily rate exists.
		// From 4 hours it costs the hourly rate per hour, rounded up to the next hour when minutes
		// remain. Anything shorter but above zero is charged as 4 hours.
		if (!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)) {
			HashMap<String, Object> res = DateUtil.timeDifference(starttime, endtime, "yyyy-MM-dd HH:mm:ss");
			if (res != null) {

				tv_zuqi.setText(res.get("day") + "天" + res.get("hour") + "小时" + res.get("min") + "分");

				double money = 0;
				double money1 = 0;

				if (zujin_tian != null && !"".equals(zujin_tian) && !"null".equals(zujin_tian)) {

					// For example, a daily rate of 200 and an hourly rate of 30 price 1 day 5 h 20
					// min as 200 + 30 × 6 = 380.00, and a plain 2 h as 30 × 4 = 120.00. A rate
					// string that does not parse throws NumberFormatException.
					money = Integer.parseInt(res.get("day").toString()) * Double.parseDouble(zujin_tian);
				}

				if (zujin_xiao != null && !"".equals(zujin_xiao) && !"null".equals(zujin_xiao)) {
					int hour = Integer.parseInt(res.get("hour").toString());
					double min_hour = Double.parseDouble(res.get("min").toString()) / 60.0;
					double hour_count = hour + min_hour;
					// Without a daily rate, a leftover of 8 hours or more falls to the hourly
					// branch below, and without an hourly rate the leftover hours add nothing.
					if (hour_count >= 8.0 && zujin_tian != null && !"".equals(zujin_tian) && !"null".equals(zujin_tian)) {
						money1 = Double.parseDouble(zujin_tian) * 1.0;
					} else if (hour_count >= 4.0) {
						if (min_hour != 0) {
							money1 = Double.parseDouble(zujin_xiao) * (hour + 1);
						} else {
							money1 = Double.parseDouble(zujin_xiao) * hour;
						}

					} else if (hour_count != 0.0) {
						money1 = Double.parseDouble(zujin_xiao) * 4;
					}
				}

				zujin_count = String.format("%.2f", money + money1);
				et_zujin.setText("￥ " + zujin_count);
			} else {
				// A null result from timeDifference shows a zero span and price, while zujin_count
				// keeps its last value.
				tv_zuqi.setText("0天0小时0分");
				et_zujin.setText("￥ 0.00");
			}

		}
	}
}
