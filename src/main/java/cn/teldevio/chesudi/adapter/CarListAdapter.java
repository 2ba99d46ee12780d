/*
 * Lists recommended cars in a ListView with a photo, model name, address, distance and daily
 * price. The screen width is read once in the constructor and used to give every car photo a
 * height of two thirds of that width. setList stores the given list by reference, ignores null and
 * does not notify the view.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.TuiJianCars;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<TuiJianCars> list;
	/**
	 * Display width in pixels, taken from the default display at construction.
	 */
	int width;
	public CarListAdapter(Context context) {
		this.mContext = context;
		list=new ArrayList<TuiJianCars>();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		width = wm.getDefaultDisplay().getWidth(); 
	}

	public void setList(ArrayList<TuiJianCars> list) {
		if (list!=null) {
			this.list=list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.car_list_listview_item, null);
			holder.iv_carImg=(ImageView) convertView.findViewById(R.id.iv_carImg);
			holder.tv_carName=(TextView) convertView.findViewById(R.id.tv_carName);
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_juli=(TextView) convertView.findViewById(R.id.tv_juli);
			holder.tv_money_tian=(TextView) convertView.findViewById(R.id.tv_money_tian);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TuiJianCars tui = list.get(position);
		ViewGroup.LayoutParams params=holder.iv_carImg.getLayoutParams();
		// The height is width / 1.5, e.g. a width of 1080 px gives 720 px.
		int heig=(int) (width / 1.5);
		params.height=heig;
		holder.iv_carImg.setLayoutParams(params);
		// String concatenation turns a null image URL into the text null before it reaches the
		// loader.
		BitmapHelper.getBaseBitmapUtils().display(holder.iv_carImg,tui.getCarImage()+"");
		
		if (tui.getCarTypeName()!=null&&!"".equals(tui.getCarTypeName())&&!"null".equals(tui.getCarTypeName())) {
			holder.tv_carName.setText(tui.getCarTypeName()+"");
		}else{
			holder.tv_carName.setText("暂无数据");
		}
		// The distance is divided by 1000 and printed with two decimals, e.g. 1234 becomes 1.23km.
		holder.tv_juli.setText(String.format("%.2f",tui.getDistance()/1000.0)+"km");
		// The rent string is parsed and rounded to a whole number, e.g. 199.5 shows as 200; a null
		// or non-numeric value throws.
		holder.tv_money_tian.setText(String.format("%.0f",Double.parseDouble(tui.getRentMoney())));
		if (tui.getAddress()!=null&&!"".equals(tui.getAddress())&&!"null".equals(tui.getAddress())) {
			String address = tui.getAddress();
			if (address.length()>15) {//如果长度大于15个就只截取15个然后加省略号
				address=tui.getAddress().substring(0, 15)+"...";
			}
			holder.tv_address.setText(address+"");
		}else{
			holder.tv_address.setText("暂无数据");
		}
		return convertView;
	}
	class ViewHolder{
		ImageView iv_carImg;
		TextView tv_carName,		//汽车品牌名称
					tv_juli,				//距离
					tv_money_tian,		//每天的花费
					tv_address;		//地址
	}
}
