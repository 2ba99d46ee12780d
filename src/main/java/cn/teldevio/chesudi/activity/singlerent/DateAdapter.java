/*
 * Month-grid adapter for a calendar: days holds zero placeholders for the blank leading cells,
 * followed by day numbers 1 to the month's length, and getView draws each one as a date cell whose
 * icon marks all-day unavailable days. Until setNotRenter runs, days is empty and the grid shows
 * nothing; that call fills the weekend list and rebuilds days from the month calendar passed to
 * the constructor. setToday supplies the day and the 1-based month used to grey out earlier days.
 */
package cn.teldevio.chesudi.activity.singlerent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("InflateParams")
public class DateAdapter extends BaseAdapter {

	private int t_today = 0;
	private int t_month = 0;
	private Calendar month;
	
	public ArrayList<Integer> list_weekend;
	public ArrayList<Integer> days;
	private ArrayList<String> allDayNotRent;

	static final int FIRST_DAY_OF_WEEK = 0;
	
	private Context mContext;

	public DateAdapter(Context c, Calendar monthCalendar) {
		month = monthCalendar;
		mContext = c;
		list_weekend = new ArrayList<Integer>();
		days = new ArrayList<Integer>();
	}

	public void setToday(int day, int month) {
		t_today = day;
		t_month = month;
	}

	public void setNotRenter(ArrayList<String> allDayNotRent,
			ArrayList<String> halfDayNotRent) {
		this.allDayNotRent = allDayNotRent;
		getWeekAndDay(month);
		refreshDays();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.calendar_item, null);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.date_icon);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A zero entry is a padding cell before day 1, so its text is hidden.
		if (days.get(position) == 0) {
			viewHolder.tv.setVisibility(View.GONE);
		} else {
			viewHolder.tv.setVisibility(View.VISIBLE);
			// Positions 0 and 6 of each seven-cell row are the first and last grid columns and are
			// drawn gray; positions 7 and 13, for example, also match.
			if (position % 7 == 0 || (position + 1) % 7 == 0) {
				viewHolder.tv.setTextColor(mContext.getResources().getColor(
						R.color.c_gray));

			}
		}
		viewHolder.tv.setText(days.get(position) + "" + "");
		// Unavailable days are matched by the bare day number as a string, so an entry "5" marks
		// the fifth.
		if (allDayNotRent != null
				&& allDayNotRent.contains(days.get(position) + "" + "")) {
			viewHolder.iv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv.setVisibility(View.INVISIBLE);
		}
		Calendar can = Calendar.getInstance();
		// Earlier days are greyed only when t_month equals the device's current month
		// (Calendar.MONTH + 1); only day numbers are compared, so padding zeros also count as
		// earlier.
		if (t_today != 0 && t_month != 0 && t_month == can.get(Calendar.MONTH) + 1
				&& days.get(position) < t_today) {
			viewHolder.tv.setTextColor(mContext.getResources().getColor(
					R.color.gray_e5));
			viewHolder.iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private ImageView iv;
	}

	public void refreshDays() {
		days.clear();

		// DateUtil's weekday value for day 1 becomes the number of leading zeros: a value of 3
		// gives three blanks before day 1, and 7 or more gives none.
		int fristDay = DateUtil.getWeekAndDay(month, 1);
		int endDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (fristDay < 7) {
			for (int i = 0; i < fristDay; i++) {
				days.add(0, 0);
			}
		}

		ArrayList<Integer> mlist = new ArrayList<Integer>();
		for (int i = 1; i <= endDay; i++) {
			mlist.add(i);
		}
		days.addAll(mlist);
	}

	private void getWeekAndDay(Calendar calendar) {
		int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= endDay; i++) {
			int day = DateUtil.getWeekAndDay(month, i); // 6,7

			if (day == 6 || day == 7) {
				list_weekend.add(i);
			}
		}
	}

	/**
	 * Scans mList in order for tar; a null or empty list yields false.
	 */
	public boolean isWeekend(int tar, ArrayList<Integer> mList) {
		boolean has = false;
		if (mList == null || mList.size() == 0) {
			return false;
		}
		for (int i = 0; i < mList.size(); i++) {

			if (mList.get(i) == tar) {
				return true;
			}
		}
		return has;
	}

}
