/*
 * Adapter that draws one cell per day and marks days found in a car's disabled-day entries.
 * Callers fill it through setList, setListDate and setCar, and null arguments keep the previous
 * values. getCount follows list_zhou, while getView and getItem read list_time, so list_time needs
 * at least as many entries as list_zhou. Each cell shows its day number, grays days that are
 * already past, and shows the icon for disabled days that are not past.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<String> list_zhou;
	private ArrayList<String> list_time;
	private CarInfo info;
	public DateAdapter(Context mContext){
		this.mContext =mContext;
		list_zhou=new ArrayList<String>();
		list_time=new ArrayList<String>();
		info=new CarInfo();
	}
	public void setList(ArrayList<String> list){
		if(list!=null){
			this.list_zhou=list;
		}
	}
	public void setListDate(ArrayList<String> list_date){
		if(list_date!=null){
			this.list_time=list_date;
		}
	}
	public void setCar(CarInfo info){
		if(info!=null){
			this.info=info;
		}
	}
	@Override
	public int getCount() {
		return list_zhou.size();
	}

	@Override
	public Object getItem(int position) {
		return list_time.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.data_info_car, null);
			holder.tv_shu=(TextView)convertView.findViewById(R.id.date);
			holder.iv_tu=(ImageView)convertView.findViewById(R.id.date_icon);
			holder.c_def=holder.tv_shu.getTextColors();
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
			
		}
		// Size and default color are reset on each bind, because recycled views still carry the
		// styling of their previous day.
		holder.tv_shu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		holder.tv_shu.setTextColor(holder.c_def);
		// Positions 0 and 6 get c_gray, which the past-day checks below can override with gray_e5.
		if(position==0||position==6){
			holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.c_gray));
		}
		String time=list_time.get(position);
		// Entries are expected as yyyy-MM-dd, and the label is the text after the last '-', for
		// example the day part "07". If parsing yields null, icon visibility is left as the
		// recycled view had it.
		Date date=DateUtil.getDateFromString("yyyy-MM-dd", time);
		time=time.substring(time.lastIndexOf("-")+1);
		holder.tv_shu.setText(time);
		 if(date!=null){
			 Calendar calendar=Calendar.getInstance();
			 int t_year=calendar.get(Calendar.YEAR);
			 int t_mon=calendar.get(Calendar.MONTH);
			 int today=calendar.get(Calendar.DAY_OF_MONTH);
			 calendar.setTime(date);
			 int year=calendar.get(Calendar.YEAR);
			 int month=calendar .get(Calendar.MONTH);
			 int t_day=calendar.get(Calendar.DAY_OF_MONTH);
			 // The icon is shown for a disabled day, then hidden again if that day is earlier in
			 // the current month or in an earlier month or year.
			 if(info!=null&&isDiable(t_day,month,year)){
				 holder.iv_tu.setVisibility(View.VISIBLE);
				 if(t_year==year&&t_mon==month&&today>t_day){
					 holder.iv_tu.setVisibility(View.INVISIBLE);
				 }else if(t_year>year||(t_year==year&&t_mon>month)){
					 holder.iv_tu.setVisibility(View.INVISIBLE);
				 }
			 }else{
				 holder.iv_tu.setVisibility(View.INVISIBLE);
			 }
			 if(t_year==year&&t_mon==month&&today>t_day){
				 holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			 }else if(t_year>year||(t_year==year&&t_mon>month)){
				 holder.tv_shu.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
			 }
		 }
		 
		return convertView;
	}
	 /**
	  * Compares day, month and year with each entry's from value, read as epoch seconds and
	  * converted through Calendar in the default time zone. Calendar months are 0-based on both
	  * sides, so they match. Entries with an empty from are skipped, and to is not read.
	  */
	 public boolean isDiable(int time,int month,int year) {
		  boolean b=false;
		  ArrayList<DiableDay> list_able=info.getDiableDay();
		  if(info!=null&&list_able!=null){
		  for(int i=0;i<list_able.size();i++){
		   String from=list_able.get(i).getFrom();
		   if(!TextUtils.isEmpty(from)) {
			   // "from" holds epoch seconds
			   Date date=new Date(Long.parseLong(from)*1000L);
			    Calendar calendar=Calendar.getInstance();
			    calendar.setTime(date);
			   int day= calendar.get(Calendar.DAY_OF_MONTH);
			   int mon= calendar.get(Calendar.MONTH);
			   if(day==time&&month==mon&&year==calendar.get(Calendar.YEAR)){
				   return true;
			   }
		    
		   }
		  }
		  }
		  return b;
		 }
	private class ViewHolder{
		private TextView tv_shu;
		private ImageView iv_tu;
		private ColorStateList c_def;
	}

}
