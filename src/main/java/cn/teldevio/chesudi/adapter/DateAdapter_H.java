/*
 * Fills a calendar grid of day numbers with no weekday labels. list_time holds one yyyy-MM-dd
 * string per cell, list_zhou only sets how many cells getCount reports, and setCar supplies the
 * CarInfo whose DiableDay entries mark unavailable days. getView resets each recycled cell's
 * colour, tints positions 0 and 6, greys days before today, and shows the iv_tu marker for
 * unavailable days that are not past. The public isDiable checks a day and month in any year by
 * passing a negative year to the private version.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.project.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter_H extends BaseAdapter {

	private ArrayList<String> list_zhou;
	private ArrayList<String> list_time;
	private Context mContext;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private CarInfo info;

	public DateAdapter_H(Context mContext) {
		this.mContext = mContext;
		list_zhou = new ArrayList<String>();
		list_time = new ArrayList<String>();
		info = new CarInfo();
	}

	public void setList(ArrayList<String> list) {
		if (list != null) {
			list_zhou = list;
		}
	}

	public void setListDate(ArrayList<String> list_date) {
		if (list_zhou != null) {
			list_time = list_date;
		}
	}

	public void setCar(CarInfo info) {
		if (info != null) {
			this.info = info;
		}
	}

	@Override
	public int getCount() {
		return list_zhou.size();
	}

	@Override
	public Object getItem(int position) {
		return list_time.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.date_gridview_item2, null);
			holder.tv_shu = (TextView) convertView.findViewById(R.id.tv_shu);
			holder.iv_tu = (ImageView) convertView.findViewById(R.id.iv_tu);
			// The default colours are captured once at inflation and reapplied at the start of
			// every bind.
			holder.defColor = holder.tv_shu.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resetting first matters because cells are recycled: without it, a cell that once sat at
		// position 0 or 6, or showed a past day, would keep its grey colour.
		holder.tv_shu.setTextColor(holder.defColor);
		// 为周末加颜色
		if (position == 0 || position == 6) {
			holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.c_gray));
		}

		String time = list_time.get(position);
		Date date = DateUtil.getDateFromString("yyyy-MM-dd", time);
		// Only the text after the last '-' is shown, so a value ending in "-07" shows "07".
		time = time.substring(time.lastIndexOf("-") + 1);
		holder.tv_shu.setText(time);
		if (date != null) {
			// Today's year, month and day are read before the calendar is moved to the cell's date.
			Calendar calendar = Calendar.getInstance();
			int t_year = calendar.get(Calendar.YEAR);
			int t_mon = calendar.get(Calendar.MONTH);
			int today = calendar.get(Calendar.DAY_OF_MONTH);

			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int t_day = calendar.get(Calendar.DAY_OF_MONTH);

			// The marker shows only for unavailable days not already past. Past is judged by month
			// and day, taking the year into account.
			if (info != null && isDiable(t_day, month, year)) {
				holder.iv_tu.setVisibility(View.VISIBLE);
				// Example: if today is day 10 of month 4, a cell for day 8 of month 4 has today >
				// t_day and loses its marker, while day 12 keeps it.
				if (t_year == year && t_mon == month && today > t_day) {
					holder.iv_tu.setVisibility(View.GONE);
				} else if (t_year > year || (t_year == year && t_mon > month)) {
					holder.iv_tu.setVisibility(View.GONE);
				}
			} else
				holder.iv_tu.setVisibility(View.GONE);

			// Past days override the weekend tint with gray_e5; other days keep the colour set
			// above.
			if (t_year == year && t_mon == month && today > t_day) {
				holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			} else if (t_year > year || (t_year == year && t_mon > month)) {
				holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_shu;
		private ImageView iv_tu;
		private ColorStateList defColor;
	}

	/**
	 * 判断给定的日、月是否在DiableDay内
	 */
	public boolean isDiable(int time, int month) {
		return isDiable(time, month, -1);
	}

	// A negative year matches entries of any year.
	private boolean isDiable(int time, int month, int year) {
		boolean b = false;
		ArrayList<DiableDay> list_able = info.getDiableDay();
		if (info != null && list_able != null) {
			for (int i = 0; i < list_able.size(); i++) {
				String from = list_able.get(i).getFrom();
				// A non-numeric from value throws NumberFormatException, which reaches the caller,
				// getView included.
				Date date = new Date(Long.parseLong(from) * 1000);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int mon = calendar.get(Calendar.MONTH);
				if (day == time && month == mon && (year < 0 || year == calendar.get(Calendar.YEAR))) {
					b = true;
					break;
				}
			}
		}
		return b;
	}
}
