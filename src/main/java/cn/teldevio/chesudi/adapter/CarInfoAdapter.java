/*
 * List adapter that shows one string per cell. A ViewHolder is kept in each row's tag, so recycled
 * rows skip the view lookup. setList swaps the backing list by reference and does not refresh the
 * view itself.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

import java.util.ArrayList;

/**
 * 车辆详情页的车辆配置表格（变速箱、排量、取车方式、车龄、里程、载客、导航、MP3），每格一行文字
 */
public class CarInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> list;

	public CarInfoAdapter(Context mContext) {
		this.mContext = mContext;
		list = new ArrayList<String>();
	}

	/**
	 * null 不处理，保留原来的列表
	 */
	public void setList(ArrayList<String> list) {
		if (list != null) {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			// Inflating against the parent without attaching it lets the row keep layout
			// parameters generated by that parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_car_info, parent, false);
			holder.tv_info = (TextView) convertView.findViewById(R.id.item_car_info_text);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was attached when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_info.setText(list.get(position));
		return convertView;
	}

	/**
	 * Caches the text view that is found once per inflated row.
	 */
	private class ViewHolder {
		TextView tv_info;
	}
}
