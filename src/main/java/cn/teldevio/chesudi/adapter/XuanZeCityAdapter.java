/*
 * Grid adapter of city names. setCitys stores the caller's own list and refreshes the grid. Any
 * later change the caller makes to that list shows up the next time the grid is refreshed.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.Citys;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页选择城市的表格，每格一个城市名。位置与 setCitys 给出的列表一一对应。
 */
public class XuanZeCityAdapter extends BaseAdapter {

	private Context mContext;
	private List<Citys> mCitys;

	public XuanZeCityAdapter(Context mContext) {
		this.mContext = mContext;
		mCitys = new ArrayList<Citys>();
	}

	/**
	 * null 当作空列表。列表按引用保存，不复制。
	 */
	public void setCitys(List<Citys> citys) {
		mCitys = citys == null ? new ArrayList<Citys>() : citys;
		// Redraws the grid right away, so callers need no separate refresh.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCitys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
		}
		TextView tv_city = (TextView) convertView.findViewById(R.id.item_city_name);
		// Entries must be non-null, since the city name is read without a check.
		tv_city.setText(mCitys.get(position).getCityName());
		return convertView;
	}
}
