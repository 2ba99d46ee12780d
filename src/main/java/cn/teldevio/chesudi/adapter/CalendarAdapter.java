/*
 * Builds the day cells of one month for a GridView. The constructor collects the month's weekend
 * days into list_weekend and fills days, where leading zeros are blank cells before the first of
 * the month and the rest are the day numbers 1 to the month's last day. getView greys grid columns
 * 0 and 6, shows an icon for any day whose number is in items, and, after setToday has been called
 * for the current month, greys the days before today. setToday and setItems do not refresh the
 * grid by themselves.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.project.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * GridView期日适配器
 */
public class CalendarAdapter extends BaseAdapter {

    static final int FIRST_DAY_OF_WEEK = 0;
    /**
     * Filled once in the constructor; refreshDays does not update it.
     */
    public ArrayList<Integer> list_weekend;//存放周六日的日期
    public ArrayList<Integer> days;
    private String TAG = "TEST";
    /**
     * today and t_month stay 0 until setToday is called, and a 0 in either turns off the past-day
     * greying in getView.
     */
    private int today = 0;
    private int t_month = 0;
    private Calendar month;
    private Context mContext;
    private ArrayList<String> items;

    public CalendarAdapter(Context c, Calendar monthCalendar) {
        month = monthCalendar;
        mContext = c;
        list_weekend = new ArrayList<Integer>();
        days = new ArrayList<Integer>();
        items = new ArrayList<String>();
        getWeekAndDay(month);
        refreshDays();
    }

    public void setToday(int day, int t_month) {
        this.today = day;
        this.t_month = t_month;
    }

    /**
     * A null list is ignored; entries are matched against each cell's day number written as a
     * string.
     */
    public void setItems(ArrayList<String> items) {
        if (items != null) {
            this.items = items;
        }

    }

    public int getCount() {
        return days.size();
    }

    public Object getItem(int position) {
        return days.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {// if it's not recycled, initialize some
            // attributes
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.date_icon);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.date);
            viewHolder.defColor = viewHolder.tv.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (days.get(position) == 0) {//月初前的空白占位，隐藏日期
             viewHolder.tv.setVisibility(View.GONE);
        } else {
            viewHolder.tv.setVisibility(View.VISIBLE);
            // The saved default colour is restored first because a recycled cell may still be grey
            // from another position.
            viewHolder.tv.setTextColor(viewHolder.defColor);

            if (position % 7 == 0 || (position + 1) % 7 == 0) {//周六日变灰色日期
              viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.c_gray));
            }
        }

        // Zero placeholders also get the text 0, but their text view stays hidden.
        viewHolder.tv.setText("" + String.valueOf(days.get(position)));
        if (items!=null&&items.contains("" + String.valueOf(days.get(position)))) {
            viewHolder.iv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv.setVisibility(View.INVISIBLE);
        }

        // t_month is 1-based, so it is compared with the system clock's Calendar.MONTH + 1; zero
        // placeholders also pass the day check, but their text is already hidden.
        Calendar can = Calendar.getInstance();
        //判断如果是当前月，就将当前日期之前的所有日期变灰并隐藏图标
        if (today != 0 && t_month != 0 && t_month == can.get(Calendar.MONTH) + 1) {
            if (days.get(position) < today) {
            	viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.gray_e5));
                viewHolder.iv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 刷新月份，根据需要刷新
     */
    public void refreshDays() {
        // clear ,and calculate calendar amount
        days.clear();
        // The weekday code of the 1st sets the number of leading blanks: 7 adds none, and any
        // smaller value adds that many zeros, e.g. 3 followed by a 30-day month gives 33 cells.
        int fristDay = DateUtil.getWeekAndDay(month, 1);
        int endDay = month.getActualMaximum(Calendar.DATE);

        if (fristDay < 7) {
            for (int i = 0; i < fristDay; i++) {
                days.add(0, 0);
            }
        }
        ArrayList<Integer> mlist = new ArrayList<Integer>();
        for (int i = 1; i <= endDay; i++) {
            mlist.add(i);
        }
        days.addAll(mlist);
    }

    private class ViewHolder {
        private TextView tv;
        private ImageView iv;
        private ColorStateList defColor;
    }

    //获取周几是周六日
    private void getWeekAndDay(Calendar calendar) {
        // A day counts as weekend when DateUtil returns 6 or 7 for it; the lookup uses the month
        // field, which the constructor also passes in as calendar.
        for (int i = 1; i <= calendar.getActualMaximum(Calendar.DATE); i++) {
            int day = DateUtil.getWeekAndDay(month, i);
            if (day == 6 || day == 7) {
            	list_weekend.add(i);
            }
        }
    }

    //判断日期是否在周六日的集合之中
    public boolean isWeekend(int tar, ArrayList<Integer> mList) {
        // A null or empty list gives false; otherwise the list is scanned in order, with each
        // Integer entry unboxed to compare with tar.
        if (mList == null || mList.size() == 0) {
            return false;
        }
        boolean has = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) == tar) {
                has = true;
                return true;
            }
        }
        return has;
    }
}
