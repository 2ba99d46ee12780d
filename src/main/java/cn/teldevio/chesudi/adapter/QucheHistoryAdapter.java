/*
 * List adapter for past pick-up locations, showing each one's name and address. build takes a
 * private copy of the given list and refreshes the view. Rows use a ViewHolder whose fields
 * xUtils' ViewUtils fills from the @ViewInject ids.
 */
package cn.teldevio.chesudi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.QucheWeizhi;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史取车（交车、盒子）地点列表：每项显示地点名称和地址
 */
public class QucheHistoryAdapter extends BaseAdapter {

	/**
	 * Created together with the adapter, so ClientApp.sContext must already be set when the
	 * adapter is constructed.
	 */
	private final LayoutInflater mInflater = LayoutInflater
			.from(ClientApp.sContext);

	private List<QucheWeizhi> mList = new ArrayList<>();

	/**
	 * 复制一份列表并刷新显示，之后调用方改动自己的列表不会影响这里
	 */
	public void build(List<QucheWeizhi> list) {
		mList = new ArrayList<>();
		// A null argument leaves the adapter empty.
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_quche_history, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Entries must be non-null, because the name is read without a check.
		QucheWeizhi weizhi = mList.get(position);
		holder.name.setText(weizhi.getName());
		holder.address.setText(weizhi.getAddress());
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.item_quche_history_name)
		TextView name;
		@ViewInject(R.id.item_quche_history_address)
		TextView address;

		ViewHolder(View root) {
			// Fills the annotated fields by looking up their ids under the inflated row.
			ViewUtils.inject(this, root);
		}

	}

}
