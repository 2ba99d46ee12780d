/*
 * Fills renter_order_item rows from a list of OrderDetail, keeping a ViewHolder in each row's tag
 * so recycled rows skip the view lookups. The owning fragment sets orderStatus and supplies data
 * through setList, then calls notifyDataSetChanged. Each row shows car type, plate number, a
 * start–end time range, order id and car image. The owner-cancel marker appears only when the list
 * is in progress (status 1) and the order's extInfo reports that the owner wants to cancel.
 */
package cn.teldevio.chesudi.activity.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;

public class RenterOrderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderDetail> list;

	public RenterOrderAdapter(Context context) {
		this.context = context;
		list = new ArrayList<OrderDetail>();
	}

	/**
	 * A null argument is ignored and the previous list is kept. A non-null list is stored by
	 * reference, so later changes the caller makes to it show after notifyDataSetChanged.
	 */
	public void setList(ArrayList<OrderDetail> list) {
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
		// The id equals the position, and the fragment's click handler relies on this to index its
		// own list.
		return position;
	}

	/**
	 * Copied from the fragment; only the value 1 lets the owner-cancel marker show.
	 */
	int orderStatus;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.renter_order_item, null);
			viewHolder.carImg = (ImageView) convertView.findViewById(R.id.img_carImg);
			viewHolder.carType = (TextView) convertView.findViewById(R.id.tv_carType);
			viewHolder.carNum = (TextView) convertView.findViewById(R.id.tv_chepai);
			viewHolder.carUseTime = (TextView) convertView.findViewById(R.id.tv_yongche_time);
			viewHolder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
			viewHolder.ownerCancel = (TextView) convertView.findViewById(R.id.onwer_cancel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Concatenating an empty string turns the value into a String for setText.
		viewHolder.carType.setText(list.get(position).getOrderCar().getCardType() + "");
		viewHolder.carNum.setText(list.get(position).getOrderCar().getCarPlateNo() + "");
		// Both times go through DateUtil.dateChageFormat and are joined by 至, giving a single
		// "start 至 end" line.
		viewHolder.carUseTime.setText(DateUtil.dateChageFormat(list.get(position).getStartTime()) + "至" + DateUtil.dateChageFormat(list.get(position).getEndTime()));
		if (orderStatus == 1) {
			if (list.get(position).extInfo.ownerWantToCancel()) {
				viewHolder.ownerCancel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ownerCancel.setVisibility(View.GONE);
			}
		} else {
			// Visibility is set on every path because a recycled row keeps whatever an earlier
			// bind left on it.
			viewHolder.ownerCancel.setVisibility(View.GONE);
		}

		viewHolder.orderNum.setText(list.get(position).getOrderId());
		// The placeholder is set first so a recycled row never keeps the previous car's picture,
		// whether the new image is loading or there is no image address at all.
		viewHolder.carImg.setImageResource(R.drawable.default_car);
		// 加载图片
		if (!TextUtils.isEmpty(list.get(position).getOrderCar().getCarImage())) {
			BitmapHelper.getBaseBitmapUtils().display(viewHolder.carImg, list.get(position).getOrderCar().getCarImage());
		}

		return convertView;
	}

	private class ViewHolder {
		TextView carType;
		TextView carNum;
		TextView carUseTime;
		TextView orderNum;
		ImageView carImg;
		TextView ownerCancel;//车主取消订单
	}

}
