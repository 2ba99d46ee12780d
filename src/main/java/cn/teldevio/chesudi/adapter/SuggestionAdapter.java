/*
 * Shows search suggestions, each with its key text and the city plus district, and highlights
 * where the typed keyword appears in the key. Callers fill the adapter with clear, add and setKey.
 * These only change fields, so the rows on screen change only at the next data-change notification
 * or rebind.
 */
package cn.teldevio.chesudi.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

	private final LayoutInflater mInflater = LayoutInflater
			.from(ClientApp.sContext);

	/**
	 * The highlight color is resolved once, from R.color.shen_lan, in the constructor.
	 */
	private final int KEY_COLOR;
	private String mKey;

	private List<SuggestionInfo> mList = new ArrayList<>();

	public SuggestionAdapter() {
		KEY_COLOR = ClientApp.sContext.getResources().getColor(
				R.color.shen_lan);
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

	public void clear() {
		mList.clear();
	}

	public void add(SuggestionInfo info) {
		mList.add(info);
	}

	public void setKey(String key) {
		mKey = key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_suggestion, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		SuggestionInfo info = mList.get(position);
		SpannableString ss = new SpannableString(info.key);
		// Only the first occurrence is colored. With key 北京站 and keyword 北京, start is 0 and end is
		// 2, so the first two characters are highlighted. If there is no match, the text stays
		// plain.
		int start = info.key.indexOf(mKey);
		if (start != -1) {
			int end = start + mKey.length();
			ss.setSpan(new ForegroundColorSpan(KEY_COLOR), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.key.setText(ss);
		// City and district are joined with no separator.
		holder.cityDistrict.setText(info.city + info.district);
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.item_suggestion_key)
		TextView key;
		@ViewInject(R.id.item_suggestion_city_district)
		TextView cityDistrict;

		ViewHolder(View root) {
			ViewUtils.inject(this, root);
		}

	}

}
