/*
 * Array adapter that draws each DateAdapterItem as a calendar cell: the text comes from show, and
 * an icon's visibility and drawable follow the item's flags. The flags are checked in a fixed
 * priority, so the first state that matches decides the look.
 */
package cn.teldevio.chesudi.activity.singlerent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter1 extends ArrayAdapter<DateAdapterItem> {

	static final int FIRST_DAY_OF_WEEK = 0;
	private Context mContext;

	private LayoutInflater inflater;
	public ArrayList<Integer> list_weekend;

	public DateAdapter1(Context context, int resource,
			List<DateAdapterItem> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		mContext = context;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The ViewHolder stored as the tag lets recycled cells skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.date_item, null);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.date_icon);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DateAdapterItem item = getItem(position);
		// Colour is reset to black on every bind so that a recycled view does not keep the grey
		// set for a past day.
		if (position % 7 == 0 || (position + 1) % 7 == 0) {
			viewHolder.tv.setTextColor(mContext.getResources().getColor(
					R.color.black));
		} else {
			viewHolder.tv.setTextColor(mContext.getResources().getColor(
					R.color.black));
		}
		// Priority runs spacer, past, all-day unavailable, half-day unavailable, selected, today,
		// then plain; a past day that is also flagged unavailable therefore shows only as past.
		if (item.isspace) {
			viewHolder.tv.setVisibility(View.GONE);
			viewHolder.iv.setVisibility(View.GONE);
		} else if (item.ispast) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.GONE);
			viewHolder.tv.setTextColor(mContext.getResources().getColor(
					R.color.gray_e5));
		} else if (item.alldaynotrent) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.VISIBLE);
			viewHolder.iv.setImageResource(R.drawable.not_rent_all);
		} else if (item.halfdaynotrent) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.VISIBLE);
			// The morning and afternoon half-day cases use the same half-day drawable.
			if (item.isMoonNotRent) {
				viewHolder.iv.setImageResource(R.drawable.not_rent_half);
			} else if (item.isAfterMoonNotRent) {
				viewHolder.iv.setImageResource(R.drawable.not_rent_half);
			}
		} else if (item.isselect) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.VISIBLE);
			viewHolder.iv.setImageResource(R.drawable.select_rent_icon);
		} else if (item.istoday) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.GONE);
		} else {
			viewHolder.tv.setVisibility(View.VISIBLE);
			viewHolder.iv.setVisibility(View.GONE);
		}

		viewHolder.tv.setText(item.show);

		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private ImageView iv;
	}
}
