/*
 * Binds a list of recommended cars to rows of a quick-rent search result list, and opens a car's
 * detail screen when a row's click area is tapped. getView inflates a row once, caches its child
 * views in a ViewHolder stored as the row's tag, and on reuse only rebinds the data. Each bound
 * click area carries its row position as a tag. The shared detailClick listener reads that tag
 * back to find the car in mData, which is the same list passed to the ArrayAdapter.
 */
package cn.teldevio.chesudi.activity.quickrent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.ui.CarDetailActivity;
import cn.teldevio.chesudi.utils.Utils;

import java.util.List;

public class CarSearchResultAdapter extends ArrayAdapter<TuiJianCars>{

	LayoutInflater inflater;
	/**
	 * This is the same list reference given to the superclass, so getItem(position) and
	 * mData.get(position) return the same car while the list is unchanged.
	 */
	private List<TuiJianCars> mData ;
	public CarSearchResultAdapter(Context context, int resource, List<TuiJianCars> objects) {
		super(context, resource, objects);
		this.mData = objects;
		inflater = LayoutInflater.from(context);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows already hold a ViewHolder tag, so only new rows pay for inflation and the
		// view lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.quick_rent_result_item, null);
			holder = new ViewHolder();
			holder.selectview = (ImageView) convertView.findViewById(R.id.img_indicator);
			holder.caricon = (ImageView) convertView.findViewById(R.id.car_icon);
			holder.cartype = (TextView) convertView.findViewById(R.id.car_type);
			holder.caraddress = (TextView) convertView.findViewById(R.id.address);
			holder.carrent = (TextView) convertView.findViewById(R.id.car_rent);
			holder.cardistance = (TextView) convertView.findViewById(R.id.car_distance);
			holder.carDang = (TextView) convertView.findViewById(R.id.qrent_item_dang);
			holder.carAge = (TextView) convertView.findViewById(R.id.qrent_item_age);
			holder.clickArea = convertView.findViewById(R.id.click_area);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		TuiJianCars tcar = getItem(position);
		// Both branches set the indicator because rows are reused; a recycled row would otherwise
		// keep the previous car's selection icon.
		if(tcar.isSelect){
			holder.selectview.setImageDrawable(getContext().getResources().getDrawable(R.drawable.shaixuan_listitem_img_select));
		}else{
			holder.selectview.setImageDrawable(getContext().getResources().getDrawable(R.drawable.shaixuan_listitem_img_unselect));
		}
		
		holder.cartype.setText(tcar.getCarTypeName());
		holder.caraddress.setText(Utils.cutString(tcar.getAddress()));
		holder.carrent.setText(tcar.getRentMoney());
		// The distance is divided by 1000 and printed with two decimals, so 1234 gives "1.23km".
		holder.cardistance.setText(String.format("%.2f", tcar.getDistance() / 1000D) + "km");
		BitmapHelper.getBaseBitmapUtils().display(holder.caricon, tcar.getCarImage()+"");
		// A changespeedType of 1 shows the automatic label; any other value shows the manual one.
		if(tcar.changespeedType == 1){
			holder.carDang.setText("自动挡");
		}
		else{
			holder.carDang.setText("手动档");
		}
		// An age of "0" is displayed as one year. The assignment writes "1" back into the car
		// object, so the item keeps that value afterwards.
		if ("0".equals(tcar.carAge)) {
			tcar.carAge = "1";
		}
		holder.carAge.setText(tcar.carAge+"年");
		// The position tag lets the single shared listener work out which car was tapped.
		holder.clickArea.setTag(position);
		holder.clickArea.setOnClickListener(detailClick);
		return convertView;
	}
	View.OnClickListener detailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int posi = (Integer) v.getTag();
			// Skips positions that are no longer in the list, for example after the list has
			// shrunk since the row was bound.
			if (posi < mData.size()) {
				TuiJianCars tcar = mData.get(posi);
				// The adapter's context must be an Activity, because it is cast before the intent
				// is built.
				Intent intent = new Intent((Activity)getContext(), CarDetailActivity.class);
				intent.putExtra("carid",	tcar.getCarId());
				intent.putExtra("carType", tcar.getCarTypeName());
				intent.putExtra("addressId", tcar.addressId);
				getContext().startActivity(intent);
			}
		}
	};
	
	/**
	 * Per-row cache of child views, attached with setTag so that findViewById runs only when a row
	 * is first inflated.
	 */
	class ViewHolder{
		ImageView selectview ;
		ImageView caricon ;
		TextView cartype ;
		TextView cardistance;
		TextView carAge;
		TextView carDang;
		TextView caraddress;
		TextView carrent;
		View clickArea;
	}

}
