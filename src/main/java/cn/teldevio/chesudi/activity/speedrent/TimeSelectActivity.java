/*
 * Lets the user pick a time within one day, split into a moon half and an after half, and returns
 * it inside a DateTimeItem. The intent supplies the day (item), the DateTimeItem being edited
 * (dateitem) and type; type 1 or 5 fills the pickup fields, and any other type fills the fields
 * ending in l. changeMoon sets the half on both linked SlidingBars. checkTime checks the choice
 * against the clock, the blocked half and, for a return, the stored pickup, then sends the result.
 */
package cn.teldevio.chesudi.activity.speedrent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;
import cn.teldevio.chesudi.customview.SlidingBar;

import java.util.Calendar;

/**
 * 
 * @描述：：快速租车时间选择
 */

public class TimeSelectActivity extends UIParent implements View.OnClickListener {
    
    private ImageView moon, after;
    
    private boolean isMoon;
    
    private TextView mWarnShow, mDateShow;
    
    private SlidingBar hour, minute;
    
    private View mguard;
    
    private DateTimeItem dateItem;
    
    private DateAdapterItem item;
    
    /**
     * Chooses between the pickup and return fields and is also sent back as the result code.
     */
    int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_time_select);
        // type must be set before initview, because initTitle reads it.
        type = getIntent().getIntExtra("type", 1);
        initview();
        initdata();
    }
    
    private void initdata() {
        item = (DateAdapterItem) getIntent().getSerializableExtra("item");
        dateItem = (DateTimeItem) getIntent().getSerializableExtra("dateitem");
        // item and dateitem must both be present, since item's fields are read straight after.
        hour.setNotrent(dateItem, item, type);
        minute.setNotrent(dateItem, item, type);
        // Preselects a rentable half: after when the moon half is blocked, otherwise moon. If
        // halfdaynotrent is set with neither flag, no half is selected.
        if (item.halfdaynotrent) {
            if (item.isMoonNotRent) {
                changeMoon(false);
            } else if (item.isAfterMoonNotRent) {
                changeMoon(true);
            }
        } else {
            changeMoon(true);
        }
        if (type == 1 || type == 5) {
            mDateShow.setText(new StringBuilder().append(item.month).append("月")
                    .append(item.day).append("日，几点取车？").toString());
        } else {
            mDateShow.setText(new StringBuilder().append(item.month).append("月")
                    .append(item.day).append("日，几点还车？").toString());
        }
        // The trailing comma is stripped, and any non-empty range shows the warning; otherwise the
        // warning keeps its space but stays hidden.
        StringBuffer buffer = new StringBuffer();
        if (item.halfdaynotrent) {
            if (item.isMoonNotRent) {
                buffer.append("00:00-12:00,");
            } else if (item.isAfterMoonNotRent) {
                buffer.append("12:00-24:00,");
            }
        }
        String text = buffer.toString();
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > 0) {
            mWarnShow.setText("红色标记为不可租时间");
            mWarnShow.setVisibility(View.VISIBLE);
        } else {
            mWarnShow.setVisibility(View.INVISIBLE);
        }
    }
    
    private void initview() {
        initTitle();
        mguard = findViewById(R.id.select_guard);
        findViewById(R.id.i_konow).setOnClickListener(this);
        SharedPreferences prefs = getSharedPreferences("quick_rent",
                Context.MODE_PRIVATE);
        // The guide overlay keeps showing until i_konow stores guard_gif=true in quick_rent.
        boolean guardShown = prefs.getBoolean("guard_gif", false);
        if (!guardShown) {
            mguard.setVisibility(View.VISIBLE);
        } else {
            mguard.setVisibility(View.GONE);
            prefs.edit().putBoolean("guard_gif", true).commit();
        }
        mDateShow = ((TextView) findViewById(R.id.date_show));
        mWarnShow = (TextView) findViewById(R.id.warn_toast);
        hour = (SlidingBar) findViewById(R.id.hour);
        minute = (SlidingBar) findViewById(R.id.minute);
        hour.setOther(minute);
        minute.setHour(hour);
        moon = (ImageView) findViewById(R.id.moon);
        after = (ImageView) findViewById(R.id.aftermoon);
        moon.setOnClickListener(this);
        after.setOnClickListener(this);
    }
    
    public void backS(View v) {
        finish();
    }
    
    private void initTitle() {
        if (type == 1 || type == 5) {
            ((TextView) findViewById(R.id.tv_title)).setText("取车时间");
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("还车时间");
        }
        TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
        mSort.setVisibility(View.VISIBLE);
        mSort.setOnClickListener(this);
        mSort.setText("确定");
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moon: {
                changeMoon(true);
                break;
            }
            case R.id.aftermoon:
                changeMoon(false);
                break;
            case R.id.i_konow:
                SharedPreferences prefs = getSharedPreferences("quick_rent",
                        Context.MODE_PRIVATE);
                mguard.setVisibility(View.GONE);
                prefs.edit().putBoolean("guard_gif", true).commit();
                break;
            case R.id.tv_quanxuan:
                checkTime();
                break;
            default:
                break;
        }
    }
    
    /**
     * A blocked half shows a toast and returns early, so the previous selection and images stay.
     * checkTime treats the moon half as hours below 12.
     */
    private void changeMoon(boolean isMoonSelected) {
        // 半天禁租时，禁租的半天不可选
        if (item.halfdaynotrent) {
            if ((item.isAfterMoonNotRent && !isMoonSelected)) {
                Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
                return;
            }
            if ((item.isMoonNotRent && isMoonSelected)) {
                Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        isMoon = isMoonSelected;
        minute.setMoon(isMoonSelected);
        hour.setMoon(isMoonSelected);
        if (isMoon) {
            moon.setImageResource(R.drawable.moon_select);
            after.setImageResource(R.drawable.aftermoon_not_select);
        } else {
            moon.setImageResource(R.drawable.moon_not_select);
            after.setImageResource(R.drawable.aftermoon_select);
        }
    }
    
    /**
     * For today's date the time must be strictly later than now in minutes of the day. At 14:30
     * (870), choosing 14:30 is refused and 14:31 passes; other days skip this check.
     */
    private void checkTime() {
        // 第一步：判断当前时间是否过期
        int selectedHour = hour.getActualTime();
        int selectedMinute = minute.getActualTime();
        boolean notrent = false;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);// 获取年份
        int month = cal.get(Calendar.MONTH) + 1;// 获取月份
        int day = cal.get(Calendar.DATE);// 获取日
        int calHour = cal.get(Calendar.HOUR_OF_DAY);// 小时
        int calMinute = cal.get(Calendar.MINUTE);// 分
        if (item.year == year && item.month == month && item.day == day) {
            int selectedMinutes = selectedHour * 60 + selectedMinute;
            int nowMinutes = calHour * 60 + calMinute;
            if (selectedMinutes <= nowMinutes) {
                Toast.makeText(this, "选择时间已过期，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 第二步：判断是否处于禁租时间
        if (item.halfdaynotrent) {
            // Repeats changeMoon's rule on the hour actually read from the bar.
            if ((item.isAfterMoonNotRent) && selectedHour >= 12) {
                notrent = true;
            } else if (item.isMoonNotRent && selectedHour < 12) {
                notrent = true;
            }
        }
        if (notrent) {
            Toast.makeText(this, "当前时间车主不方便出租", Toast.LENGTH_SHORT).show();
        } else {
            if (type == 1 || type == 5) {
                dateItem.year = item.year;
                dateItem.month = item.month;
                dateItem.day = item.day;
                dateItem.hour = selectedHour;
                dateItem.minute = selectedMinute;
            } else {
                // A return on the pickup's date must be strictly later: with pickup at 10:00
                // (600), a 10:00 return is refused and 10:01 passes. Returns on other dates are
                // not compared.
                if (item.year == dateItem.year
                        && dateItem.month == item.month
                        && item.day == dateItem.day) {
                    int dateItemMinutes = dateItem.hour * 60 + dateItem.minute;
                    int selectedMinutes = selectedHour * 60 + selectedMinute;
                    if (dateItemMinutes >= selectedMinutes) {
                        Toast.makeText(this, getString(R.string.xuan_tiem),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                dateItem.yearl = item.year;
                dateItem.monthl = item.month;
                dateItem.dayl = item.day;
                dateItem.hourl = selectedHour;
                dateItem.minutel = selectedMinute;
            }
            Intent data = new Intent();
            data.putExtra("dateitem", dateItem);
            // The caller gets type as the result code and the updated item under dateitem.
            setResult(type, data);
            finish();
        }
    }
}
