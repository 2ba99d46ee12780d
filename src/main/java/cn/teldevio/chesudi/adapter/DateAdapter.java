/*
 * Fills a calendar grid for one car. list_zhou gives each cell's label and sets the cell count,
 * list_time gives each cell's date as yyyy-MM-dd, and setCar supplies the CarInfo whose DiableDay
 * entries mark unavailable days. getView shows the day of month, greys days before today, tints
 * positions 0 and 6, and uses isDiable to show the iv_tu marker on unavailable days that are not
 * past. list_time must be at least as long as list_zhou, because getCount counts one list and
 * getView indexes the other.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends BaseAdapter {

	private ArrayList<String> list_zhou;
	private ArrayList<String> list_time;
	private Context mContext;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private CarInfo info;

	/**
	 * Starts with empty lists, so getCount returns 0 until setList is called.
	 */
	public DateAdapter(Context mContext) {
		this.mContext = mContext;
		list_zhou = new ArrayList<String>();
		list_time = new ArrayList<String>();
		info = new CarInfo();
	}

	/**
	 * The list is kept by reference, not copied. A null argument keeps the previous list, and the
	 * grid redraws only after notifyDataSetChanged.
	 */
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.date_gridview_item, null);
			holder.tv_ri = (TextView) convertView.findViewById(R.id.tv_ri);
			holder.tv_shu = (TextView) convertView.findViewById(R.id.tv_shu);
			// The fresh cell's text colours are saved here so that a recycled cell can be returned
			// to them in the last colour branch below.
			holder.shu_colors = holder.tv_shu.getTextColors();
			holder.iv_tu = (ImageView) convertView.findViewById(R.id.iv_tu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_ri.setText(list_zhou.get(position));
		String time = list_time.get(position);
		Date date = DateUtil.getDateFromString("yyyy-MM-dd", time);
		// Only the part after the last '-' is shown, so a value ending in "-07" shows "07". The
		// date is parsed before this cut.
		time = time.substring(time.lastIndexOf("-") + 1);
		holder.tv_shu.setText(time);
		if (position == 0 || position == 6) {
			holder.tv_ri.setTextColor(Color.parseColor("#707070"));
			holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.c_gray));
		}
		if (date != null) {
			// Calendar.MONTH is zero-based for both today and the cell date, so the comparisons
			// below stay consistent.
			Calendar calendar = Calendar.getInstance();
			int tyear = calendar.get(Calendar.YEAR);
			int tmon = calendar.get(Calendar.MONTH);
			int today = calendar.get(Calendar.DAY_OF_MONTH);

			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int t_day = calendar.get(Calendar.DAY_OF_MONTH);

			// The marker shows only for unavailable days that are not in the past. Past is judged
			// by year, month and day.
			if (info != null && isDiable(t_day, month, year)) {
				holder.iv_tu.setVisibility(View.VISIBLE);
				if (tyear == year && tmon == month && today > t_day) {
					holder.iv_tu.setVisibility(View.GONE);
				} else if (tyear > year || (tyear == year && tmon > month)) {
					holder.iv_tu.setVisibility(View.GONE);
				}
			} else
				holder.iv_tu.setVisibility(View.GONE);

			// Past days get gray_e5; otherwise positions 0 and 6 get c_gray, and every other cell
			// gets the saved default, which undoes any colour a recycled view carried.
			if (tyear == year && tmon == month && today > t_day) {
				holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			} else if (tyear > year || (tyear == year && tmon > month)) {
				holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			} else if (position == 0 || position == 6) {
				holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.c_gray));
			} else {
				holder.tv_shu.setTextColor(holder.shu_colors);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_ri;
		private TextView tv_shu;
		private ImageView iv_tu;
		private ColorStateList shu_colors;
	}

	/**
	 * Compares the day of month, the month and the year of each DiableDay's from value. The value is read as
	 * Unix seconds and scaled to milliseconds, so "1700000000" becomes 1700000000000 ms. A
	 * non-numeric value is skipped.
	 */
	public boolean isDiable(int time, int month, int year) {
		boolean b = false;
		ArrayList<DiableDay> list_able = info.getDiableDay();
		if (info != null && list_able != null) {
			for (int i = 0; i < list_able.size(); i++) {
				String from = list_able.get(i).getFrom();
				try {
					// The day, month and year come from Calendar.getInstance, so they follow the
					// default time zone.
					Date date = new Date(Long.parseLong(from) * 1000);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int mon = calendar.get(Calendar.MONTH);
					LogUtils.i("mon == " + mon + "  month == " + month);
					// The first matching entry ends the search. With no entries, or none matching,
					// the result is false.
					if (day == time && month == mon && year == calendar.get(Calendar.YEAR)) {
						b = true;
						break;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return b;
	}
}
