/*
 * Presents a calendar for choosing a rental pick-up or return date. The grids cover the current
 * month and continue until sixty days from today, over up to three stacked month grids. onCreate
 * reads the request type and the DateTimeItem from the intent and fixes the day boundaries.
 * initData then fills one list of DateAdapterItem cells per month through initMonth (pick-up) or
 * initMonth2 (return), and initiew shows the first month with a bookable day. Vertical drags and
 * the arrow buttons switch grids through handleMonth. A tapped pick-up day goes on to
 * TimeSelectActivity and its result is forwarded back, while a tapped return day is written into
 * the DateTimeItem and returned at once.
 */
package cn.teldevio.chesudi.activity.speedrent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapter1;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;
import cn.teldevio.chesudi.activity.singlerent.NotRentTimeCalUtils;
import cn.teldevio.chesudi.adapter.WeekAdapter;
import cn.teldevio.project.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateSelectActivity extends UIParent implements View.OnClickListener {
	public Calendar month;
	public DateAdapter1 adapter;
	private DateAdapter1 adapter_next;
	private DateAdapter1 adapter_next2;
	public Handler handler;
	private TextView tv_year_month;
	private GridView gridview, gridview_next, gridview_next2, gd_week;
	private WeekAdapter weekAdapter;
	SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
	long oneday = 24 * 3600 - 1;
	long halfday = 12 * 3600;
	/**
	 * Start of today as computed through NotRentTimeCalUtils; every month grid is built from this
	 * value.
	 */
	private long currentmills;
	/**
	 * First day that may be chosen: today for pick-up, the pick-up day for return. Cells before it
	 * are marked past.
	 */
	private long targetCurrentmills;
	/**
	 * Kept apart from targetCurrentmills so initMonth can tell whether the target day really is
	 * today.
	 */
	private long todayMidnightMillis;
	/**
	 * Clock time when the screen opened, used by initMonth for the same-day limits.
	 */
	private int hour;
	private int minute;
	private int type;// 1 取车时间 2 还车时间
	/**
	 * Day of month of today. The days from tday through month end count against the sixty-day
	 * window.
	 */
	private int tday;
	private DateTimeItem dateItem;
	private MyGestureListener myGestureListener;
	/**
	 * Paging touch slop in pixels; a vertical drag must exceed it before the gesture listener
	 * changes month.
	 */
	private int mTouchSlop;
	
	/**
	 * Cells for each grid, leading blanks first. nextMonth2 stays empty when the window ends
	 * inside the next month.
	 */
	private List<DateAdapterItem> currntMonth;
	private List<DateAdapterItem> nextMonth;
	private List<DateAdapterItem> nextMonth2;

	/**
	 * Previously chosen pick-up day; initMonth marks the matching cell as selected.
	 */
	private long selectmills;
	/**
	 * Previously chosen return day; initMonth2 marks the matching cell as selected.
	 */
	private long chosenReturnMillis;
	
	public void backS(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select);
		ViewConfiguration cf = ViewConfiguration.get(this);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(cf);
		// A missing extra defaults to 1, so the pick-up calendar opens.
		type = getIntent().getIntExtra("type", 1);
		// The caller must supply dateitem, since both branches below read its fields.
		dateItem = (DateTimeItem) getIntent().getSerializableExtra("dateitem");
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

		if (type == 1) {
			((TextView) findViewById(R.id.tv_title)).setText("取车日期");
			// Hour and minute are zeroed so getSelfTimes works from the start of today rather than
			// the current time.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0);
			currentmills = getSelfTimes(cal);
			targetCurrentmills = currentmills;
			todayMidnightMillis = currentmills;
			cal.set(dateItem.year, dateItem.month - 1, dateItem.day, 0, 0);
			selectmills = getSelfTimes(cal);
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("还车日期");
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 0, 0);
			currentmills = getSelfTimes(cal);
			todayMidnightMillis = currentmills;
			// A return year above 1000 is taken as a return date already chosen; otherwise both
			// highlight values stay 0.
			if (dateItem.yearl > 1000) {
				cal.set(dateItem.year, dateItem.month - 1, dateItem.day, 0, 0);
				selectmills = getSelfTimes(cal);
				cal.set(dateItem.yearl, dateItem.monthl - 1, dateItem.dayl, 0,
						0);
				chosenReturnMillis = getSelfTimes(cal);
			} else {
				selectmills = 0;
				chosenReturnMillis = 0;
			}
			// For return dates the first allowed day is the pick-up day, so earlier days show as
			// past.
			cal.set(dateItem.year, dateItem.month - 1, dateItem.day, 0, 0);
			targetCurrentmills = getSelfTimes(cal);
		}

		initiew();

	}
	
	
	/**
	 * All day values pass through NotRentTimeCalUtils, so cell times and the target values compare
	 * on the same basis.
	 */
	private long getSelfTimes(Calendar cal) {
		return NotRentTimeCalUtils.getSelfTimes(cal);
	}

	private void initiew() {
		myGestureListener = new MyGestureListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		// adapter is still null here; initData below creates it and attaches it again.
		gridview.setAdapter(adapter);
		gridview.setOnTouchListener(myGestureListener);

		gd_week = (GridView) findViewById(R.id.gd_week);
		gridview_next = (GridView) findViewById(R.id.gridview_next);
		gridview_next2 = (GridView) findViewById(R.id.gridview_next2);

		gridview_next.setOnTouchListener(myGestureListener);
		gridview_next2.setOnTouchListener(myGestureListener);

		weekAdapter = new WeekAdapter(this);
		gd_week.setAdapter(weekAdapter);

		
		tv_year_month = (TextView) findViewById(R.id.tv_year_month);

		findViewById(R.id.last_month).setOnClickListener(this);
		findViewById(R.id.next_month).setOnClickListener(this);

		// initData writes to tv_year_month, so it must follow that lookup; the click listeners
		// read the adapters it creates.
		initData();
		// All three grids send taps to handlerItemClick, each reading the cell from its own
		// adapter.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DateAdapterItem posi = adapter.getItem(position);
				handlerItemClick(posi);

			}
		});

		gridview_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DateAdapterItem posi = adapter_next.getItem(position);
				handlerItemClick(posi);

			}
		});

		gridview_next2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				DateAdapterItem posi = adapter_next2.getItem(position);
				handlerItemClick(posi);

			}
		});
		// Show the first month that still has a rentable day
		boolean showpre = false;
		for (DateAdapterItem d : currntMonth) {
			// A cell counts as bookable only when it is not blank, not past and not closed all
			// day.
			if (d.alldaynotrent | d.ispast||d.isspace) {
			} else {
				showpre = true;
				break;
			}
		}
		if (!showpre) {
			for (DateAdapterItem d : nextMonth) {
				if (d.alldaynotrent | d.ispast||d.isspace) {
				} else {
					showpre = true;
					break;
				}
			}

			// When neither the current nor the next month has a bookable day, the third grid is
			// shown if it has cells; otherwise the layout's visibility stays.
			if (!showpre) {
				if (nextMonth2.size() > 0) {
					gridview.setVisibility(View.GONE);
					gridview_next.setVisibility(View.GONE);
					gridview_next2.setVisibility(View.VISIBLE);
					DateAdapterItem d = nextMonth2.get(0);
					tv_year_month.setText(d.year + "年" + d.month + "月");
				}
			} else {
				gridview.setVisibility(View.GONE);
				gridview_next.setVisibility(View.VISIBLE);
				gridview_next2.setVisibility(View.GONE);
				DateAdapterItem d = nextMonth.get(0);
				tv_year_month.setText(d.year + "年" + d.month + "月");
			}
		}
	}

	protected void handlerItemClick(DateAdapterItem posi) {
		// Blank padding cells ignore taps.
		if (posi.isspace) {
			return;
		}
		if (posi.alldaynotrent || posi.ispast) {
			Toast.makeText(DateSelectActivity.this, "车主当天不方便出租", 0)
					.show();
		} else {

			// Pick-up needs a time as well, so the day goes to TimeSelectActivity with the type as
			// request code, which onActivityResult switches on.
			if (type == 1 || type == 3) {
				Intent intent = new Intent(DateSelectActivity.this,
						TimeSelectActivity.class);
				intent.putExtra("item", posi);
				intent.putExtra("type", type);
				intent.putExtra("dateitem", dateItem);
				startActivityForResult(intent, type);
			} else if (type == 2) {
				// A return date needs no time: the day goes into yearl, monthl and dayl, and the
				// edited DateTimeItem is returned with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("type", type);
				dateItem.yearl = posi.year;
				dateItem.monthl = posi.month;
				dateItem.dayl = posi.day;

				intent.putExtra("dateitem", dateItem);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returned data is copied and passed up with the request type as result code, whatever
		// resultCode was; a null intent leaves this screen open.
		if (data != null) {
			Intent intent = new Intent(data);
			switch (requestCode) {
			case 1:
				setResult(type, intent);
				finish();
				break;
			case 3:
				setResult(type, intent);
				finish();
				break;
			}
		}

	}

	/**
	 * The current month is always filled in full. The rest of the sixty-day window, 60 minus the
	 * days from today through month end, goes to the next month and spills into the third when it
	 * is longer. Example: on the 20th of a 31-day month, 12 days remain and 48 are left; a 30-day
	 * next month is filled in full and the third gets 18 days. At most 31 days are used first, so
	 * the next month always gets cells.
	 */
	private void initData() {
		currntMonth = new ArrayList<DateAdapterItem>();
		nextMonth = new ArrayList<DateAdapterItem>();
		nextMonth2 = new ArrayList<DateAdapterItem>();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentmills);
		getSelfTimes(cal);
		int totalday = 0;
		int validday = 60;
		tday = cal.get(Calendar.DATE);
		int validday1, validday2;
		if (type == 1) {
			// Reset to today before each month, because initMonth moves the calendar to other
			// days.
			cal.setTimeInMillis(currentmills);
			getSelfTimes(cal);
			totalday = cal.getActualMaximum(Calendar.DATE);
			validday1 = validday - (totalday - tday + 1);

			initMonth(cal, currntMonth, totalday, targetCurrentmills,
					selectmills);
			DateAdapterItem d = currntMonth.get(currntMonth.size() - 1);
			tv_year_month.setText(d.year + "年" + d.month + "月");

			cal.setTimeInMillis(currentmills);
			getSelfTimes(cal);
			// add rolls the year over, so December leads to January.
			cal.add(Calendar.MONTH, 1);
			totalday = cal.getActualMaximum(Calendar.DATE);
			if (totalday < validday1) {

				initMonth(cal, nextMonth, totalday, targetCurrentmills,
						selectmills);
				validday2 = validday1 - totalday;
				cal.setTimeInMillis(currentmills);
				getSelfTimes(cal);
				cal.add(Calendar.MONTH, 2);
				initMonth(cal, nextMonth2, validday2, targetCurrentmills,
						selectmills);
			} else {
				// Here the window ends inside the next month, so only validday1 of its days get
				// cells.
				initMonth(cal, nextMonth, validday1, targetCurrentmills,
						selectmills);
			}

		} else {
			cal.setTimeInMillis(currentmills);
			getSelfTimes(cal);
			totalday = cal.getActualMaximum(Calendar.DATE);
			validday = validday - (totalday - tday + 1);

			// Same split as for pick-up, but built by initMonth2 and reusing validday for the
			// remainder.
			initMonth2(cal, currntMonth, totalday, targetCurrentmills,
					selectmills);
			DateAdapterItem d = currntMonth.get(currntMonth.size() - 1);
			tv_year_month.setText(d.year + "年" + d.month + "月");

			cal.setTimeInMillis(currentmills);
			getSelfTimes(cal);
			cal.add(Calendar.MONTH, 1);
			totalday = cal.getActualMaximum(Calendar.DATE);
			if (totalday < validday) {

				initMonth2(cal, nextMonth, totalday, targetCurrentmills,
						selectmills);
				validday = validday - totalday;
				cal.setTimeInMillis(currentmills);
				getSelfTimes(cal);
				cal.add(Calendar.MONTH, 2);
				initMonth2(cal, nextMonth2, validday, targetCurrentmills,
						selectmills);
			} else {
				initMonth2(cal, nextMonth, validday, targetCurrentmills,
						selectmills);
			}

		}

		// The click handlers read cells back from these adapters by position.
		adapter = new DateAdapter1(this, 0, currntMonth);
		gridview.setAdapter(adapter);
		adapter_next = new DateAdapter1(this, 0, nextMonth);
		gridview_next.setAdapter(adapter_next);

		// By the window arithmetic above nextMonth always has cells, so the third adapter is
		// created even when nextMonth2 is empty.
		if (nextMonth.size() > 0) {
			adapter_next2 = new DateAdapter1(this, 0, nextMonth2);
			gridview_next2.setAdapter(adapter_next2);
		}

	}

	/**
	 * 还车时间
	 * 
	 * @param cal
	 * @param currntMonth2
	 * @param totalday
	 */
	private void initMonth2(Calendar cal, List<DateAdapterItem> currntMonth2,
			int totalday, long targetCurrentmills,long selectmills) {
		long millstartf;
		long millstart;
		DateAdapterItem item;
		int t_year;
		int t_mon;
		int i;
		int dayOfweek;
		int spanspace;
		t_year = cal.get(Calendar.YEAR);
		t_mon = cal.get(Calendar.MONTH) + 1;
		// Moving to the first of the month gives its weekday, which sets how many blank cells come
		// first.
		cal.set(Calendar.DATE, 1);
		dayOfweek = cal.get(Calendar.DAY_OF_WEEK);// 美国时间
		// Calendar numbers Sunday as 1, so Sunday maps to 0; a month starting on Wednesday (4)
		// gets 3 blanks in a Sunday-first row.
		if (dayOfweek == 1) {
			dayOfweek = 0;
		} else {
			dayOfweek = dayOfweek - 1;
		}
		spanspace = dayOfweek;
		for (i = 0; i < spanspace; i++) {
			item = new DateAdapterItem();
			item.isspace = true;
			item.show = "";
			item.year = t_year;
			item.month = t_mon;
			currntMonth2.add(item);
		}
		i = spanspace;
		for (; i < spanspace + totalday; i++) {
			item = new DateAdapterItem();
			// Days run from 1 to totalday after the blanks, so a shortened totalday ends the grid
			// early.
			item.day = i - spanspace + 1;
			item.show = item.day + "";
			item.year = t_year;
			item.month = t_mon;
			cal.set(t_year, t_mon - 1, item.day, 0, 0);
			// Both sides of each comparison are divided by 1000, so only whole seconds count.
			millstartf = getSelfTimes(cal)/1000;
			item.timemills = millstartf;
			millstart = millstartf;
			if (millstart < targetCurrentmills/1000) {
				item.ispast = true;
				currntMonth2.add(item);
			} else {
				if (millstart == targetCurrentmills/1000) {
					item.istoday = true;
					// These same-day limits follow the pick-up time in dateItem, not the current
					// clock, and apply to the pick-up day cell.
					if (dateItem.hour >= 12) {// 取车时间大于12点 当天只能半日租
						item.halfdaynotrent = true;
						item.isMoonNotRent = true;
					}
					// Both parts must hold, so 23:45 through 23:59 closes the day while 23:30 does
					// not.
					if (dateItem.hour >= 23 && dateItem.minute >= 45) {// 取车时间不早于23:45
						item.alldaynotrent = true;
					}
				}
				// The highlight marks the return date already chosen. It is 0 when
				// none was set, so then no cell matches.
				if (millstart == chosenReturnMillis/1000) {
					item.isselect = true;
				}

				currntMonth2.add(item);
			}
		}
	}

	/**
	 * 取车时间
	 * 
	 * @param cal
	 * @param currntMonth2
	 * @param totalday
	 */
	private void initMonth(Calendar cal, List<DateAdapterItem> currntMonth2,
			int totalday, long targetCurrentmills,long selectmills) {
		// Same cell layout as initMonth2; only the same-day and selection rules differ.
		long millstartf;
		long millstart;
		DateAdapterItem item;
		int t_year;
		int t_mon;
		int i;
		int dayOfweek;
		int spanspace;
		t_year = cal.get(Calendar.YEAR);
		t_mon = cal.get(Calendar.MONTH) + 1;
		cal.set(Calendar.DATE, 1);
		dayOfweek = cal.get(Calendar.DAY_OF_WEEK);// 美国时间
		if (dayOfweek == 1) {
			dayOfweek = 0;
		} else {
			dayOfweek = dayOfweek - 1;
		}
		spanspace = dayOfweek;
		for (i = 0; i < spanspace; i++) {
			item = new DateAdapterItem();
			item.isspace = true;
			item.show = "";
			item.year = t_year;
			item.month = t_mon;
			currntMonth2.add(item);
		}
		i = spanspace;
		for (; i < spanspace + totalday; i++) {
			item = new DateAdapterItem();
			item.day = i - spanspace + 1;
			item.show = item.day + "";
			item.year = t_year;
			item.month = t_mon;
			cal.set(t_year, t_mon - 1, item.day, 0, 0);
			millstartf = getSelfTimes(cal)/1000;
			item.timemills = millstartf;
			millstart = millstartf;
			// Past days are still added so the grid keeps its week alignment.
			if (millstart < targetCurrentmills/1000) {
				item.ispast = true;
				currntMonth2.add(item);
			} else {
				if (millstart == targetCurrentmills/1000) {
					item.istoday = true;
					// The clock-based limits apply only when the
					// target day is really today.
					if (todayMidnightMillis == targetCurrentmills) {
						// Example: opened at 14:10, today offers only a half day; opened at 23:50,
						// today is closed entirely.
						if (hour >= 12) {// 取车时间大于12点 当天只能半日租
							item.halfdaynotrent = true;
							item.isMoonNotRent = true;
						}
						if (hour >= 23 && minute >= 45) {// 取车时间不早于23:45
							item.alldaynotrent = true;
						}
					}
				}
				// selectmills is the pick-up day from dateItem, so the earlier choice stays
				// highlighted.
				if (millstart == selectmills/1000) {
					item.isselect = true;
				}
				currntMonth2.add(item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The arrows go back or forward one month; img_left closes the screen.
		switch (v.getId()) {
		case R.id.last_month:
			handleMonth(true);
			break;
		case R.id.next_month:
			handleMonth(false);
			break;
		case R.id.img_left:
			finish();
			break;

		}
	}

	/**
	 * 处理上月及下月
	 * 
	 * @param isPre
	 */
	private void handleMonth(boolean isPre) {
		// Backward moves from the third grid to the second or from the second to the first; the
		// first grid has no earlier month, so nothing changes there.
		if (isPre) {
			// getVisibility() == 0 tests View.VISIBLE, whose value is 0.
			if (nextMonth2.size() > 0 && gridview_next2.getVisibility() == 0) {
				gridview_next.setVisibility(View.VISIBLE);
				gridview_next.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.out_to_up));
				gridview_next2.setVisibility(View.GONE);
				// The title is taken from the cells of the grid now shown so the two always match.
				DateAdapterItem d = nextMonth.get(nextMonth.size() - 1);
				tv_year_month.setText(d.year + "年" + d.month + "月");
			} else {
				if (gridview_next.getVisibility() == 0) {
					gridview_next.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					gridview.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.out_to_up));
					DateAdapterItem d = currntMonth.get(currntMonth.size() - 1);
					tv_year_month.setText(d.year + "年" + d.month + "月");
				}
			}

		} else {
			// Forward reaches the third grid only when it has cells; from the second grid with an
			// empty third, nothing changes.
			if (nextMonth2.size() > 0 && gridview_next.getVisibility() == 0) {
				gridview_next2.setVisibility(View.VISIBLE);
				gridview_next2.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.in_from_down));
				gridview_next.setVisibility(View.GONE);
				DateAdapterItem d = nextMonth2.get(nextMonth2.size() - 1);
				tv_year_month.setText(d.year + "年" + d.month + "月");
			} else {
				if (gridview.getVisibility() == 0) {
					gridview.setVisibility(View.GONE);
					gridview_next.setVisibility(View.VISIBLE);
					gridview_next.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.in_from_down));
					DateAdapterItem d = nextMonth.get(nextMonth.size() - 1);
					tv_year_month.setText(d.year + "年" + d.month + "月");
				}
			}

		}

	}

	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" text as month, day and time without the year. Returns null
	 * for empty text, or for text that does not parse after printing the stack trace.
	 */
	public static String dateChageFormat(String tartdate) {
		String s = null;
		if (!StringUtils.isEmpty(tartdate)) {
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = dateformat.parse(tartdate);
				DateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
				s = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the grids leave unhandled go to the shared detector. Its overrides defer to the
		// default listener, so paging itself happens in onTouch.
		return myGestureListener.getDetector().onTouchEvent(event);
	}
	
	/**
	 * Acts both as the grids' touch listener, turning vertical drags into month changes, and as
	 * the callback for its own GestureDetector.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {
		/**
		 * Coordinates of the current touch, set on ACTION_DOWN and cleared after ACTION_UP.
		 */
		float x1 = 0, x2 = 0;
		float y1 = 0, y2 = 0;

		private GestureDetector gDetector;

		public MyGestureListener(Context context) {
			this(context, null);
		}

		public MyGestureListener(Context context, GestureDetector gDetector) {
			// A null detector is replaced with one that reports back to this listener.
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);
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
			int action = event.getAction();
			boolean consume = false;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				y1 = event.getY();
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				y2 = event.getY();
				x2 = event.getX();
				float yMove = y2 - y1;
				float xMove = x2 - x1;
				float yAbsMove = Math.abs(yMove);
				float xAbsMove = Math.abs(xMove);
				// Mostly horizontal gestures return false before the detector sees them, letting
				// the grid process the event itself.
				if (xAbsMove > yAbsMove) {
					return false;
				}
				// A downward drag over 60 px goes back a month, and any other drag past the slop
				// goes forward, since yMove - 60 < 0 holds for every yMove below 60. Example: with
				// a slop of 16, a 40 px downward drag still moves forward.
				if (yAbsMove > mTouchSlop) {
					if ((yMove) > 60) {
						handleMonth(true);
					} else if ((yMove - 60) < 0) {
						handleMonth(false);
					}
				}
				y1 = 0;
				y2 = 0;
				x1 = 0;
				x2 = 0;
				break;
			default:
				break;
			}
			// Every event not returned early also reaches the detector, and its result decides
			// whether the grid consumes the event.
			consume = gDetector.onTouchEvent(event);
			return consume;

		}

		public GestureDetector getDetector() {
			return gDetector;
		}

	}
}
