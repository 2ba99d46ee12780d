/*
 * List adapter that shows one bank name per row and inflates a row only when no recycled view is
 * passed in. setList swaps the backing list by reference and does not refresh the view.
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
 * 提现页选择开户行的列表，每项一个银行名称
 */
public class XuanYinHangAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> list;

	public XuanYinHangAdapter(Context mContext) {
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
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row keeps layout parameters
			// generated by that parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yinhang, parent, false);
		}
		// Looked up on each call, since no holder is cached.
		TextView tv_name = (TextView) convertView.findViewById(R.id.item_yinhang_name);
		tv_name.setText(list.get(position));
		return convertView;
	}
}
