/*
 * Shows a full-width drop-down list of filter choices below an anchor view and reports the tapped
 * choice together with its list type. setSortType must run before the popup is shown or tapped. It
 * picks which list build returns and installs a new adapter over that list, while build creates
 * each list only once and caches it. On a tap the popup closes, marks the tapped entry as the only
 * selected one in the shared list, and calls the listener with the current type and the item. Each
 * later setSortType builds a fresh adapter over the cached list, so the highlighted row on
 * reopening follows those selected flags.
 */
package cn.teldevio.chesudi.activity.quickrent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

import java.util.ArrayList;
import java.util.List;

public class SortPopupWindow extends PopupWindow{
	public static final int TYPE_SORT1 = 1;
	public static final int TYPE_SORT2 = 2;
	/**
	 * TYPE_SORT1 selects the area list in build; any other value selects the sort-order list.
	 */
	protected int mCurrentType ;
	private Context mContext;
	private ListView mListView;
	private OnPopItemClickListener mListener;
	private View mAnchor;
	public SortPopupWindow(Context ctx0){
		super(ctx0);
	}
	public SortPopupWindow(Context ctx, int sort_type, View anchor){
		this(ctx);
		this.mContext = ctx;
		this.mCurrentType = sort_type;
		this.mAnchor = anchor;
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = View.inflate(ctx, R.layout.condition_popup_layout, null);
		mListView = (ListView) view.findViewById(R.id.popwindow_list);
		this.setContentView(view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection is updated after dismiss and the adapter is not refreshed here; the
				// new flags appear the next time setSortType installs an adapter.
				SortPopupWindow.this.dismiss();
				setSelect(position);
				// mData is whichever list the last build call returned, so position indexes the
				// same list the ListView shows.
				if(mListener!=null)mListener.onItemClick(mCurrentType, mData.get(position));
			}
		});
	}

	public void setSortType(int type,boolean isCheling){
		this.mCurrentType = type;
		// isCheling matters only on the first build of the sort-order list; later calls reuse the
		// cached list and ignore it.
		mListView.setAdapter(new ListPopupwindowAdapter(mContext, build(isCheling)));
	}

	public void toggle(){
		if(isShowing()){
			dismiss();
		}else{
			show();
		}
	}
	public void show(){
		// mAnchor must already be set, either in the constructor or through setAnchor.
		showAsDropDown(mAnchor);
	}
	public void setAnchor(View view){
		mAnchor = view;
	}
	/**
	 * Leaves exactly one entry selected; an index outside the list clears every flag.
	 */
	private void setSelect(int selectedIndex){
		if(mData!=null){
			int j = mData.size();
			for(int i=0; i<j; i++){
				if(selectedIndex == i){
					mData.get(i).selected = true;
				}else{
					mData.get(i).selected = false;
				}
			}
		}
	}
	protected List<SortItem> mSort1Datas;
	protected List<SortItem> mSort2Datas;
	protected List<SortItem> mData;

	/**
	 * Lists are created lazily and reused, so selections persist across setSortType calls. For
	 * example, building type 2 with isCheling true yields four entries with ids 4, 2, 1 and 3, the
	 * first one preselected.
	 */
	protected List<SortItem> build(boolean isCheling){
		if(mCurrentType == TYPE_SORT1){
			if(mSort1Datas == null){
				mSort1Datas = new ArrayList<SortItem>();
				mSort1Datas.add(new SortItem(-1, "全城", true));
				mSort1Datas.add(new SortItem(1, "附近1km"));
				mSort1Datas.add(new SortItem(2, "附近2km"));
				mSort1Datas.add(new SortItem(4, "附近4km"));
				mSort1Datas.add(new SortItem(5, "附近5km"));
			}
			mData = mSort1Datas;
			return mData;
		}else{
			if(mSort2Datas == null){
				mSort2Datas = new ArrayList<SortItem>();
				mSort2Datas.add(new SortItem(4, "默认排序", true));
				mSort2Datas.add(new SortItem(2, "离我最近"));
				mSort2Datas.add(new SortItem(1, "价格最低"));
				if(isCheling){
					mSort2Datas.add(new SortItem(3, "车龄最新"));
				}
			}
			mData = mSort2Datas;
			return mData;
		}
	}
	/**
	 * One choice in a popup list: id identifies the choice, value is its label, and selected
	 * drives the highlight colour.
	 */
	public static class SortItem{
		public int id;
		public String value;
		public boolean selected = false;
		public SortItem(){}
		public SortItem(int id0, String value0, boolean selected0){
			this.id = id0;
			this.value = value0;
			selected = selected0;
		}
		public SortItem(int id0, String value0){
			this.id = id0;
			this.value = value0;
		}
	}
	private class ListPopupwindowAdapter extends BaseAdapter{
		private List<SortItem> mDatas;
		private Context mContext;
		public ListPopupwindowAdapter(Context ctx, List<SortItem> list){
			mContext = ctx;
			mDatas = list;
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the text and colour are set on every call and a reused row never
			// keeps another entry's state.
			if(convertView == null)convertView = View.inflate(mContext, R.layout.condition_popup_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.select_show);
			textView.setText(mDatas.get(position).value);
			// The selected entry is shown in blue_light and all the others in white.
			textView.setTextColor(mDatas.get(position).selected? 
					mContext.getResources().getColor(R.color.blue_light) : mContext.getResources().getColor(R.color.white));
			return convertView;
		}
	}
	public void setListener(OnPopItemClickListener listenr0){
		this.mListener = listenr0;
	}

	/**
	 * Receives the list type as mCurrentType was at tap time, together with the chosen item.
	 */
	public static interface OnPopItemClickListener{
		void onItemClick(int type, SortItem item);
	}

}
