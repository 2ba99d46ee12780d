/*
 * Lets the user pick a rental reason and hands the choice back to the calling activity as a
 * ReasonItem stored under EXTRA, with RESULT_OK, then finishes. build() makes seven items with ids
 * 1 to 7, each with a label and a drawable found by name. MyAdapter draws each item as an icon and
 * a label. Tapping a row returns that row's item. Tapping the "不限" header button returns a
 * separate item with id 0. getReason turns a stored id back into the same label text without
 * needing an activity.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReasonActivity extends UIParent {

	private TextView mTextView;
	private ListView mListView;// 列表
	/**
	 * Key under which the chosen ReasonItem is put in the result intent; callers read the extra
	 * with this same key.
	 */
	public static final String EXTRA = "extra_reason";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		initeView();
	}

	private void initeView() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("租车原因");
		mTextView = (TextView) findViewById(R.id.tv_quanxuan);
		mTextView.setText("不限");
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 0 marks the unrestricted choice. resId stays 0 because this item is never
				// drawn in the list.
				ReasonItem item = new ReasonItem();
				item.id = 0;
				item.val = "不限";
				Intent intent = new Intent();
				intent.putExtra(EXTRA, item);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.act_reason_listview);

		MyAdapter adapter = new MyAdapter(build(), ReasonActivity.this);

		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the list that build() made, so position 0 gives the item with
				// id 1.
				ReasonItem item = (ReasonItem) mListView.getAdapter().getItem(
						position);

				Intent intent = new Intent();

				intent.putExtra(EXTRA, item);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	public void backS(View view) {
		finish();
	}

	public List<ReasonItem> build() {
		List<ReasonItem> data = new ArrayList<ReasonItem>(7);
		for (int i = 1; i < 8; i++) {
			ReasonItem item = new ReasonItem();
			item.id = i;
			try {
				// Looks up drawables reason_1 to reason_7 by name in the app package. If the
				// lookup throws, the row falls back to reason_1.
				item.resId = this.getResources().getIdentifier("reason_" + i,
						"drawable", "cn.teldevio.chesudi");
			} catch (Exception e) {
				item.resId = R.drawable.reason_1;
			}
			switch (i) {
			case 1:
				item.val = "自驾游";
				break;
			case 2:
				item.val = "婚庆";
				break;
			case 3:
				item.val = "市内代步";
				break;
			case 4:
				item.val = "商务接送";
				break;
			case 5:
				item.val = "外地出差";
				break;
			case 6:
				item.val = "上下班";
				break;
			case 7:
				item.val = "节日回家";
				break;
			default:
				item.id = 0;
				item.val = "其他";
				break;
			}

			data.add(item);
		}

		return data;
	}

	/**
	 * Uses the same id-to-label table as build(), so an id returned from this screen maps back to
	 * its label. getReason(3) gives "市内代步". Id 0, which is the "不限" pick, and any id outside 1 to
	 * 7 give "其他" rather than "不限".
	 */
	public static String getReason(int id) {
		String val = "其他";
		switch (id) {
		case 1:
			val = "自驾游";
			break;
		case 2:
			val = "婚庆";
			break;
		case 3:
			val = "市内代步";
			break;
		case 4:
			val = "商务接送";
			break;
		case 5:
			val = "外地出差";
			break;
		case 6:
			val = "上下班";
			break;
		case 7:
			val = "节日回家";
			break;
		}

		return val;
	}

	private class MyAdapter extends BaseAdapter {
		private List<ReasonItem> list;
		private Context mContext;

		public MyAdapter(List<ReasonItem> list, Context mContext) {
			this.list = list;
			this.mContext = mContext;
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
			ViewHolder holder = null;
			// Inflates a row only when the ListView offers no recycled view. Otherwise it reuses
			// the child views cached in the tag and skips repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.reasom_item_layout, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.reason_item_img);
				holder.textView = (TextView) convertView
						.findViewById(R.id.reason_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ReasonItem item = list.get(position);
			// The icon and text are set on every bind, because a recycled row still shows the
			// previous row's content.
			holder.img.setImageDrawable(mContext.getResources().getDrawable(item.resId));
			holder.textView.setText(item.val);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView textView;
		}

	}

	/**
	 * Serializable so the item can travel as an Intent extra. id is the value callers can keep and
	 * later pass to getReason.
	 */
	public static class ReasonItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String val;
		public int resId;
	}
}
