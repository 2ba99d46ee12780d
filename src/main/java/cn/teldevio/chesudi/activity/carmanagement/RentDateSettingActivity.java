/*
 * Shows a car's bookable window as up to three month grids covering 60 days from today, and lets
 * the owner mark whole days as not rentable before posting the result with the car's other
 * details. onCreate reads the CarInfo extra, fixes today's reference time in currentmills and
 * calls initiew. initiew wires the views and calls initData, which builds the three
 * DateAdapterItem lists through initMonth and seeds their marks from the car's saved disabled
 * days. Cell taps, weekday toggles and vertical swipes all edit or page through those same lists,
 * and submitNotRentDay reads them back when 确定 is pressed.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapter1;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.NotRentTimeCalUtils;
import cn.teldevio.chesudi.adapter.WeekAdapter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 不可租日期设置
 */
public class RentDateSettingActivity extends UIParent implements View.OnClickListener {

    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
    public Calendar month;

    /**
     * Adapters for the current, next and month-after-next grids; initData creates each one over
     * the list of the same position.
     */
    public DateAdapter1 adapter;
    private DateAdapter1 adapter_next;
    private DateAdapter1 adapter_next2;

    public Handler handler;

    /**
     * Day of month of today, used to count how many days of the current month fall inside the
     * 60-day window.
     */
    private int tday;

    private GridView gridview;
    private GridView gd_week;
    private GridView gridview_next;
    private GridView gridview_next2;

    private WeekAdapter weekAdapter;
    private TextView tv_year_month;
    private CarInfo carinfo;

    private ImageView mSunIV;
    private ImageView mWeekIV;
    private ImageView mSatIV;

    /**
     * Toggle states of the Sunday, Saturday and Monday–Friday buttons; each click flips one and
     * applies it to every list through handlerday.
     */
    private boolean isSunSelected = false;
    private boolean isSatSelected = false;
    private boolean isWeekSelected = false;
    /**
     * Paging touch slop for this device; a vertical swipe must move further than this before
     * MyGestureListener changes month.
     */
    private int mTouchSlop;
    private MyGestureListener myGestureListener;

    long oneday = 86399L;
    long halfday = 43200L;

    public void backS(View v) {
        this.finish();
    }

    /**
     * Cell lists behind the three grids. Each starts with blank padding cells, so index modulo 7
     * is the weekday column, with 0 being Sunday.
     */
    private List<DateAdapterItem> currntMonth;
    private List<DateAdapterItem> nextMonth;
    private List<DateAdapterItem> nextMonth2;

    /**
     * Today's reference time in milliseconds as returned by getSelfTimes; days that start before
     * it are marked past and cannot be toggled.
     */
    private long currentmills;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_date_not_rent_setting);
        // The screen cannot work without the car, so with no extra it closes at once and skips all
        // view setup.
        carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
        if (null == carinfo) {
            finish();
            return;
        }
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        Calendar cal = Calendar.getInstance();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.buxiang_chuzu));
        // Only hour and minute are zeroed here; the result then goes through getSelfTimes to form
        // the reference time.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0);//设置当前日期的凌晨12点
        currentmills = getSelfTimes(cal);
        initiew();
    }

    private long getSelfTimes(Calendar cal) {
        return NotRentTimeCalUtils.getSelfTimes(cal);
    }

    private void initiew() {
        ((TextView) findViewById(R.id.tv_title)).setText("不可租日期");
        TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
        mSort.setText("确定");
        mSort.setVisibility(View.VISIBLE);
        // The title-bar action button is relabelled 确定 and triggers submitNotRentDay through
        // onClick.
        mSort.setOnClickListener(this);
        myGestureListener = new MyGestureListener(this);

        gridview = (GridView) findViewById(R.id.gridview);
        // adapter is still null at this point; initData below creates the real adapter and sets it
        // on this grid.
        gridview.setAdapter(adapter);
        // One listener serves all three grids, so a vertical swipe on whichever month is visible
        // pages the calendar.
        gridview.setOnTouchListener(myGestureListener);
        gd_week = (GridView) findViewById(R.id.gd_week);
        gridview_next = (GridView) findViewById(R.id.gridview_next);
        gridview_next2 = (GridView) findViewById(R.id.gridview_next2);

        gridview_next.setOnTouchListener(myGestureListener);
        gridview_next2.setOnTouchListener(myGestureListener);

        weekAdapter = new WeekAdapter(this);
        gd_week.setAdapter(weekAdapter);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);

        findViewById(R.id.last_month).setOnClickListener(this);
        findViewById(R.id.next_month).setOnClickListener(this);

        // Must run after the grids and tv_year_month are found, because it sets adapters on them
        // and writes the header.
        initData();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Each grid reads from its own adapter, so the toggled item belongs to the list
                // actually shown.
                DateAdapterItem posi = adapter.getItem(arg2);
                handlerItemClick(posi, adapter);
            }
        });

        gridview_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                DateAdapterItem posi = adapter_next.getItem(arg2);
                handlerItemClick(posi, adapter_next);

            }
        });

        gridview_next2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                DateAdapterItem posi = adapter_next2.getItem(arg2);
                handlerItemClick(posi, adapter_next2);

            }
        });

        findViewById(R.id.llo_sun).setOnClickListener(this);
        mSunIV = (ImageView) findViewById(R.id.img_sun);

        findViewById(R.id.llo_week).setOnClickListener(this);
        mWeekIV = (ImageView) findViewById(R.id.img_week);

        findViewById(R.id.llo_sat).setOnClickListener(this);
        mSatIV = (ImageView) findViewById(R.id.img_sat);
    }


    /**
     * Blank padding cells and days before today ignore taps. Any other day flips its whole-day
     * not-rentable mark, and only the given adapter is refreshed, so only that grid redraws.
     */
    protected void handlerItemClick(DateAdapterItem posi, DateAdapter1 adapter) {
        if (posi.isspace) {
            return;
        }
        if (posi.ispast) {
            return;
        }
        posi.alldaynotrent = !posi.alldaynotrent;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a 60-day window starting today. Example: on the 20th of a 31-day month, 12 days
     * remain, so days_need becomes 48. A 30-day next month is shorter than that, so it is filled
     * completely and the month after gets the remaining 18 days.
     */
    private void initData() {
        currntMonth = new ArrayList<DateAdapterItem>();
        nextMonth = new ArrayList<DateAdapterItem>();
        nextMonth2 = new ArrayList<DateAdapterItem>();
        HashMap<String, DateAdapterItem> currAllnotrent = new HashMap<>();// 全天设置的不可租日期
        List<DiableDay> orderdaylist;// 已经被预定的时间段
        int totalday;
        // 初始化不可租日期 -------------从currentmills -------------------------------------------
        Calendar cal = Calendar.getInstance();

        // 初始化日历
        cal.setTimeInMillis(currentmills);
        getSelfTimes(cal);
        tday = cal.get(Calendar.DATE);
        // Fills currAllnotrent with yyyyMMdd keys for the car's saved disabled days; only the keys
        // are used later, and the values are null.
        initAllDayNotRent(carinfo.getDiableDay(), currAllnotrent, cal);
        orderdaylist = carinfo.orderDay;
        // cal is reset before each month because initMonth leaves it on the last day it built.
        cal.setTimeInMillis(currentmills);
        getSelfTimes(cal);
        // 本月总天数
        totalday = cal.getActualMaximum(Calendar.DATE);

        int days_need = 60;
        // Subtracts the days left in this month, today included.
        days_need = days_need - (totalday - tday + 1);
        // The current month is built in full, and days before today come out as past.
        initMonth(cal, currntMonth, currAllnotrent, orderdaylist, totalday, currentmills);
        DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
        // The last item is always a real day, never a padding cell, since padding only comes
        // before the 1st.
        tv_year_month.setText(item.year + "年" + item.month + "月");
        // 初始化下个月
        cal.setTimeInMillis(currentmills);
        getSelfTimes(cal);
        cal.add(Calendar.MONTH, 1);
        // 下月总天数
        totalday = cal.getActualMaximum(Calendar.DATE);
        // At most 31 days remain in this month, so days_need is at least 29 and the next month
        // always gets cells. When days_need does not exceed that month's length, only days_need
        // days are built and nextMonth2 stays empty.
        if (totalday < days_need) {
            initMonth(cal, nextMonth, currAllnotrent, orderdaylist, totalday, currentmills);
            days_need = days_need - totalday;
            cal.setTimeInMillis(currentmills);
            getSelfTimes(cal);
            // 下下月
            cal.add(Calendar.MONTH, 2);
            initMonth(cal, nextMonth2, currAllnotrent, orderdaylist, days_need, currentmills);
        } else {
            initMonth(cal, nextMonth, currAllnotrent, orderdaylist, days_need, currentmills);
        }

        // 顺便设置适配器 -----------------------------------------------
        adapter = new DateAdapter1(this, 0, currntMonth);
        gridview.setAdapter(adapter);

        adapter_next = new DateAdapter1(this, 0, nextMonth);
        gridview_next.setAdapter(adapter_next);

        // nextMonth is never empty, so adapter_next2 is always created, possibly over an empty
        // list; handlerday needs all three adapters to exist.
        if (nextMonth.size() > 0) {

            adapter_next2 = new DateAdapter1(this, 0, nextMonth2);
            gridview_next2.setAdapter(adapter_next2);

        }

    }

    /**
     * Appends one padding cell per weekday before the 1st, then totalday day cells from the 1st
     * on, so a partial month stops early. Each day stores its start in seconds. Days before
     * targetCurrentmills are flagged past and skip the lookup; the rest are marked not rentable
     * when their yyyyMMdd key is in currAllnotrent.
     */
    private void initMonth(Calendar cal, List<DateAdapterItem> currntMonth, HashMap<String, DateAdapterItem> currAllnotrent, List<DiableDay> orderdaylist, int totalday, long targetCurrentmills) {
        int t_year = cal.get(Calendar.YEAR);
        int t_mon = cal.get(Calendar.MONTH) + 1;
        cal.set(Calendar.DATE, 1);
        int dayOfweek = cal.get(Calendar.DAY_OF_WEEK);
        int spanspace;
        // Calendar numbers Sunday 1 to Saturday 7, so subtracting 1 gives the column. For example,
        // a month starting on Wednesday (4) gets 3 blank cells.
        if (dayOfweek == 1) { // 周日索引值为1
            dayOfweek = 0;
        } else {
            dayOfweek = dayOfweek - 1;
        }
        spanspace = dayOfweek;
        for (int i = 0; i < spanspace; i++) { // 1号前面的格子不显示----------
            DateAdapterItem item = new DateAdapterItem();
            item.isspace = true;
            item.show = "";
            item.year = t_year;
            item.month = t_mon;
            currntMonth.add(item);
        }
        for (int i = spanspace; i < spanspace + totalday; i++) { // 月份天数处理-------
            DateAdapterItem item = new DateAdapterItem();
            item.day = i - spanspace + 1;
            item.show = "" + item.day;
            item.year = t_year;
            item.month = t_mon;
            cal.set(t_year, t_mon - 1, item.day, 0, 0);// 设置当前日期的凌晨12点
            long millstartf = getSelfTimes(cal) / 1000;
            item.timemills = millstartf;
            long millstart = millstartf;
            // Both sides are compared as whole seconds.
            if (millstart < targetCurrentmills / 1000) {
                item.ispast = true;
                currntMonth.add(item);
                continue;
            }

            // Builds the same zero-padded yyyyMMdd key that initAllDayNotRent stores; month 3 and
            // day 7 give the suffix 0307.
            StringBuffer buffer = new StringBuffer();
            buffer.append("" + t_year);
            if (t_mon < 10) {
                buffer.append("0" + t_mon);
            } else {
                buffer.append("" + t_mon);
            }
            if (item.day < 10) {
                buffer.append("0" + item.day);
            } else {
                buffer.append("" + item.day);
            }
            // 在时间字典当中进行筛选
            if (currAllnotrent.containsKey(buffer.toString())) {
                item.alldaynotrent = true;
            } else {
                currntMonth.add(item);
                continue;
            }

            currntMonth.add(item);
        }

    }

    /**
     * Turns each saved disabled day's from value, a timestamp in seconds, into a yyyyMMdd key in
     * the given calendar's time zone. Empty or non-numeric values are skipped. The list is read
     * from carinfo directly rather than from the diableDay argument.
     */
    private void initAllDayNotRent(ArrayList<DiableDay> diableDay,
                                   HashMap<String, DateAdapterItem> currAllnotrent, Calendar calendarf) {

        ArrayList<DiableDay> list = carinfo.getDiableDay();
        for (int i = 0; i < list.size(); i++) {
            String from = list.get(i).getFrom();
            if (TextUtils.isEmpty(from)) {
                continue;
            }
            long fromDate = 0;
            try {
                fromDate = Long.parseLong(from);
            } catch (NumberFormatException e) {
                continue;
            }
            // from is in seconds, so it is scaled to milliseconds for Date.
            Date date = new Date(fromDate * 1000);
            calendarf.setTime(date);
            StringBuffer buffer = new StringBuffer();
            int year = calendarf.get(Calendar.YEAR);
            int mon = calendarf.get(Calendar.MONTH) + 1;
            int day = calendarf.get(Calendar.DATE);
            buffer.append("" + year);
            if (mon < 10) {
                buffer.append("0" + mon);
            } else {
                buffer.append("" + mon);
            }
            if (day < 10) {
                buffer.append("0" + day);
            } else {
                buffer.append("" + day);
            }
            currAllnotrent.put(buffer.toString(), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Each weekday button flips its flag, swaps its icon between ke_zu and zhouri_small, and
        // then applies the new state to all months.
        switch (v.getId()) {
            case R.id.llo_sun:
                if (isSunSelected) {
                    mSunIV.setImageResource(R.drawable.ke_zu);
                    isSunSelected = false;
                } else {
                    mSunIV.setImageResource(R.drawable.zhouri_small);
                    isSunSelected = true;
                }
                // Type codes: 3 is Sunday, 2 is Monday–Friday and 1 is Saturday, matching the
                // columns hadlerDay tests.
                handlerday(3, isSunSelected);
                break;
            case R.id.llo_week:
                if (isWeekSelected) {
                    mWeekIV.setImageResource(R.drawable.ke_zu);
                    isWeekSelected = false;
                } else {
                    mWeekIV.setImageResource(R.drawable.zhouri_small);
                    isWeekSelected = true;
                }
                handlerday(2, isWeekSelected);
                break;
            case R.id.llo_sat:
                if (isSatSelected) {
                    mSatIV.setImageResource(R.drawable.ke_zu);
                    isSatSelected = false;
                } else {
                    mSatIV.setImageResource(R.drawable.zhouri_small);
                    isSatSelected = true;
                }
                handlerday(1, isSatSelected);
                break;
            case R.id.last_month:
                handleMonth(true);
                break;
            case R.id.next_month:
                handleMonth(false);
                break;
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_quanxuan:
                submitNotRentDay();
                break;
            default:
                break;
        }
    }

    /**
     * 提交不可租日期到服务器
     */
    private void submitNotRentDay() {
        // calBuKeZu reduces each list, and the results are joined in month order. The string form
        // of the joined list is both sent to the server and handed back to the caller.
        List<String> temp1 = NotRentTimeCalUtils.calBuKeZu(currntMonth);
        List<String> temp2 = NotRentTimeCalUtils.calBuKeZu(nextMonth);
        List<String> temp3 = NotRentTimeCalUtils.calBuKeZu(nextMonth2);
        temp1.addAll(temp2);
        temp1.addAll(temp3);
        final String diableDay = temp1.toString();
        // A loading dialog is shown while the post runs.
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=car/modifyCarInfo");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On success, the new diableDay string goes back to the caller under the same key
                // and the screen closes. Otherwise the server's result/msg text is shown and the
                // screen stays open.
                if (res.getBoolean("status")) {
                    UHelper.showToast(RentDateSettingActivity.this, R.string.xiugai_succeed);
                    Intent intent = new Intent();
                    intent.putExtra("diableDay", diableDay);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UHelper.showToast(RentDateSettingActivity.this, res.getString("result", "msg"));
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        // The request updates the whole car record, so the other fields from carinfo are resent
        // alongside the new diableDay.
        map.put("rentHour", carinfo.getRentMoney().getHour() + "");
        map.put("PetroConsume", carinfo.getGas().getGasConsume() + "");
        map.put("carDesc", carinfo.getCarDesc() + "");
        map.put("diableDay", diableDay);
        map.put("address", carinfo.getLocation().getAddress() + "");
        map.put("carId", carinfo.getCarId());
        map.put("rentDay", carinfo.getRentMoney().getDay() + "");
        map.put("getCarType", carinfo.getGetCarType() + "");
        map.put("lng", carinfo.getLocation().getPoint().getLng());
        map.put("lat", carinfo.getLocation().getPoint().getLat());
        // A negative gas type is sent as an empty string.
        if (carinfo.getGas().getGasType() < 0) {
            map.put("PetroUseType", "");
        } else {
            map.put("PetroUseType", carinfo.getGas().getGasType());
        }
        manager.post(Utils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 按星期批量设置不可租日期
     *
     * @param type 1 周六, 2 周一至周五, 3 周日
     * @param isSelected
     */
    private void handlerday(int type, boolean isSelected) {
        // Applies to all three lists, including months not currently shown, and then refreshes
        // every grid.
        hadlerDay(type, isSelected, currntMonth);
        hadlerDay(type, isSelected, nextMonth);
        hadlerDay(type, isSelected, nextMonth2);
        adapter.notifyDataSetChanged();
        adapter_next.notifyDataSetChanged();
        adapter_next2.notifyDataSetChanged();
    }

    private void hadlerDay(int type, boolean isSelected,
                           List<DateAdapterItem> currntMonth2) {
        // Because padding puts the 1st in its weekday column, position % 7 is the column. Position
        // 13 has (13+1) % 7 == 0 and is a Saturday, position 14 is a Sunday, and remainders 1 to 5
        // are Monday–Friday.
        for (int position = 0; position < currntMonth2.size(); position++) {
            if ((position + 1) % 7 == 0 && type == 1) {
                currntMonth2.get(position).alldaynotrent = isSelected;
            } else if (position % 7 == 0 && type == 3) {
                currntMonth2.get(position).alldaynotrent = isSelected;
            } else if (!(position % 7 == 0 || (position + 1) % 7 == 0) && type == 2) {
                currntMonth2.get(position).alldaynotrent = isSelected;
            }
        }
    }

    /**
     * b true pages to the earlier month and false to the later one; which grid is visible is the
     * only record of the month shown. Going back steps from next2 to next, or from next to
     * current. Going forward steps from current to next, or from next to next2 when that month has
     * cells. At either end nothing changes.
     */
    private void handleMonth(boolean b) {
        if (b) {
            // 向前
            if (nextMonth2.size() > 0 && gridview_next2.getVisibility() == View.VISIBLE) {
                gridview_next.setVisibility(View.VISIBLE);
                gridview_next.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_up));
                gridview_next2.setVisibility(View.GONE);
                // The header shows the year and month of the displayed list's last cell.
                DateAdapterItem item = nextMonth.get(nextMonth.size() - 1);
                tv_year_month.setText(item.year + "年" + item.month + "月");
                return;
            }
            if (gridview_next.getVisibility() == View.VISIBLE) {
                gridview_next.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
                gridview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_up));
                DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
                tv_year_month.setText(item.year + "年" + item.month + "月");
            }
        } else {
            // 向后
            if (nextMonth2.size() > 0 && gridview_next.getVisibility() == View.VISIBLE) {
                gridview_next2.setVisibility(View.VISIBLE);
                gridview_next2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_down));
                gridview_next.setVisibility(View.GONE);
                DateAdapterItem item = nextMonth2.get(nextMonth2.size() - 1);
                tv_year_month.setText(item.year + "年" + item.month + "月");
            } else if (gridview.getVisibility() == View.VISIBLE) {
                gridview.setVisibility(View.GONE);
                gridview_next.setVisibility(View.VISIBLE);
                gridview_next.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_down));
                DateAdapterItem item = nextMonth.get(nextMonth.size() - 1);
                tv_year_month.setText(item.year + "年" + item.month + "月");
                return;
            }
        }
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss string into MM月dd日 HH:mm; returns null for empty input or
     * when parsing fails.
     */
    public static String dateChageFormat(String time) {
        String formatTime = null;
        if (!StringUtils.isEmpty(time)) {
            SimpleDateFormat dateformat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateformat.parse(time);
                DateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                formatTime = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formatTime;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the activity itself go to the same detector the grids use.
        return myGestureListener.getDetector().onTouchEvent(event);
    }

    /**
     * Turns a vertical swipe on any grid into a month change by comparing the down and up
     * positions, and passes events on to its GestureDetector.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {
        float y1 = 0, y2 = 0;
        float x1 = 0, x2 = 0;
        private GestureDetector gDetector;

        public MyGestureListener() {
        }

        public MyGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is given, one is created with this listener as its callback; the
         * no-argument constructor leaves gDetector null.
         */
        public MyGestureListener(Context context, GestureDetector gDetector) {
            if (gDetector == null)
                gDetector = new GestureDetector(context, this);
            this.gDetector = gDetector;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the start point that ACTION_UP measures the swipe from.
                    y1 = event.getY();
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    y2 = event.getY();
                    x2 = event.getX();
                    float dy = y2 - y1;
                    float dx = x2 - x1;
                    float yDiff = Math.abs(dy);
                    float xDiff = Math.abs(dx);
                    // 横向滑动不处理
                    if (xDiff > yDiff) {
                        return false;
                    }

                    // Past the slop, only a downward move of more than 60 px goes back a month. An
                    // upward move, or a downward one under 60 px, goes forward; for example, dy =
                    // 40 gives dy - 60 = -20. A move of exactly 60 does nothing.
                    if (yDiff > mTouchSlop) {
                        if ((dy - 60) > 0) {
                            handleMonth(true);
                        } else if ((dy - 60) < 0) {
                            handleMonth(false);
                        }
                    }
                    y2 = y1 = 0;
                    x2 = x1 = 0;
            }


            // The detector's result is what the grid receives, so the grid's own handling, such as
            // item clicks, depends on it.
            return gDetector.onTouchEvent(event);
        }

        public GestureDetector getDetector() {
            return gDetector;
        }

    }


}
