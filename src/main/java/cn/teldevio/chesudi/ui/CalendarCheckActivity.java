/*
 * Lets the user mark a car's unavailable days over the current month and the following one, then
 * either returns them to the caller or posts them to the server. onCreate needs a CarInfo extra.
 * It builds two CalendarAdapter grids, and initData then fills the day lists from the car's stored
 * disabled ranges. The Saturday, Sunday and weekday rows add or rebuild whole groups of days in
 * the shared lists items (this month) and items_next (next month), and the touch listener swaps
 * which grid is shown. Pressing tv_right turns both lists into second-based from/to pairs and
 * either returns them or sends them through updataCarInfo.
 */
package cn.teldevio.chesudi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.CalendarAdapter;
import cn.teldevio.chesudi.adapter.WeekAdapter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarCheckActivity extends UIParent implements View.OnClickListener {

	private MyGestureListener myGestureListener;// 手势
	/**
	 * Zero-based month (0 to 11) taken from month by onNewIntent; the title and calBuKeZu add 1 to
	 * it.
	 */
	private int mm;// 记录点击下拉的月份
	/**
	 * Year of month, set together with mm in onNewIntent and used as the year of every
	 * current-month day in calBuKeZu.
	 */
	private int yy;// 记录点击下拉的年份
	/**
	 * Each flag is true while its group of days is in the lists; a row click that clears a flag
	 * rebuilds the lists from the flags still set.
	 */
	private boolean isSatSelected = false;// 是否选择了星期六
	private boolean isSunSelected = false;// 是否选择了星期日
	private boolean isWeekSelected = false;// 是否选择了除去星期六和星期日的其他日期
	private ImageView img_sun, img_sat,img_week;// 休日方块
	private GridView gd_week;
	private LinearLayout llo_week,llo_sat, llo_sun;// 休日整个布局
	public Handler handler;// 日期 Handler
	/**
	 * Day-of-month numbers as strings, such as "5", for the current month; handed to adapter
	 * through setItems and read by calBuKeZu.
	 */
	public ArrayList<String> items; // container to store some randow calendar
									// items
	private ArrayList<String> items_next; // 用于存储下个月的数据
	public CalendarAdapter adapter;// adapter instance
	private CalendarAdapter adapter_next;// 下个月的adapter
	private GridView gridview;
	private GridView gridview_next;// 下个月的GridView
	private TextView tv_middle, tv_right, tv_hline;
	public Calendar month;
	private TextView tv_hint;
	private WeekAdapter weekAdapter;
	private ArrayList<String> list_week;// 星期布局adapter数据

	private ImageView img_off;// 休日开关按钮
	private ImageView img_on;// 休日开关按钮

	/**
	 * While false, the three rows are disabled and both day lists are empty.
	 */
	private boolean switchIsOn = false;// 开关是否打开的标示
	private ImageView img_left;
	private CarInfo carinfo;
	/**
	 * Mode from the "type" extra: 2 returns the chosen days in a result Intent, and any other
	 * value posts them to the server.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_check);
		type = getIntent().getIntExtra("type", 0);
		carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		// Without a CarInfo there is nothing to edit, so the activity closes before any view is
		// set up.
		if (carinfo == null) {
			finish();
		} else {
			month = Calendar.getInstance();
			initiew();
			// Called directly so that yy, mm and the title are set from month before any swipe or
			// save reads them.
			onNewIntent(getIntent());
		}

	}

	private void initiew() {
		myGestureListener = new MyGestureListener(this);
		items = new ArrayList<String>();
		adapter = new CalendarAdapter(this, month);
		// 设置当日的月份 月份
		Calendar can = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added to pass the month as 1 to 12.
		adapter.setToday(can.get(Calendar.DAY_OF_MONTH),
				can.get(Calendar.MONTH) + 1);
		gridview = (GridView) findViewById(R.id.gridview);
		// 创建日期的adapter
		gridview.setAdapter(adapter);
		// One listener instance serves both grids, so its mtype value tracks which grid is showing
		// whichever grid is touched.
		gridview.setOnTouchListener(myGestureListener);
		gd_week = (GridView) findViewById(R.id.gd_week);
		weekAdapter = new WeekAdapter(this);
		gd_week.setAdapter(weekAdapter);
		llo_sat = (LinearLayout) findViewById(R.id.llo_sat);
		llo_sun = (LinearLayout) findViewById(R.id.llo_sun);
		llo_week = (LinearLayout) findViewById(R.id.llo_week);
		img_sun = (ImageView) findViewById(R.id.img_sun);
		img_sat = (ImageView) findViewById(R.id.img_sat);
		img_week = (ImageView) findViewById(R.id.img_week);

		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_hline = (TextView) findViewById(R.id.tv_hline);

		img_off = (ImageView) findViewById(R.id.img_off);
		img_on = (ImageView) findViewById(R.id.img_on);

		tv_hint = (TextView) findViewById(R.id.tv_hint);

		img_left.setOnClickListener(this);
		llo_week.setOnClickListener(this);
		llo_sat.setOnClickListener(this);
		llo_sun.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_right.setText(getString(R.string.wancheng));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.GONE);

		// Must run before initData, because initData writes into items_next and calls
		// adapter_next.
		initNext();// 初始化下个月的界面

		initData();// 初始化图片

	}

	/**
	 * 开关切换
	 * 
	 * @param v
	 */
	public void SwwitchOnOrOff(View v) {
		if (switchIsOn) {
			switchIsOn = false;
		} else {
			switchIsOn = true;
		}
		// The view is updated from the new flag value right after the flip.
		disPlaySwitch();
	}

	/**
	 * 显示不可租状态
	 */
	public void disPlaySwitch() {
		// Turning on only enables the three rows; no days are selected until a row is clicked.
		if (switchIsOn) {
			img_off.setVisibility(View.GONE);
			tv_hline.setBackgroundColor(getResources().getColor(
					R.color.c_blue_light));
			img_on.setVisibility(View.VISIBLE);
			llo_sat.setEnabled(true);
			llo_sun.setEnabled(true);
			llo_week.setEnabled(true);
		} else {
			// Turning off drops every selected day and resets all three flags and images, so
			// switching on again starts from an empty calendar.
			img_off.setVisibility(View.VISIBLE);

			tv_hline.setBackgroundColor(getResources().getColor(R.color.c_gray));
			img_on.setVisibility(View.GONE);
			if (items != null) {
				items.clear();
				if (adapter != null) {
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
				if (adapter_next != null) {
					adapter_next.setItems(items_next);
					adapter_next.notifyDataSetChanged();
				}

			}
			if (items_next != null) {
				items_next.clear();
			}
			// Disabled rows no longer deliver clicks to onClick, so the lists stay empty while
			// off.
			llo_sat.setEnabled(false);
			llo_sun.setEnabled(false);
			llo_week.setEnabled(false);
			isSatSelected = false;
			isSunSelected = false;
			isWeekSelected = false;

			img_sat.setImageResource(R.drawable.ke_zu);
			img_sun.setImageResource(R.drawable.ke_zu);
			img_week.setImageResource(R.drawable.ke_zu);
		}
	}

	/**
	 * 根据车辆已设置的不可租日期初始化开关、休日方块和日历
	 */
	private void initData() {

		if (carinfo != null) {
			// 回显已设置的不可租日期
			if ((carinfo.getDiableDay() != null)
					&& (carinfo.getDiableDay().size() != 0)) {

				// Any stored range turns the switch on first, so the rows are enabled before the
				// flags are set below.
				switchIsOn = true;
				disPlaySwitch();

				ArrayList<DiableDay> list = carinfo.getDiableDay();

				for (int i = 0; i < list.size(); i++) {
					// Each from value is read as seconds since the epoch and multiplied by 1000
					// for Date; a non-numeric value makes Long.parseLong throw.
					String from = list.get(i).getFrom();

					LogUtils.i("from = " + from
							+ " 转为日期为 ： "
							+ DateUtil.getDateByShiJianChuo(from));

					/**
					 * 日期格式化
					 */
					Date date = new Date(Long.parseLong(from) * 1000);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);

					int year = calendar.get(Calendar.YEAR);
					int mon = (calendar.get(Calendar.MONTH) + 1);
					int day = calendar.get(Calendar.DAY_OF_MONTH);

					int w_day = calendar.get(Calendar.DAY_OF_WEEK);
					LogUtils.i(" 星期 " + w_day);
					// Calendar.DAY_OF_WEEK gives 7 for Saturday and 1 for Sunday; any other date
					// marks the whole weekday group as selected, not only that date.
					if (w_day == 7) {
						isSatSelected = true;
						img_sat.setImageResource(R.drawable.zhouri_small);

					} else if (w_day == 1) {
						isSunSelected = true;
						img_sun.setImageResource(R.drawable.zhouri_small);

					} else {

						isWeekSelected = true;
						img_week.setImageResource(R.drawable.zhouri_small);

					}

					/**
					 * 判断是否需要显示在gridview日历上
					 */
					Calendar today = Calendar.getInstance();
					// Only dates in the current month or the month after go into the lists; other
					// stored dates are dropped.
					int t_year = today.get(Calendar.YEAR);
					int t_mon = (today.get(Calendar.MONTH) + 1);

					if (t_year == year) {
						if (t_mon == mon) {
							items.add(day + "");
						} else {
							if (mon == t_mon + 1) {
								items_next.add(day + "");
							}
						}
					} else {
						// Year wrap: with today in December, a January date of a later year goes
						// to next month; a stored 5 January, for example, adds "5" to items_next.
						if (year > t_year && t_mon == 12 && mon == 1) {
							items_next.add(day + "");
						}
					}
				}

				if (items != null) {
					for (int j = 0; j < items.size(); j++) {
						LogUtils.i("item.get(i) = " + items.get(j));
					}
				}

				// Both adapters receive their lists and redraw once all stored ranges are
				// processed.
				adapter.setItems(items);
				adapter.notifyDataSetChanged();

				adapter_next.setItems(items_next);
				adapter_next.notifyDataSetChanged();

			} else {
				switchIsOn = false;
				disPlaySwitch();
			}
		}

	}

	/**
	 * 初始化下个月的休日
	 */
	private void initNext() {

		items_next = new ArrayList<String>();

		Calendar next = Calendar.getInstance();
		// Day 1 is set before the month moves, so a current day such as 31 cannot spill past the
		// next month.
		next.set(Calendar.DAY_OF_MONTH, 1);
		// A month value of 12 is accepted by the lenient Calendar and becomes January of the next
		// year.
		next.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);

		adapter_next = new CalendarAdapter(this, next);

		gridview_next = (GridView) findViewById(R.id.gridview_next);
		gridview_next.setAdapter(adapter_next);
		gridview_next.setOnTouchListener(myGestureListener);

	}

	public void refreshCalendar() {
		// Only the current-month adapter is rebuilt and redrawn.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewIntent(Intent intent) {
		yy = month.get(Calendar.YEAR);
		mm = month.get(Calendar.MONTH);
		// mm stays zero-based, so 1 is added for the title; mm 0 shows 1月.
		tv_middle
				.setText(new StringBuffer().append(yy).append("年").append(mm + 1)
						.append("月"));

	}

	/**
	 * 滑动手势监听器
	 */
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {

		private Context context;
		private GestureDetector gDetector;
		/**
		 * 0 while the current-month grid is shown, 1 while the next-month grid is shown.
		 */
		private int mtype = 0;

		/**
		 * Coordinates of the last press (x1, y1) and release (x2, y2) on a grid.
		 */
		float x1 = 0;
		float y1 = 0;
		float x2 = 0;
		float y2 = 0;

		public MyGestureListener() {

		}

		public MyGestureListener(Context context) {
			this(context, null);
		}

		public void setType(int type) {
			this.mtype = type;
		}

		public MyGestureListener(Context context, GestureDetector gDetector) {
			// When no detector is passed in, one is created around this listener, so its onFling
			// and onSingleTapConfirmed receive the detector's callbacks.
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);

			this.context = context;
			this.gDetector = gDetector;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean falg = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();

				break;
			case MotionEvent.ACTION_UP: {
				x2 = event.getX();
				y2 = event.getY();

				// A release more than 20 pixels below the press counts as pulling down, back to
				// the current month.
				if (y2 - y1 > 20) {
					if (mtype == 1) {
						mtype = 0;

						gridview.startAnimation(AnimationUtils.loadAnimation(
								CalendarCheckActivity.this, R.anim.out_to_up));
						gridview.setVisibility(View.VISIBLE);
						gridview_next.setVisibility(View.GONE);
						tv_hint.setText("↑\t上滑查看下月");

						tv_middle.setText(new StringBuffer().append(yy)
								.append("年").append(mm + 1).append("月"));

					} else {
						// Already showing the current month: returning here skips the detector for
						// this release.
						return falg;
					}

				} else if ((y2 - y1 - 20) < 0) {
					if (mtype == 0) {
						mtype = 1; // 下月

						gridview_next
								.startAnimation(AnimationUtils.loadAnimation(
										CalendarCheckActivity.this,
										R.anim.in_from_down));
						gridview_next.setVisibility(View.VISIBLE);
						gridview.setVisibility(View.GONE);
						tv_hint.setText("↓\t下拉查看上月");

						// mm 11 is December, so the next-month title rolls to January of yy + 1;
						// otherwise mm + 2 is the 1-based next month.
						if (mm == 11) {
							tv_middle.setText(new StringBuffer().append(yy + 1)
									.append("年").append("1月"));
						} else {
							tv_middle.setText(new StringBuffer().append(yy)
									.append("年").append(mm + 2).append("月"));
						}
					} else {
						return falg;
					}
				}
			}

				break;
			}

			// Press events, moves and releases that switched the grid reach the detector, and its
			// result becomes the touch result.
			falg = gDetector.onTouchEvent(event);
			return falg;

		}

		public GestureDetector getDetector() {
			return gDetector;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grids go to the same detector as the grids use.
		return myGestureListener.getDetector().onTouchEvent(event);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llo_sun:
			// Deselecting clears both lists and rebuilds them from the groups still selected;
			// selecting only adds this group, and getWeekAndDay skips days already present.
			if (isSunSelected) {
				img_sun.setImageResource(R.drawable.ke_zu);
				isSunSelected = false;

				items.clear();
				items_next.clear();

				if (isSatSelected) {
					getWeekAndDay(month, 1);
				}
				if (isWeekSelected) {
					getWeekAndDay(month, 3);
				}
			} else {
				img_sun.setImageResource(R.drawable.zhouri_small);
				isSunSelected = true;
				getWeekAndDay(month, 2);
			}
			// Both adapters are refreshed after every row click, because either branch may change
			// both lists.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();

			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();

			break;

		case R.id.llo_week:
			// Same pattern as the Sunday row, for the Monday to Friday group (type 3).
			if (isWeekSelected) {
				img_week.setImageResource(R.drawable.ke_zu);
				isWeekSelected = false;

				items.clear();
				items_next.clear();

				if (isSunSelected) {
					getWeekAndDay(month, 2);
				}
				if (isSatSelected) {
					getWeekAndDay(month, 1);
				}
			} else {
				img_week.setImageResource(R.drawable.zhouri_small);
				isWeekSelected = true;
				getWeekAndDay(month, 3);
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();

			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();

			break;
		case R.id.llo_sat:
			// Same pattern as the Sunday row, for the Saturday group (type 1).
			if (isSatSelected) {
				img_sat.setImageResource(R.drawable.ke_zu);
				isSatSelected = false;

				items.clear();
				items_next.clear();

				if (isSunSelected) {
					getWeekAndDay(month, 2);
				}
				if (isWeekSelected) {
					getWeekAndDay(month, 3);
				}
			} else {
				img_sat.setImageResource(R.drawable.zhouri_small);
				isSatSelected = true;
				getWeekAndDay(month, 1);
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();

			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();

			break;
		case R.id.img_left:
			finish();
			break;
		case R.id.tv_right: {
			ArrayList<String> l_map = calBuKeZu();
			// ArrayList.toString joins the JSON object strings as "[a, b]", which map2Map later
			// parses back as a JSON array.
			String str = l_map.toString();

			// Type 2 returns the days to the caller without posting them.
			if (type == 2) {
				Intent intent = new Intent();
				intent.putExtra("diableDay", str);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				updataCarInfo(str);
			}
			break;
		}
		}

	}

	/**
	 * 按表格转换为json字符串
	 * 
	 * @param list
	 * @return
	 */
	public String setDes(ArrayList<JSONObject> list) {
		// A null or empty list gives "[]"; otherwise each object's toString is joined with commas,
		// so two objects give "[{..},{..}]".
		if (list == null || list.size() == 0) {
			return "[]";
		}
		StringBuilder buffer = new StringBuilder(list.size() * 16);
		buffer.append('[');

		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				buffer.append(list.get(i).toString());
			} else {
				buffer.append("," + list.get(i).toString());
			}

		}
		buffer.append(']');
		return buffer.toString();
	}

	// "diableDay": "[{'from': '1507004400','to': '1507090800'},
	// '{'from': '1507788400','to': '1507874930'}] ",
	@SuppressWarnings("unused")
	public ArrayList<String> calBuKeZu() {
		if (items != null) {
			ArrayList<String> list = new ArrayList<String>();

			// mm is zero-based, so curMon is the 1-based month; below it is padded to two digits,
			// so 3 becomes "03".
			int curMon = mm + 1;
			if (curMon > 12) {
				curMon = 1;
			}

			for (int i = 0; i < items.size(); i++) {
				String mMonth = "";
				if (curMon > 9) {
					mMonth = curMon + "";
				} else {
					mMonth = "0" + curMon;
				}

				String day = "";
				// Single-digit days are padded too, so "5" becomes "05" to match the yyyy-MM-dd
				// pattern.
				if (Integer.valueOf(items.get(i)) < 10) {
					day = "0" + items.get(i);
				} else {
					day = items.get(i);
				}

				// Each chosen day becomes a range from 00:00:00 to 23:59:59 of that date, parsed
				// with the same pattern.
				String date_from = yy + "-" + mMonth + "-" + day + " "
						+ "00:00:00";
				String date_to = yy + "-" + mMonth + "-" + day + " "
						+ "23:59:59";
				LogUtils.i("from = " + date_from + "  to == " + date_to);

				long from = DateUtil.getStringToDate(date_from,
						"yyyy-MM-dd HH:mm:ss");
				long to = DateUtil.getStringToDate(date_to,
						"yyyy-MM-dd HH:mm:ss");

				LogUtils.i("mil ->> from = " + from + "   to == " + to);

				HashMap<String, String> map = new HashMap<String, String>();
				// from and to are divided by 1000 into whole seconds, the unit initData multiplies
				// back.
				map.put("from", new StringBuilder(String.valueOf(from / 1000))
						.toString());
				map.put("to", new StringBuilder(String.valueOf(to / 1000))
						.toString());

				// Each entry is JSON object text of the form {"from":"…","to":"…"}, with both
				// values quoted as strings.
				String str = "{\"from\":\"" + from / 1000 + "\"," + "\"to\""
						+ ":\"" + to / 1000 + "\"}";
				list.add(str);

			}

			if (items_next != null) {

				// The next month is derived from today, not from month, as in initNext; day 1 is
				// set first so moving the month does not overshoot.
				Calendar calendar_next = Calendar.getInstance();
				calendar_next.set(Calendar.DAY_OF_MONTH, 1);
				calendar_next.set(Calendar.MONTH,
						calendar_next.get(Calendar.MONTH) + 1);

				// After a December roll, year is already the next year and mon is 1.
				int year = calendar_next.get(Calendar.YEAR);
				int mon = calendar_next.get(Calendar.MONTH) + 1;

				for (int i = 0; i < items_next.size(); i++) {
					String mMonth = "";
					if (mon > 9) {
						mMonth = mon + "";
					} else {
						mMonth = "0" + mon;
					}

					String day = "";
					if (Integer.valueOf(items_next.get(i)) < 10) {
						day = "0" + items_next.get(i);
					} else {
						day = items_next.get(i);
					}

					String date_from = year + "-" + mMonth + "-" + day + " "
							+ "00:00:00";
					String date_to = year + "-" + mMonth + "-" + day + " "
							+ "23:59:59";
					LogUtils.i("from = " + date_from + "  to == " + date_to);

					long from = DateUtil.getStringToDate(date_from,
							"yyyy-MM-dd HH:mm:ss");
					long to = DateUtil.getStringToDate(date_to,
							"yyyy-MM-dd HH:mm:ss");
					LogUtils.i("下个月  mil ->> from = " + from + "   to == " + to);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("from",
							new StringBuilder(String.valueOf(from / 1000))
									.toString());
					map.put("to", new StringBuilder(String.valueOf(to / 1000))
							.toString());

					String str = "{\"from\":\"" + from / 1000 + "\"," + "\"to\""
							+ ":\"" + to / 1000 + "\"}";
					list.add(str);
				}

			}

			// Current-month entries come first, followed by next-month entries.
			return list;
		} else {
			return null;
		}

	}

	/**
	 * 调用修改service
	 * 
	 * @param diableDay
	 */
	public void updataCarInfo(final String diableDay) {
		RFRequestCallBack callBack = new RFRequestCallBack(
				CalendarCheckActivity.this,
				"https://api.carshare.example/index.php?r=car/modifyCarInfo");

		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// A loading dialog is shown while the post is in progress.
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// A true status shows a toast, returns diableDay in the result Intent and closes;
				// otherwise the server text under result/msg is shown.
				if (res.getBoolean("status")) {
					UHelper.showToast(CalendarCheckActivity.this,
							R.string.xiugai_succeed);
					Intent intent = new Intent();
					intent.putExtra("diableDay", diableDay);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					UHelper.showToast(CalendarCheckActivity.this,
							res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}

		});

		// Every car field is resent with the edited diableDay, taken from carinfo as it arrived in
		// the Intent.
		map.put("rentHour",
				new StringBuilder(String.valueOf(carinfo.getRentMoney()
						.getHour())).toString());
		map.put("PetroConsume",
				new StringBuilder(String.valueOf(carinfo.getGas()
						.getGasConsume())).toString());
		map.put("carDesc",
				new StringBuilder(String.valueOf(carinfo.getCarDesc()))
						.toString());

		map.put("diableDay",
				diableDay);

		map.put("address",
				new StringBuilder(String.valueOf(carinfo.getLocation()
						.getAddress())).toString());

		map.put("carId", carinfo.getCarId());

		map.put("rentDay",
				new StringBuilder(String.valueOf(carinfo.getRentMoney().getDay()))
						.toString());
		map.put("getCarType",
				new StringBuilder(String.valueOf(carinfo.getGetCarType()))
						.toString());

		map.put("lng", carinfo.getLocation().getPoint().getLng());
		map.put("lat", carinfo.getLocation().getPoint().getLat());

		// A negative gas type means no choice was made and is sent as an empty string.
		if (carinfo.getGas().getGasType() < 0) {
			map.put("PetroUseType", "");// 没有选择时提交空
		} else {
			map.put("PetroUseType", carinfo.getGas().getGasType());
		}

		// map2Map wraps all fields into one "data" entry before posting with the session token.
		manager.post(map2Map(map), callBack, SessionManager.getInstance()
				.getToken());

	}

	public HashMap<String, Object> map2Map(HashMap<String, Object> oldMap) {
		HashMap<String, Object> newMap = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(oldMap);
		// diableDay goes into the map as a string. It is put back as an array so the server
		// receives a real JSON array, while the other fields keep their escapes.
		try {
			Object days = oldMap.get("diableDay");
			if (days instanceof String) {
				jsonObject.put("diableDay", new JSONArray((String) days));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String s = jsonObject.toString();

		// The whole object is sent as one string under the key "data".
		newMap.put("data", new StringBuilder(String.valueOf(s)).toString());
		return newMap;
	}

	/**
	 * 日期格式转换
	 */
	public static String dateChageFormat(String time) {
		// Reformats "yyyy-MM-dd HH:mm:ss" text as "MM月dd日 HH:mm", so "…-03-05 14:30:00" gives
		// "03月05日 14:30"; empty or unparsable input returns null.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String string = null;
		if (!StringUtils.isEmpty(time)) {
			try {
				Date date = dateformat.parse(time);
				DateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
				string = format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return string;
	}

	/**
	 * 按类型把本月和下月的星期六(1)、星期日(2)或其他日期(3)加入不可租日期
	 */
	private void getWeekAndDay(final Calendar calendar, int type) {
		Log.i("TEST", calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
				+ "-----");
		// Walks every day of the passed calendar's month by setting DATE, so the passed calendar,
		// month in this class, is left on that month's last day.
		for (int i = 1; i <= calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			calendar.set(Calendar.DATE, i);
			int week = calendar.get(Calendar.WEEK_OF_MONTH);
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			// Remaps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7: Sunday
			// 1 becomes 7 and Monday 2 becomes 1, so 6 is Saturday and 7 is Sunday.
			if (day == 1) {
				day = 7;
				week--;
			} else
				day--;

			// type 1 adds Saturdays, 2 Sundays, 3 Monday to Friday; the contains check keeps each
			// day in the list once.
			if (type == 1) {
				if (day == 6) {
					if (!items.contains(i + "")) {
						items.add(i + "");
					}
				}
			} else if (type == 2) {
				if (day == 7) {
					if (!items.contains(i + "")) {
						items.add(i + "");
					}
				}
			} else if (type == 3) {
				if (day != 6 && day != 7) {
					if (!items.contains(i + "")) {
						items.add(i + "");
					}
				}
			}
		}

		// The next month starts from today's date with day 1 set first; a month of 11 + 1 rolls
		// over to January of the next year.
		Calendar next_calendar = Calendar.getInstance();
		next_calendar.set(Calendar.DATE, 1);
		next_calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);

		for (int i = 1; i <= next_calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			next_calendar.set(Calendar.DATE, i);
			int week = next_calendar.get(Calendar.WEEK_OF_MONTH);
			int day = next_calendar.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				day = 7;
				week--;
			} else
				day--;

			// Same group rules as above, applied to items_next.
			if (type == 1) {
				if (day == 6) {
					if (!items_next.contains(i + "")) {
						items_next.add(i + "");
					}
				}
			} else if (type == 2) {
				if (day == 7) {
					if (!items_next.contains(i + "")) {
						items_next.add(i + "");
					}
				}
			} else if (type == 3) {
				if (day != 6 && day != 7) {
					if (!items_next.contains(i + "")) {
						items_next.add(i + "");
					}
				}
			}
		}
	}

}
