/*
 * Adapter for seven fixed weekday headers starting on Sunday. The position is both the array index
 * and the column, and columns 0 and 6 get the grey colour.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

/**
 * 日历上方的星期表头，从周日开始：日 一 二 三 四 五 六。
 * 与日历格子一致，第 0 列（周日）和第 6 列（周六）用灰色。
 */
public class WeekAdapter extends BaseAdapter {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Context mContext;

	public WeekAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return WEEK.length;
	}

	@Override
	public Object getItem(int position) {
		return WEEK[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_week;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_week, parent, false);
		}
		// No holder is kept, so the text view is looked up on every call.
		tv_week = (TextView) convertView.findViewById(R.id.item_week_day);
		tv_week.setText(WEEK[position]);
		// 周六日变灰色
		if (position == 0 || position == 6) {
			tv_week.setTextColor(mContext.getResources().getColor(R.color.c_gray));
		} else {
			// This branch is needed because a recycled view may still carry the grey colour from a
			// weekend column.
			tv_week.setTextColor(mContext.getResources().getColor(R.color.c_black));
		}
		return convertView;
	}
}
