/*
 * Lets the user mark days of the current month and the next month as not rentable. The two months
 * are shown as two month grids, and a vertical drag on either grid swaps which one is visible. The
 * day numbers for each month are kept in items and items_next. The Saturday, Sunday and weekday
 * toggles, the all-days switch and the car's stored disabled days fill these lists, and each
 * change is pushed into the matching CalendarAdapter. On the done button, the marked days become
 * per-day JSON from/to ranges in epoch seconds. With type 2 the array text is returned to the
 * caller; otherwise it is posted with the car's other fields and returned only after the server
 * reports success.
 */
package cn.teldevio.chesudi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 日历布局
 */
public class CalendarActivity extends UIParent implements View.OnClickListener {
	/** 日历布局GridView **/
	private GridView gridview;
	/** 日历适配器 */
	public CalendarAdapter adapter;

	public Handler handler;

	/**
	 * Entries are day numbers as strings without a leading zero, such as "5"; calBuKeZu pads them
	 * when it builds dates.
	 */
	public ArrayList<String> items; // 当前月不可租天数

	/** 当前日期 */
	public Calendar month;

	/** 处理手势平移动作的内部类 */
	private MyGestureListener myGestureListener;

	private GridView gd_week;

	private WeekAdapter weekAdapter;
	private LinearLayout llo_week;
	private ImageView img_week;
	private ImageView img_sun;
	/**
	 * These three flags record which toggles are on, so a deselect can rebuild both lists from the
	 * kinds still selected.
	 */
	private boolean isSunSelected = false;
	private ImageView img_sat;
	private boolean isSatSelected = false;
	private boolean isWeekSelected = false;
	private TextView tv_year_month;
	private ImageView img_left;
	private TextView tv_middle;
	private TextView tv_right;
	/** 2 传递结果  其他 提交到后台修改 **/
	private int type;
	private CarInfo carinfo;
	private LinearLayout llo_sat;
	private LinearLayout llo_sun;
	/**
	 * Year and zero-based month of month, set in onNewIntent; the header text and calBuKeZu build
	 * dates from them.
	 */
	private int yy;
	private int mm;
	private GridView gridview_next;
	private CalendarAdapter adapter_next;
	/**
	 * Day numbers marked in the month after month, shown by gridview_next.
	 */
	private ArrayList<String> items_next;
	private TextView tv_hline;
	private ImageView img_off;
	private ImageView img_on;
	/**
	 * True means every day of both months is marked and the three toggles are disabled; initData
	 * sets it false before the first draw whenever a CarInfo is present.
	 */
	private boolean switchIsOn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		// The default of 0 means an intent without this extra takes the submit-to-server path on
		// done.
		type = getIntent().getIntExtra("type", 0);
		carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		// Without a CarInfo extra the screen closes at once, because initData and updataCarInfo
		// read from it.
		if (carinfo == null) {
			finish();
		} else {
			month = Calendar.getInstance(); // 得到本日的数据
			initiew();
			// Called directly so yy, mm and the header are filled from month; it needs
			// tv_year_month, which initiew looks up.
			onNewIntent(getIntent());
		}
	}

	/**
	 * 初始化布局
	 */
	private void initiew() {
		// Created first because initNext attaches this same listener to the second grid.
		myGestureListener = new MyGestureListener(CalendarActivity.this);
		items = new ArrayList<String>();
		adapter = new CalendarAdapter(this, month);
		Calendar date = Calendar.getInstance();
		// setToday receives a 1-based month, so month index 0 is passed as 1.
		adapter.setToday(date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.MONTH) + 1);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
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

		tv_year_month = (TextView) findViewById(R.id.tv_year_month);
		img_left = (ImageView) findViewById(R.id.img_left);

		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_hline = (TextView) findViewById(R.id.tv_hline);

		img_off = (ImageView) findViewById(R.id.img_off);
		img_on = (ImageView) findViewById(R.id.img_on);

		img_left.setOnClickListener(this);
		llo_week.setOnClickListener(this);
		llo_sat.setOnClickListener(this);
		llo_sun.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		tv_middle.setText(getString(R.string.buxiang_chuzu));
		tv_right.setText(getString(R.string.wancheng));
		tv_right.setVisibility(View.VISIBLE);

		// initNext must run before initData, because disPlaySwitch and initData write into
		// items_next and adapter_next, which initNext creates.
		initNext();
		initData();
	}

	/**
	 * Flips the all-days switch; disPlaySwitch then rebuilds both lists and icons from the new
	 * state.
	 */
	public void SwwitchOnOrOff(View v) {
		if (switchIsOn) {
			switchIsOn = false;
		} else {
			switchIsOn = true;
		}

		disPlaySwitch();
	}

	public void disPlaySwitch() {
		// Off clears both lists and all three flags and re-enables the toggles so days can be
		// picked by kind. On disables the toggles, sets every flag and marks each day of both
		// months.
		if (!switchIsOn) {
			img_off.setVisibility(View.VISIBLE);
			tv_hline.setBackgroundColor(getResources().getColor(R.color.c_gray));
			img_on.setVisibility(View.GONE);

			llo_sat.setEnabled(true);
			llo_sun.setEnabled(true);
			llo_week.setEnabled(true);

			items.clear();
			items_next.clear();
			isSatSelected = false;
			isSunSelected = false;
			isWeekSelected = false;
			img_sun.setImageResource(R.drawable.ke_zu);
			img_sat.setImageResource(R.drawable.ke_zu);
			img_week.setImageResource(R.drawable.ke_zu);

			if (adapter != null) {
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
			if (adapter_next != null) {
				adapter_next.setItems(items_next);
				adapter_next.notifyDataSetChanged();
			}

		} else {
			img_off.setVisibility(View.GONE);
			tv_hline.setBackgroundColor(getResources().getColor(
					R.color.c_blue_light));
			img_on.setVisibility(View.VISIBLE);

			llo_sat.setEnabled(false);
			llo_sun.setEnabled(false);
			llo_week.setEnabled(false);

			isSatSelected = true;
			isSunSelected = true;
			isWeekSelected = true;
			items.clear();
			items_next.clear();
			// The three passes together cover Saturday, weekdays and Sunday; their order only
			// changes the order of entries, since contains checks keep each day once.
			getWeekAndDay(month, 1);
			getWeekAndDay(month, 3);
			getWeekAndDay(month, 2);
			img_sun.setImageResource(R.drawable.zhouri_small);
			img_sat.setImageResource(R.drawable.zhouri_small);
			img_week.setImageResource(R.drawable.zhouri_small);
			if (items != null) {
				if (adapter != null) {
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
				if (adapter_next != null) {
					adapter_next.setItems(items_next);
					adapter_next.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (carinfo != null) {
			// A missing or empty list just draws the switch off, with nothing marked.
			if (carinfo.getDiableDay() == null
					|| carinfo.getDiableDay().size() == 0) {
				switchIsOn = false;
				disPlaySwitch();
			} 
			else {
				// Drawing the switch off first clears the lists and flags, so only the stored
				// entries below end up marked.
				switchIsOn = false;
				disPlaySwitch();
				ArrayList<DiableDay> list = carinfo.getDiableDay();
				for (int i = 0; i < list.size(); i++) {
					String from = list.get(i).getFrom();
					// from holds epoch seconds as text; multiplying by 1000 gives the milliseconds
					// Date needs. Non-numeric text makes Long.parseLong throw
					// NumberFormatException.
					Date date = new Date(Long.parseLong(from) * 1000);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					int year = c.get(Calendar.YEAR);
					int mon = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The toggle flag and
					// icon are set for every entry, even one outside the two shown months.
					int w_day = c.get(Calendar.DAY_OF_WEEK);
					// 说明选中的是周六 / 周日 / 周几
					if (w_day == 7) {// 周六
						isSatSelected = true;
						img_sat.setImageResource(R.drawable.zhouri_small);
					} else if (w_day == 1) {// 周日
						isSunSelected = true;
						img_sun.setImageResource(R.drawable.zhouri_small);
					} else {// 周一二三四五中的一天 (2,3,4,5,6)
						isWeekSelected = true;
						img_week.setImageResource(R.drawable.zhouri_small);
					}

					// items
					Calendar calendar = Calendar.getInstance();
					// Placement compares with today, not with month. The same year and month go to
					// items, and the following month goes to items_next: today in month 6 with an
					// entry in month 7 lands in items_next. A month-1 entry in a later year also
					// goes there when today is in month 12; any other month is dropped.
					int t_year = calendar.get(Calendar.YEAR);
					int t_mon = calendar.get(Calendar.MONTH) + 1;
					if (t_year == year) {
						// 说明是同一年
						if (t_mon == mon) {
							// 说明是本月
							items.add(day + "");
						} else {
							if (mon == t_mon + 1) {
								// 下月
								items_next.add(day + "");
							}
						}
					} else {
						// 不是同一年
						if (year > t_year) {
							// 说明下一年
							if (t_mon == 12 && mon == 1) {
								// 下个月
								items_next.add(day + "");
							}
						} 
					}
				}
				// Both adapters get the rebuilt lists only after every entry is placed.
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				adapter_next.setItems(items_next);
				adapter_next.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化下个月
	 */
	private void initNext() {
		// Created here because initData and disPlaySwitch fill it later.
		items_next = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		// Day 1 is set before the month moves, so a day such as 31 cannot spill past a shorter
		// next month. Month index 11 plus 1 rolls into month 0 of the next year, because Calendar
		// is lenient by default.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
		adapter_next = new CalendarAdapter(this, c);
		gridview_next = (GridView) findViewById(R.id.gridview_next);
		gridview_next.setAdapter(adapter_next);
		// Both grids share one listener, so its mtype tracks which of them is showing.
		gridview_next.setOnTouchListener(myGestureListener);
	}

	/**
	 * 刷新日历
	 */
	public void refreshCalendar() {
		// Recomputes and redraws only the first grid; the next-month adapter is left as it is.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 日历滑动手势监听器
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			android.view.View.OnTouchListener {
		/** 0为显示本月 1为显示下月 */
		private int mtype = 0;
		/** 手势初时坐标 */
		float x1 = 0, y1 = 0;
		/** 手势结束坐标 */
		float x2 = 0, y2 = 0;
		/** 上下文 */
		private Context context;
		/** 手势处理器 */
		private GestureDetector gDetector;

		public MyGestureListener() {
				
		}

		public MyGestureListener(Context context) {
			this(context, null);
		}

		/**
		 * With a null detector, one is created and bound to this listener, so onFling and
		 * onSingleTapConfirmed receive its callbacks.
		 */
		public MyGestureListener(Context context,
				GestureDetector paramGestureDetector) {
			if (paramGestureDetector == null)
				paramGestureDetector = new GestureDetector(context, this);
			this.context = context;
			this.gDetector = paramGestureDetector;
		}

		public void setType(int mtype) {
			this.mtype = mtype;
		}

		@Override
		/****
		 * 滑屏
		 */
		public boolean onFling(MotionEvent start, MotionEvent end,
				float arg2, float paramFloat2) {
			// Defers to SimpleOnGestureListener, which reports the fling as not handled.
			return super.onFling(start, end, arg2, paramFloat2);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0) {
			return super.onSingleTapConfirmed(arg0);
		}

		@Override
		/** 接受了触摸的消息 */
		public boolean onTouch(View v, MotionEvent event) {
			// Only the down and up positions matter; the vertical distance between them decides
			// whether the grids swap.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				y2 = event.getY();
				// Screen y grows downward, so this branch is a downward drag of more than 20
				// pixels. It brings back the current month only while the next month is showing.
				if (y2-y1>20) {
					//上
					if (mtype==1) {						
						mtype=0;
						gridview.startAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.out_to_up));
						gridview.setVisibility(View.VISIBLE);
						gridview_next.setVisibility(View.GONE);
						// mm is zero-based, so mm=2 shows month 3.
						tv_middle.setText(yy+"年"+(mm+1)+"月");
						tv_year_month.setText(yy+"年"+(mm+1)+"月");
					}else {						
						// Returning true consumes the release without passing it to the
						// GestureDetector.
						return true;
					}
				}else if (y2-y1-20<0) {
					//下
					if (mtype==0) {
						// This branch takes any release whose downward travel is under 20 pixels,
						// which includes upward drags. It shows the next month only while the
						// current month is showing.
						mtype=1;
						gridview_next.startAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.in_from_down));
						gridview_next.setVisibility(View.VISIBLE);
						gridview.setVisibility(View.GONE);
						// mm=11 is month 12, so the next month is month 1 of yy+1; otherwise mm+2
						// is shown, so mm=4 shows month 6.
						if (mm==11) {
							tv_middle.setText((yy+1)+"年"+1+"月");
							tv_year_month.setText((yy+1)+"年"+1+"月");
						}else {
							tv_middle.setText(yy+"年"+(mm+2)+"月");
							tv_year_month.setText(yy+"年"+(mm+2)+"月");
						}
					}else {						
						return true;
					}
				}
				
				break;
			}
			// Down events, and releases that did not return early, also reach the GestureDetector.
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return gDetector;
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// onCreate calls this directly; the next-month header in the gesture listener and the
		// dates in calBuKeZu depend on these two values.
		yy = month.get(Calendar.YEAR);
		mm = month.get(Calendar.MONTH);
		tv_year_month.setText(yy+"年"+(mm+1)+"月");
	}

	/*****
	 * type : 1 -> 周六  2->周日  3->周一~周五
	 */
	private void getWeekAndDay(Calendar mCale,int type) {
		
		// The loop moves mCale itself to each day, so month is left on the last day of its month;
		// its year and month stay the same.
		for (int i = 1; i <= mCale.getActualMaximum(Calendar.DATE); i++) { 
			mCale.set(Calendar.DATE, i); //设置日期
			int week = mCale.get(Calendar.WEEK_OF_MONTH); //获得是那周
			int day = mCale.get(Calendar.DAY_OF_WEEK); //获得是周几
			// The weekday is remapped so Monday is 1 through Saturday 6 and Sunday 7; for example,
			// Calendar.MONDAY (2) becomes 1 and SUNDAY (1) becomes 7.
			if (day == Calendar.SUNDAY) {
				day = 7;
				--week;
			} else {
				--day;
			}

			if (type == 1) {
				//周六
				if (day == 6 && !items.contains(i+"") ) {
					items.add(i+"");
				}
			}else if (type == 2) {
				//周日
				if (day == 7 && !items.contains(i+"") ) {
					items.add(i+"");
				}
			}else if (type == 3) {
				//周一 到 周五
				if (day!=6&&day!=7&&!items.contains(i+"")) {
					items.add(i+"");
				}
			}
		}
		// This second pass uses a fresh Calendar on day 1, moved to the month after mCale, where
		// index 12 rolls into the next year. It fills items_next with the same rule.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		c.set(Calendar.MONTH, mCale.get(Calendar.MONTH) + 1);
		for (int i = 1; i <= c.getActualMaximum(Calendar.DATE); i++) { 
			c.set(Calendar.DATE, i); //设置日期
			int week = c.get(Calendar.WEEK_OF_MONTH); //获得是那周
			int day = c.get(Calendar.DAY_OF_WEEK); //获得是周几
			if (day == Calendar.SUNDAY) {
				day = 7;
				--week;
			} else {
				--day;
			}

			if (type == 1) {
				//周六
				if (day == 6 && !(items_next.contains(i+"")) ) {
					items_next.add(i+"");
				}
			}else if (type == 2) {
				//周日
				if (day == 7 && !(items_next.contains(i+"")) ) {
					items_next.add(i+"");
				}
			}else if (type == 3) {
				//周一 到 周五
				if (day!=6&&day!=7&&!(items_next.contains(i+"")) ) {
					items_next.add(i+"");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llo_sat:
			// The lists do not record which toggle added a day, so deselecting clears both lists
			// and rebuilds them from the toggles still on. For example, with Sunday and weekdays
			// still on, every day except the Saturdays comes back.
			if (isSatSelected) {
				img_sat.setImageResource(R.drawable.ke_zu);
				isSatSelected = false;
				items.clear();
				items_next.clear();
				if (isSunSelected) {
					getWeekAndDay(month, 2);
				}
				if (isWeekSelected) {
					getWeekAndDay(month,3);
				}
			}else {
				img_sat.setImageResource(R.drawable.zhouri_small);
				isSatSelected = true;
				// Selecting only adds Saturdays; days already listed are skipped by the contains
				// checks.
				getWeekAndDay(month,1);
			}
			// Both adapters are refreshed after every toggle, because each pass touches both
			// months.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();
			break;
		case R.id.llo_sun:
			// Same rebuild as for Saturday, with Sunday taken out.
			if (isSunSelected) {
				img_sun.setImageResource(R.drawable.ke_zu);
				isSunSelected = false;
				items.clear();
				items_next.clear();
				if (isSatSelected) {
					getWeekAndDay(month, 1);
				}
				if (isWeekSelected) {
					getWeekAndDay(month,3);
				}
			}else {
				img_sun.setImageResource(R.drawable.zhouri_small);
				isSunSelected = true;
				getWeekAndDay(month,2);

			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();
			break;
		case R.id.llo_week:
			// Same rebuild as for Saturday, with the weekdays taken out.
			if (isWeekSelected) {
				img_week.setImageResource(R.drawable.ke_zu);
				isWeekSelected = false;
				items.clear();
				items_next.clear();
				if (isSunSelected) {
					getWeekAndDay(month, 2);
				}
				if (isSatSelected) {
					getWeekAndDay(month,1);
				}
			}else {
				img_week.setImageResource(R.drawable.zhouri_small);
				isWeekSelected = true;
				getWeekAndDay(month, 3);
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			adapter_next.setItems(items_next);
			adapter_next.notifyDataSetChanged();
			break;
		case R.id.img_left:
			this.finish();
			break;
		case R.id.tv_right:
			ArrayList<String> l_map = this.calBuKeZu();
			// ArrayList.toString joins the JSON object strings as "[{...}, {...}]", which is valid
			// JSON array text; with nothing marked it is "[]".
			String str = l_map.toString();
			if (type == 2) {
				Intent intent = new Intent();
				intent.putExtra("diableDay", str);
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				updataCarInfo(str);
			}
			break;
		}
	}

	public  String setDes(ArrayList<JSONObject> list) {
		// Joins each object's JSON text with commas inside brackets, so two objects give
		// "[{..},{..}]"; null or empty input gives "[]".
		if (list == null || list.size() == 0) {
			return "[]";
		} else {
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
	}

	/**
	 * 返回不可租车的时间
	 */
	public ArrayList<String> calBuKeZu() {
		// Each marked day becomes one string {"from":"…","to":"…"} covering 00:00:00 to 23:59:59
		// of that day, in seconds. Current-month days use yy and mm; returns null only when items
		// is null.
		if (items != null) {
			ArrayList<String> list = new ArrayList<String>();
			int curMonth = mm + 1;
			if (curMonth>12) {
				curMonth = 1;
			}
			for (int j = 0; j < items.size(); j++) {
				String mMonth;
				// Month and day are zero-padded, so month 3 and day 5 give yy-03-05 00:00:00 and
				// yy-03-05 23:59:59.
				if (curMonth>9) {					
					mMonth = curMonth+"";
				}else {
					mMonth = "0"+curMonth;
				}
				String day;				
				if (Integer.valueOf(items.get(j))<10) {
					day = "0"+items.get(j);
				}else {					
					day = items.get(j);
				}
				String date_from = yy + "-" + mMonth + "-" + day + " "+"00:00:00";
				String date_to = yy + "-" + mMonth + "-" + day + " "+"23:59:59";
				LogUtils.i("from = " + date_from + "  to == " + date_to);
				long from = DateUtil.getStringToDate(date_from,
						"yyyy-MM-dd HH:mm:ss");
				long to = DateUtil.getStringToDate(date_to,
						"yyyy-MM-dd HH:mm:ss");
				HashMap<String, String> map = new HashMap<String, String>();
				// Integer division by 1000 turns the parsed milliseconds into whole seconds.
				map.put("from", (from / 1000) + "");
				map.put("to", (to / 1000) + "");
				String str  = "{\"from\":\"" + (from / 1000) + "\",\"to\":\""+ (to / 1000)+"\"}";
				list.add(str);
			}
			if (items_next!=null) {
				// The next month's year and month come from today, not from month. Day 1 is set
				// first, then the month moves on, so from month 12 it rolls to month 1 and the
				// year goes up by one.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, c.get(Calendar.MONTH)+1);
				int year = c.get(Calendar.YEAR);
				int mon = c.get(Calendar.MONTH)+1;
				for (int i = 0; i < items_next.size(); i++) {
					String mMonth;
					if (mon>9) {					
						mMonth = mon+"";
					}else {
						mMonth = "0"+mon;
					}
					String day;				
					if (Integer.valueOf(items_next.get(i))<10) {
						day = "0"+items_next.get(i);
					}else {					
						day = items_next.get(i);
					}
					String date_from = year + "-" + mMonth + "-" + day + " "+"00:00:00";
					String date_to = year + "-" + mMonth + "-" + day + " "+"23:59:59";
					LogUtils.i("from = " + date_from + "  to == " + date_to);
					long from = DateUtil.getStringToDate(date_from,
							"yyyy-MM-dd HH:mm:ss");
					long to = DateUtil.getStringToDate(date_to,
							"yyyy-MM-dd HH:mm:ss");
					
					LogUtils.i("下个月  mil ->> from = " + from + "   to == " + to);				
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("from", (from / 1000) + "");
					map.put("to", (to / 1000) + "");
					String str = "{\"from\":\"" + (from / 1000) + "\",\"to\":\""+ (to / 1000)+"\"}";
					list.add(str);
				}
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 更新车辆信息
	 */
	public void updataCarInfo(final String diableDay) {
		// Posts the car's current fields with diableDay, using the session token. Only a true
		// status shows the success toast, returns diableDay as the result and closes the screen.
		// Otherwise the server's result msg is shown and the screen stays open.
		RFRequestCallBack callBack = new RFRequestCallBack(CalendarActivity.this, "https://api.carshare.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Shows a loading dialog while the request runs.
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

					@Override
					public void onRequestSuccess(RFResponse res) {
						if (res.getBoolean("status")) {
							UHelper.showToast(CalendarActivity.this, R.string.xiugai_succeed);
							Intent intent = new Intent();
							intent.putExtra("diableDay", diableDay);
							CalendarActivity.this.setResult(RESULT_OK, intent);
							CalendarActivity.this.finish();
						} else {
							UHelper.showToast(CalendarActivity.this,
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
		map.put("rentHour", carinfo.getRentMoney().getHour() + "");
		map.put("PetroConsume", carinfo.getGas().getGasConsume() + "");
		map.put("carDesc", carinfo.getCarDesc()+"");
		map.put("diableDay", diableDay);
		map.put("address", carinfo.getLocation().getAddress()+"");
		map.put("carId", carinfo.getCarId());
		map.put("rentDay", carinfo.getRentMoney().getDay() + "");
		map.put("getCarType", carinfo.getGetCarType()+"");
		map.put("lng", carinfo.getLocation().getPoint().getLng());
		map.put("lat", carinfo.getLocation().getPoint().getLat());
		// A negative gas type is sent as an empty string instead of the number.
		if (carinfo.getGas().getGasType() < 0) {
			map.put("PetroUseType", "");
		} else {
			map.put("PetroUseType", carinfo.getGas().getGasType());
		}
		// map2Map packs all fields into one JSON string under the key data before posting.
		manager.post(map2Map(map), callBack, SessionManager.getInstance().getToken());
	}
	/**
	 * diableDay is parsed into a JSON array so it is sent as a raw array, for example
	 * "diableDay":[{"from":"1"}]. Other values keep their normal JSON escaping.
	 */
	public HashMap<String, Object> map2Map(HashMap<String, Object> oldMap) {
		HashMap<String, Object> newMap = new HashMap<String, Object>();
		// Working on a copy leaves the caller's map unchanged when diableDay is replaced.
		HashMap<String, Object> copy = new HashMap<String, Object>(oldMap);
		Object days = copy.get("diableDay");
		if (days instanceof String) {
			try {
				copy.put("diableDay", new JSONArray((String) days));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jsonObject = new JSONObject(copy);
		String s = jsonObject.toString();
		newMap.put("data", s + "");
		return newMap;
	}
	/**
	 * Reformats yyyy-MM-dd HH:mm:ss text as MM月dd日 HH:mm and returns null for empty input or text
	 * that fails to parse.
	 */
	public static String dateChageFormat(String da) {
		String str = null;
		if (!StringUtils.isEmpty(da)) {
			SimpleDateFormat format0 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = format0.parse(da);
				DateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
				str = format1.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Touches outside both grids go to the same detector. Only the detector's result is
		// returned; no month swap happens here.
		return this.myGestureListener.getDetector().onTouchEvent(paramMotionEvent);
	}
}
