/*
 * Horizontal list adapter for photos with the time each was taken. When a row has layout params,
 * every getView sets its width to a third of the usable HListView width, so three items fill one
 * screen. If no HListView is set, or it is not laid out yet, the screen width is used instead.
 * Rows use a ViewHolder kept in the view tag.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.ImageMsg;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

/**
 * 订单车况、油位、故障照片的横向列表：每项一张照片和拍照时间。
 * 每项宽度为所在 HListView 宽度的 1/3，一屏显示三张。
 */
public class ImgAdapter extends BaseAdapter {

	/** 一屏显示的照片数 */
	private static final int COUNT_PER_SCREEN = 3;

	private Context mContext;
	private ArrayList<ImageMsg> list;
	/**
	 * Only its width and padding are read.
	 */
	private HListView hlistView;

	public ImgAdapter(Context mContext) {
		this.mContext = mContext;
		list = new ArrayList<ImageMsg>();
	}

	/**
	 * null 当作空列表
	 */
	public void setList(ArrayList<ImageMsg> list) {
		this.list = list == null ? new ArrayList<ImageMsg>() : list;
	}

	/**
	 * 显示本 adapter 的 HListView，用它的宽度计算每项的宽度
	 */
	public void setHlistView(HListView hlistView) {
		this.hlistView = hlistView;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img, parent, false);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.item_img_photo);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_img_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ViewGroup.LayoutParams params = convertView.getLayoutParams();
		// The width is set on every call, not only on inflation, so recycled rows pick up the
		// current list width.
		if (params != null) {
			params.width = getItemWidth();
			convertView.setLayoutParams(params);
		}

		ImageMsg msg = list.get(position);
		// A null entry leaves the row's image and time as they were.
		if (msg != null) {
			BitmapHelper.getBaseBitmapUtils().display(holder.iv_photo, msg.getCarImg());
			// A null time is shown as empty text.
			holder.tv_time.setText(msg.getPhotoTime() == null ? "" : msg.getPhotoTime());
		}
		return convertView;
	}

	/**
	 * HListView 还没有宽度（未布局或未设置）时按屏幕宽度算
	 */
	private int getItemWidth() {
		int width = 0;
		if (hlistView != null) {
			width = hlistView.getWidth() - hlistView.getPaddingLeft() - hlistView.getPaddingRight();
		}
		// Example: a 1080 px list with 30 px padding on each side gives 1020 / 3 = 340 px. A list
		// with width 0 falls back to a 1080 px screen, which gives 360 px.
		if (width <= 0) {
			width = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		return width / COUNT_PER_SCREEN;
	}

	private class ViewHolder {
		ImageView iv_photo;
		TextView tv_time;
	}
}
