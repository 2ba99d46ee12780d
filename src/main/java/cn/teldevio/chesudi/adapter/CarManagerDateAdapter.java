/*
 * Draws a strip of date cells for an owner's car schedule in a GridView. Three parallel lists
 * drive it: list_zhou holds each cell's weekday label and sets the count, list_time holds the
 * matching yyyy-MM-dd date, and list_shijianchuo holds the dates to mark with an icon. list_time
 * must be at least as long as list_zhou, or getView fails on the missing index.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.CarInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 车主--车辆管理页面gridview的适配器
 */
public class CarManagerDateAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<String> list_zhou;//存放周
	ArrayList<String> list_time;//存放 xxxx-xx-xx格式的数据
	CarInfo info;
	/**
	 * Dates to be marked; only the part after the last hyphen of each is compared.
	 */
	private ArrayList<String> list_shijianchuo;
	/**
	 * Shared parser for the yyyy-MM-dd strings in list_time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	public CarManagerDateAdapter(Context context) {
		this.mContext = context;
		list_zhou=new ArrayList<String>();
		list_time=new ArrayList<String>();
		list_shijianchuo=new ArrayList<String>();
	}
	
	public void setList(ArrayList<String> list) {
		if (list!=null) {
			this.list_zhou = list;
		}
	}
	public void setListShijianChuo(ArrayList<String> list_shijianchuo){
		if (list_shijianchuo!=null) {
			this.list_shijianchuo=list_shijianchuo;
		}
	}
	public void setListDate(ArrayList<String> list_date) {
		if (list_zhou!=null) {
			this.list_time = list_date;
		}
	}
	public void setCar(CarInfo info) {
		if (info!=null) {
			this.info=info;
		}
	}
	
	@Override
	public int getCount() {
		return list_zhou.size();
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.date_gridview_item, null);
			holder.tv_ri=(TextView) convertView.findViewById(R.id.tv_ri);
			holder.tv_shu=(TextView) convertView.findViewById(R.id.tv_shu);
			holder.iv_tu=(ImageView) convertView.findViewById(R.id.iv_tu);
			holder.riColors=holder.tv_ri.getTextColors();
			holder.shuColors=holder.tv_shu.getTextColors();
			holder.tuVisibility=holder.iv_tu.getVisibility();
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Each cell is first reset to the defaults captured when it was inflated, since recycled
		// views keep the icon and grey colours of earlier cells.
		holder.tv_ri.setVisibility(View.GONE);
		holder.iv_tu.setVisibility(holder.tuVisibility);
		holder.tv_ri.setTextColor(holder.riColors);
		holder.tv_shu.setTextColor(holder.shuColors);
		String time = list_time.get(position);
		time = time.substring(time.lastIndexOf("-")+1);//比如xxx-xx-xx  获取到xx
		holder.tv_shu.setText(time);
		
		Calendar c=Calendar.getInstance();
		try {
			// On either parse exception the trace is printed and c keeps the current time, which
			// then decides the weekend check below.
			c.setTime(format.parse(list_time.get(position)));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		// Each list_shijianchuo entry is compared with this cell. Only the day-of-month
		// text is compared, so equal days from different months match.
		for (int i = 0; i < list_shijianchuo.size(); i++) {
			String times = list_shijianchuo.get(i);
			times = times.substring(times.lastIndexOf("-")+1);
			if (time.equals(times)) {
				// Calendar.SUNDAY is 1 and SATURDAY is 7, so a matching date that falls on a
				// weekend does not get the icon.
				if (c.get(Calendar.DAY_OF_WEEK)!=1&&c.get(Calendar.DAY_OF_WEEK)!=7) {
					holder.iv_tu.setVisibility(View.VISIBLE);
				}
			}
		}
		// Cells labelled 日 or 六 are greyed in both text views.
		if ("日".equals(list_zhou.get(position))||"六".equals(list_zhou.get(position))) {
			holder.tv_ri.setTextColor(Color.parseColor("#acacac"));
			holder.tv_shu.setTextColor(Color.parseColor("#acacac"));
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_shu,tv_ri;
		ImageView iv_tu;
		ColorStateList riColors,shuColors;
		int tuVisibility;
	}

}
