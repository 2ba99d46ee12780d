/*
 * Lets the user choose a pickup or return time of day for one date already picked, received as a
 * DateAdapterItem along with the DateTimeItem being filled. onCreate reads the mode, builds the
 * views, then initdata ties both SlidingBars to the date, selects a starting half-day and shows
 * any blocked range. The half-day icons switch both bars through changeMoon, and the confirm
 * button runs checkTime, which rejects past, blocked or too-early times, writes the choice into
 * dateItem and returns it as the result. A shared-preferences flag decides whether the guide
 * overlay is shown.
 */
package cn.teldevio.chesudi.activity.singlerent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.customview.SlidingBar;

import java.util.Calendar;

public class TimeSelectActivity extends UIParent implements View.OnClickListener {

	private SlidingBar hour;
	private SlidingBar minute;
	private ImageView moon;
	private ImageView after;
	/**
	 * Modes 1 and 5 fill the pickup fields (year to minute), any other mode fills the return
	 * fields (yearl to minutel); a missing extra defaults to 1.
	 */
	int type;
	private TextView mDateShow;
	/**
	 * True selects the 00:00-12:00 half, the one blocked by isMoonNotRent.
	 */
	private boolean isMoon = false;
	private TextView mWarnShow;
	private DateAdapterItem item;
	private View mguard;
	private DateTimeItem dateItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_time_select);
		// type must be read before initview, because initTitle picks the title from it.
		type = getIntent().getIntExtra("type", 1);
		initview();
		initdata();
	}

	private void initdata() {
		item = (DateAdapterItem) getIntent().getSerializableExtra("item");
		dateItem = (DateTimeItem) getIntent().getSerializableExtra("dateitem");

		// The bars are linked to each other in initview, so this must run after it; a missing item
		// extra throws NullPointerException at the next check.
		hour.setNotrent(dateItem, item, type);
		minute.setNotrent(dateItem, item, type);

		// A blocked half starts the other half selected; with no blocked half the morning is
		// selected. If halfdaynotrent is set without either flag, no half is set here.
		if (item.halfdaynotrent) {
				if (item.isMoonNotRent) {
					changeMoon(false);
				} else if (item.isAfterMoonNotRent) {
					changeMoon(true);
				}
		} else {
			changeMoon(true);
		}
		
		if(type == 1 || type == 5){
			mDateShow.setText(item.month + "月" + item.day + "日，几点取车？");
			
		}else{
			mDateShow.setText(item.month + "月" + item.day + "日，几点还车？");
		}
		
		
		
		// At most one range is appended because of the else-if; the trailing comma is then cut,
		// e.g. "00:00-12:00," becomes "00:00-12:00", and an empty result hides the warning.
		StringBuffer str = new StringBuffer();
		
		if (item.halfdaynotrent) {
			if (item.isMoonNotRent) {
				str.append("00:00-12:00,");
			} else if (item.isAfterMoonNotRent) {
				str.append("12:00-24:00,");
			}
		}
		
		String s =  str.toString();
		if(s.length() > 0){
			s = s.substring(0,s.length() - 1);
		}
		
		if(s.length() > 0){
			
			mWarnShow.setText(item.day+"日"+s+"时段不可出租");
			
			mWarnShow.setVisibility(View.VISIBLE);
		}else{
			
			mWarnShow.setVisibility(View.INVISIBLE);
			
		}
	}

	private void initview() {

		initTitle();
		mguard = findViewById(R.id.select_guard);
		findViewById(R.id.i_konow).setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("quick_rent", MODE_PRIVATE);
		boolean isgfi = sp.getBoolean("guard_gif", false);
		// The guide overlay stays visible until the "guard_gif" flag is stored, which the i_konow
		// button does.
		if (!isgfi) {
			mguard.setVisibility(View.VISIBLE);
		} else {
			mguard.setVisibility(View.GONE);
			sp.edit().putBoolean("guard_gif", true).commit();
		}
		
		mDateShow = (TextView) findViewById(R.id.date_show);
		mWarnShow = (TextView) findViewById(R.id.warn_toast);
		hour = (SlidingBar) findViewById(R.id.hour);
		minute = (SlidingBar) findViewById(R.id.minute);
		// Each bar keeps a reference to the other so their values can be read together.
		hour.setOther(minute);
		minute.setHour(hour);
		 moon = (ImageView) findViewById(R.id.moon);
		 after = (ImageView) findViewById(R.id.aftermoon);
		 moon.setOnClickListener(this);
		 after.setOnClickListener(this);
	}

	public void backS(View v){
		
		this.finish();
	}
	
	private void initTitle() {
		if(type == 1 || type == 5){
			((TextView)findViewById(R.id.tv_title)).setText("取车时间");
		}else{
			((TextView)findViewById(R.id.tv_title)).setText("还车时间");
		}
		TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
		mSort.setVisibility(View.VISIBLE);
		mSort.setOnClickListener(this);// 设置点击事件
		mSort.setText("确定");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.moon:
			changeMoon(true);

			break;
		case R.id.aftermoon:
			changeMoon(false);

			break;
		case R.id.i_konow:
			SharedPreferences sp = getSharedPreferences("quick_rent",MODE_PRIVATE);
			mguard.setVisibility(View.GONE);
			sp.edit().putBoolean("guard_gif", true).commit();
			break;

		case R.id.tv_quanxuan:

			checkTime();

			break;
		default:
			break;
		}
	}

	/**
	 * A request for a blocked half shows a toast and returns before any state changes; otherwise
	 * both bars and both icons are switched together.
	 */
	private void changeMoon(boolean ismoon) {
		if (item.halfdaynotrent) {
			
			if(item.isAfterMoonNotRent){
				if(!ismoon){
					Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			if(item.isMoonNotRent){
				if(ismoon){
					Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
		}

		isMoon = ismoon;
		minute.setMoon(ismoon);
		hour.setMoon(ismoon);
		if (isMoon) {
			moon.setImageResource(R.drawable.moon_select);
			after.setImageResource(R.drawable.aftermoon_not_select);
		} else {
			moon.setImageResource(R.drawable.moon_not_select);
			after.setImageResource(R.drawable.aftermoon_select);
		}
	}

	/**
	 * Example: today at 14:30 gives timeFen 870; choosing 14:30 also gives 870 and is rejected
	 * because equal counts as past.
	 */
	private void checkTime() {
		
		int h = hour.getActualTime();
		int m = minute.getActualTime();
		boolean isNotRent = false;
		
		//判断如果是当前日期  是不是已经过期了。 
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR); // 获取年份
		int month = calendar.get(Calendar.MONTH)+1; // 获取月份
		int day = calendar.get(Calendar.DAY_OF_MONTH); // 获取日
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = calendar.get(Calendar.MINUTE); // 分
		
		
		//获取当前时间。判断是否已经过期。
		if(item.year == year && item.month == month && item.day == day){
			
			
			//获取当前时间的分数
			int timeFen = hour * 60 + minute;
			int selectTine = h * 60 + m;
			//获取选择时间的分数
			if(selectTine <= timeFen){
				Toast.makeText(this, "选择时间已过期，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
		}
		
		if (item.halfdaynotrent) {
			// Hours 12 and up fall in the afternoon half, hours below 12 in the morning half.
			if (item.isAfterMoonNotRent && h >= 12) {
				isNotRent = true;

			} else if (item.isMoonNotRent && h < 12) {
				isNotRent = true;
			}
		}

		if (isNotRent) {
			Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
		} else {
			
			if(type == 1 || type == 5){
				dateItem.year = item.year;
				dateItem.month = item.month;
				dateItem.day = item.day;
				dateItem.hour = h;
				dateItem.minute = m;
				
				
			}else{
				
				// On the same date as the pickup the return must be strictly later, e.g. pickup
				// 10:00 (600) and return 10:00 (600) is rejected.
				if (item.year == dateItem.year && dateItem.month == item.month
						&& dateItem.day == item.day) {

					int startTime = dateItem.hour * 60 + dateItem.minute;
					int endTime = h * 60 + m;

					if (startTime >= endTime) {

						Toast.makeText(this, this.getString(R.string.xuan_tiem),
								Toast.LENGTH_SHORT).show();
						return;
					}

				}
				
				dateItem.yearl = item.year;
				dateItem.monthl = item.month;
				dateItem.dayl = item.day;
				dateItem.hourl = h;
				dateItem.minutel = m;
						
			}
			
			Intent intent = new Intent();
			intent.putExtra("dateitem", dateItem);
			// The mode is used as the result code so the caller can tell pickup from return
			// results.
			setResult(type, intent);
			
			TimeSelectActivity.this.finish();

		}
	}
}
