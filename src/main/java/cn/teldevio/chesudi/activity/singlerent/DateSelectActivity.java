/*
 * Builds a date picker for a car rental and returns the chosen day. It reads the car, the type and
 * a date item from the intent, then computes today's start, the first selectable day and any day
 * to highlight. initData then fills three month lists with day cells. Each cell is marked blank,
 * past, fully unavailable or half unavailable from the car's disabled days and orders. One month
 * grid shows at a time, and the arrow buttons and vertical swipes move between grids through
 * handleMonth. A tap on a usable day opens TimeSelectActivity and relays its result for types 1
 * and 3, or for type 2 writes the day into the date item and returns it at once.
 */
package cn.teldevio.chesudi.activity.singlerent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.WeekAdapter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.project.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Calendar picker for the pickup date (type 1) or the return date (type 2, or type 3 when it opens
 * right after the pickup date). It shows a 60-day window from today across at most three month
 * grids, and only one grid is visible at a time.
 */
public class DateSelectActivity extends UIParent implements View.OnClickListener {

    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");

    public Calendar month;
    public DateAdapter1 adapter;
    public Handler handler;

    private MyGestureListener myGestureListener;

    private WeekAdapter weekAdapter;
    private GridView gd_week;
    private GridView gridview;
    /**
     * Day cells for the first, second and third grid, in that order. Each list holds leading blank
     * cells, then one cell per shown day.
     */
    private List<DateAdapterItem> currntMonth;
    private List<DateAdapterItem> nextMonth;
    private List<DateAdapterItem> nextMonth2;

    private DateAdapter1 adapter_next;
    private GridView gridview_next;
    private DateAdapter1 adapter_next2;
    private GridView gridview_next2;
    private CarInfo carinfo;
    /**
     * Paging touch slop in pixels. A vertical drag must go past it before MyGestureListener
     * changes month.
     */
    private int mTouchSlop;
    private TextView tv_year_month;
    /**
     * For 1 and 3, a tap opens TimeSelectActivity; for 2, a tap returns the day directly. Every
     * value other than 1 takes the return-date setup in onCreate. The type is also the request
     * code for TimeSelectActivity.
     */
    private int type;
    /**
     * year/month/day are read as the pickup day and yearl/monthl/dayl as the return day. Type 2
     * writes the tapped day into the latter.
     */
    private DateTimeItem dateItem;
    /**
     * getSelfTimes value for today at hour 0. Every month list is laid out from this anchor.
     */
    private long currentmills;
    /**
     * Today's value, kept to compare with targetCurrentmills. They are equal in pickup mode, and
     * in return mode only when the pickup day is today; only then does the after-noon greying of
     * that day apply.
     */
    private long comTatr;
    /**
     * First selectable day: today for type 1, the pickup day otherwise. Cells before it are marked
     * past.
     */
    private long targetCurrentmills;
    /**
     * Day to highlight as selected. It is 0 in return mode when no return year above 1000 is set.
     */
    private long selectmills;
    /**
     * Hour of day when the screen opened. From 12 on, the morning of the first selectable day is
     * treated as gone.
     */
    private int hour = 0;
    /**
     * Today's day of month, used to count how many days of the current month fall in the window.
     */
    private int tday;

    public void backS(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_select);

        // Without a car there is nothing to build, so the screen closes before any view setup.
        carinfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
        if (carinfo == null) {
            finish();
        } else {
            final ViewConfiguration conf = ViewConfiguration.get(this);
            mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(conf);

            // Defaults to pickup mode when the extra is absent.
            type = getIntent().getIntExtra("type", 1);
            dateItem = (DateTimeItem) getIntent().getSerializableExtra(
                    "dateitem");

            Calendar cal = Calendar.getInstance();
            // Captured once; the cell marking later compares it with 12.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            // Pickup mode; every other type takes the return-date branch.
            if (type == 1) {
                ((TextView) findViewById(R.id.tv_title)).setText("取车日期");

                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                currentmills = getSelfTimes(cal);

                targetCurrentmills = currentmills;

                comTatr = currentmills;

                // In pickup mode the date item's own day is the highlighted cell.
                cal.set(dateItem.year, dateItem.month - 1, dateItem.day, 0, 0);
                selectmills = getSelfTimes(cal);

            } else {
                ((TextView) findViewById(R.id.tv_title)).setText("还车日期");

                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                currentmills = getSelfTimes(cal);

                comTatr = currentmills;

                // A year above 1000 is the test for whether a return day is set; otherwise no cell
                // is highlighted.
                if (dateItem.yearl > 1000) {
                    cal.set(dateItem.yearl, dateItem.monthl - 1, dateItem.dayl,
                            0, 0);
                    selectmills = getSelfTimes(cal);
                } else {
                    selectmills = 0;
                }

                cal.set(dateItem.year, dateItem.month - 1, dateItem.day, 0, 0);
                // In return mode the pickup day becomes the first selectable day, so earlier cells
                // show as past.
                targetCurrentmills = getSelfTimes(cal);
            }

            // Runs only when a car was passed, so initData can read carinfo.
            initiew();
        }
    }

    /**
     * Every millisecond value in this class goes through NotRentTimeCalUtils.getSelfTimes, so cell
     * starts, today and the selected day compare on the same basis.
     */
    private long getSelfTimes(Calendar cal) {
        return NotRentTimeCalUtils.getSelfTimes(cal);
    }

    /**
     * Wires the three month grids, fills their lists through initData and attaches item clicks,
     * then picks the first grid to show. If the current month has no usable cell it switches to
     * the next month. If that also has none, it switches to the third, provided the third has
     * cells.
     */
    @SuppressWarnings("deprecation")
    private void initiew() {
        myGestureListener = new MyGestureListener(this);
        gridview = (GridView) findViewById(R.id.gridview);
        // adapter is still unset at this point; initData creates it and sets it on this grid
        // again.
        gridview.setAdapter(adapter);
        gridview.setOnTouchListener(myGestureListener);

        gd_week = (GridView) findViewById(R.id.gd_week);

        gridview_next = (GridView) findViewById(R.id.gridview_next);
        gridview_next2 = (GridView) findViewById(R.id.gridview_next2);

        // All three grids share one gesture listener, so vertical swipes page months from
        // whichever grid is visible.
        gridview_next.setOnTouchListener(myGestureListener);
        gridview_next2.setOnTouchListener(myGestureListener);

        weekAdapter = new WeekAdapter(this);
        gd_week.setAdapter(weekAdapter);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
        findViewById(R.id.last_month).setOnClickListener(this);
        findViewById(R.id.next_month).setOnClickListener(this);
        // Must come before the listeners and the scan below, which read the lists and adapters it
        // creates.
        initData();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {

                // Each grid resolves the tapped position in its own adapter, because positions
                // restart at 0 in every month.
                DateAdapterItem posi = adapter.getItem(position);

                handlerItemClick(posi);
            }
        });

        gridview_next.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                DateAdapterItem posi = adapter_next.getItem(position);
                handlerItemClick(posi);
            }
        });

        gridview_next2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                DateAdapterItem posi = adapter_next2.getItem(position);
                handlerItemClick(posi);
            }
        });

        // A cell counts as usable when it is not blank, not past and not fully unavailable;
        // half-unavailable days count.
        boolean hasItem = false;
        for (DateAdapterItem item : currntMonth) {
            if (item.alldaynotrent | item.ispast | item.isspace) {
                hasItem = false;
            } else {
                hasItem = true;
                break;
            }
        }

        // When the current month has a usable cell, no visibility changes here, so the layout's
        // initial state decides what shows.
        if (!hasItem) {
            for (DateAdapterItem item : nextMonth) {
                if (item.alldaynotrent | item.ispast | item.isspace) {
                    hasItem = false;
                } else {
                    hasItem = true;
                    break;
                }
            }

            if (!hasItem) {
                if (nextMonth2.size() > 0) {
                    gridview.setVisibility(View.GONE);
                    gridview_next.setVisibility(View.GONE);
                    gridview_next2.setVisibility(View.VISIBLE);
                    // Blank lead cells carry year and month too, so the first cell is enough to
                    // label the header.
                    DateAdapterItem item = nextMonth2.get(0);
                    tv_year_month.setText(new StringBuilder().append(item.year)
                            .append("年").append(item.month).append("月").toString());
                }
            } else {
                gridview.setVisibility(View.GONE);
                gridview_next.setVisibility(View.VISIBLE);
                gridview_next2.setVisibility(View.GONE);
                DateAdapterItem item = nextMonth.get(0);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());
            }
        }
    }

    /**
     * Blank cells ignore taps, and past or fully unavailable cells show a toast. Half-unavailable
     * cells go through like free ones.
     */
    protected void handlerItemClick(DateAdapterItem posi) {
        if (posi.isspace) {
            return;
        }

        if (posi.alldaynotrent || posi.ispast) {
            Toast.makeText(this, "车主当天不方便出租", Toast.LENGTH_SHORT).show();
        } else {
            if (type == 1 || type == 3) {
                Intent intent = new Intent(DateSelectActivity.this,
                        TimeSelectActivity.class);
                intent.putExtra("item", posi);
                intent.putExtra("type", type);
                intent.putExtra("dateitem", dateItem);
                // The request code is the type, which onActivityResult switches on.
                startActivityForResult(intent, type);
            } else if (type == 2) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                // Writes the tapped day into the return fields of the shared dateItem and hands
                // that same object back. Type values other than 1, 2 and 3 do nothing on a tap.
                dateItem.yearl = posi.year;
                dateItem.monthl = posi.month;
                dateItem.dayl = posi.day;
                intent.putExtra("dateitem", dateItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Relays TimeSelectActivity's data to this screen's caller, with the type as the result code,
     * and closes. resultCode is not checked, and a null data intent leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Copies the returned intent so its extras pass on as they came.
            Intent mIntent = new Intent(data);
            switch (requestCode) {
                case 1:// 日历选择取车

                    setResult(type, mIntent);
                    finish();

                    break;
                case 3:
                    setResult(type, mIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the three month lists for a 60-day window that starts today. The current month is
     * built in full, with earlier days marked past; the remaining budget goes to the next month
     * and whatever is left to the month after. With today on day 20 of a 31-day month, 12 days are
     * used and 48 remain; a 30-day next month fits whole, leaving 18 cells for the third month. On
     * day 1 of a 31-day month, 29 remain, so a 30-day next month gets 29 cells and the third list
     * stays empty.
     */
    private void initData() {
        currntMonth = new ArrayList<DateAdapterItem>();
        nextMonth = new ArrayList<DateAdapterItem>();
        nextMonth2 = new ArrayList<DateAdapterItem>();

        // Used only as a set of yyyyMMdd keys for whole disabled days; all its values are null.
        HashMap<String, DateAdapterItem> currAllnotrent = new HashMap<String, DateAdapterItem>();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentmills);
        // The return value is discarded. initMonth and initMonth2 move the calendar, so each month
        // is built after resetting it with setTimeInMillis.
        getSelfTimes(cal);

        int validday = 60;
        tday = cal.get(Calendar.DAY_OF_MONTH);
        // This call also leaves cal on the last disabled day, which is why each branch below
        // resets it from currentmills.
        initAllDayNotRent(carinfo.getDiableDay(), currAllnotrent, cal);

        // Orders supply the ranges that fillHalfDay turns into half or whole unavailable days.
        List<DiableDay> orderdaylist = carinfo.orderDay;

        if (type == 1) {
            cal.setTimeInMillis(currentmills);
            getSelfTimes(cal);
            int totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Today itself is counted, so the window covers today plus 59 more days.
            validday -= (totalday - tday + 1);
            initMonth(cal, currntMonth, currAllnotrent, orderdaylist, totalday,
                    targetCurrentmills, selectmills);

            DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
            tv_year_month.setText(new StringBuilder().append(item.year)
                    .append("年").append(item.month).append("月").toString());

            cal.setTimeInMillis(currentmills);
            getSelfTimes(cal);
            // Adding a month to a late day clamps the day of month, but initMonth resets it to 1
            // before laying out cells.
            cal.add(Calendar.MONTH, 1);
            totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Equal counts also fall to the else branch, which gives the next month validday cells
            // and leaves the third list empty.
            if (totalday < validday) {
                initMonth(cal, nextMonth, currAllnotrent, orderdaylist,
                        totalday, targetCurrentmills, selectmills);
                validday -= totalday;

                cal.setTimeInMillis(currentmills);
                getSelfTimes(cal);
                cal.add(Calendar.MONTH, 2);
                initMonth(cal, nextMonth2, currAllnotrent, orderdaylist,
                        validday, targetCurrentmills, selectmills);
            } else {
                initMonth(cal, nextMonth, currAllnotrent, orderdaylist,
                        validday, targetCurrentmills, selectmills);
            }

        } else {
            cal.setTimeInMillis(currentmills);
            getSelfTimes(cal);
            cal.set(dateItem.year, dateItem.month - 1, dateItem.day,
                    dateItem.hour, dateItem.minute);
            // Pickup day and time in milliseconds, minus the millisecond field. It is the lower
            // bound when searching for the next blocked start.
            long curen = cal.getTimeInMillis() - cal.get(Calendar.MILLISECOND);
            // m is a cutoff in seconds from getRMonth, or 0 when no disabled day or order starts
            // at or after the pickup time.
            long m = getRMonth(getSelfTimes(cal), curen);

            // Both results are discarded, since cal is reset from currentmills right after.
            cal.setTimeInMillis(m * 1000);
            getSelfTimes(cal);

            cal.setTimeInMillis(currentmills);
            getSelfTimes(cal);

            // With no later block, return mode builds the same months as pickup mode, but the
            // pickup day is the first selectable day.
            if (m == 0) {
                cal.setTimeInMillis(currentmills);
                getSelfTimes(cal);
                int totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                validday -= (totalday - tday + 1);
                initMonth(cal, currntMonth, currAllnotrent, orderdaylist,
                        totalday, targetCurrentmills, selectmills);
                DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());

                cal.setTimeInMillis(currentmills);
                getSelfTimes(cal);
                cal.add(Calendar.MONTH, 1);
                totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (totalday < validday) {
                    initMonth(cal, nextMonth, currAllnotrent, orderdaylist,
                            totalday, targetCurrentmills, selectmills);
                    validday -= totalday;

                    cal.setTimeInMillis(currentmills);
                    getSelfTimes(cal);
                    cal.add(Calendar.MONTH, 2);
                    initMonth(cal, nextMonth2, currAllnotrent, orderdaylist,
                            validday, targetCurrentmills, selectmills);
                } else {
                    initMonth(cal, nextMonth, currAllnotrent, orderdaylist,
                            validday, targetCurrentmills, selectmills);
                }
            } else {
                cal.setTimeInMillis(targetCurrentmills);
                getSelfTimes(cal);

                cal.setTimeInMillis(currentmills);
                getSelfTimes(cal);
                int totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                validday -= (totalday - tday + 1);
                // initMonth2 gets targetCurrentmills as its past boundary and m as the cutoff
                // beyond which cells are fully unavailable.
                initMonth2(cal, currntMonth, currAllnotrent, orderdaylist,
                        totalday, m, targetCurrentmills, selectmills);
                DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());

                cal.setTimeInMillis(currentmills);
                getSelfTimes(cal);
                cal.add(Calendar.MONTH, 1);
                totalday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (totalday < validday) {
                    initMonth2(cal, nextMonth, currAllnotrent, orderdaylist,
                            totalday, m, targetCurrentmills, selectmills);
                    validday -= totalday;

                    cal.setTimeInMillis(currentmills);
                    getSelfTimes(cal);
                    cal.add(Calendar.MONTH, 2);
                    initMonth2(cal, nextMonth2, currAllnotrent, orderdaylist,
                            validday, m, targetCurrentmills, selectmills);
                } else {
                    initMonth2(cal, nextMonth, currAllnotrent, orderdaylist,
                            validday, m, targetCurrentmills, selectmills);
                }
            }
        }

        // Adapters are created only after the lists are complete, one per grid.
        adapter = new DateAdapter1(this, 0, currntMonth);
        gridview.setAdapter(adapter);

        adapter_next = new DateAdapter1(this, 0, nextMonth);
        gridview_next.setAdapter(adapter_next);

        // Every branch above gives nextMonth at least 28 day cells, so this guard holds. The third
        // adapter is therefore set even when nextMonth2 is empty.
        if (nextMonth.size() > 0) {
            adapter_next2 = new DateAdapter1(this, 0, nextMonth2);
            gridview_next2.setAdapter(adapter_next2);
        }
    }

    /**
     * Seconds from a day's start to its last second (86,399). It matches the second-based from and
     * to values of orders.
     */
    long oneday = 24 * 60 * 60 - 1;
    /**
     * Seconds from a day's start to noon (43,200), splitting a day into a morning and an afternoon
     * half.
     */
    long halfday = 12 * 60 * 60L + 0;

    // 处理还车
    private void initMonth2(Calendar cal, List<DateAdapterItem> currntItem,
                            HashMap<String, DateAdapterItem> currAllNotRent,
                            List<DiableDay> orderdaylist, int maxday, long mintimes,
                            long currentmills, long selectmills) {

        // Same layout as initMonth, plus a cutoff: any day whose start in seconds exceeds mintimes
        // is fully unavailable, so a return cannot pass the next blocked start. The parameter
        // currentmills shadows the field and holds the pickup day. Year and month are read before
        // cal is moved to day 1 and then to each day.
        int t_year = cal.get(Calendar.YEAR);
        int t_mon = cal.get(Calendar.MONTH) + 1;

        cal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfweek = cal.get(Calendar.DAY_OF_WEEK);

        // Same Sunday-first column offset as in initMonth.
        if (dayOfweek == Calendar.SUNDAY) {
            dayOfweek = 0;
        } else {
            dayOfweek = dayOfweek - 1;
        }

        int spanspace = dayOfweek;
        for (int i = 0; i < spanspace; i++) {
            DateAdapterItem item = new DateAdapterItem();
            item.isspace = true;
            item.show = "";
            item.year = t_year;
            item.month = t_mon;
            currntItem.add(item);
        }

        for (int i = spanspace; i < spanspace + maxday; i++) {
            DateAdapterItem item = new DateAdapterItem();
            item.day = i - spanspace + 1;
            item.show = item.day + "";
            item.year = t_year;
            item.month = t_mon;

            // Hour and minute are set to 0, and the converted value in seconds is stored as the
            // cell's start.
            cal.set(t_year, t_mon - 1, item.day, 0, 0);
            long millstartf = getSelfTimes(cal) / 1000;

            item.timemills = millstartf;
            long millstart = millstartf;
            // Days before the pickup day are past.
            if (millstart < (currentmills / 1000)) {
                item.ispast = true;
                currntItem.add(item);
            } else {

                // With a cutoff at the start of day 14, day 14 stays selectable and day 15 onwards
                // is fully unavailable.
                if (millstart > mintimes) {
                    item.alldaynotrent = true;
                    currntItem.add(item);
                } else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(t_year + "");
                    if (t_mon < 10) {
                        buffer.append("0" + t_mon);
                    } else {
                        buffer.append(t_mon + "");
                    }

                    if (item.day < 10) {
                        buffer.append("0" + item.day);
                    } else {
                        buffer.append(item.day + "");
                    }
                    if (currAllNotRent.containsKey(buffer.toString())) {
                        item.alldaynotrent = true;
                        currntItem.add(item);
                    } else {
                        // The pickup day is flagged istoday. Its morning is greyed only when
                        // pickup is today and the screen opened at or after noon.
                        if (millstart == (currentmills / 1000)) {
                            item.istoday = true;
                            if (comTatr == targetCurrentmills && hour >= 12) {
                                item.halfdaynotrent = true;
                                item.isMoonNotRent = true;
                            }
                        }
                        if (millstart == (selectmills / 1000)) {
                            item.isselect = true;
                        }

                        // Order ranges are applied last so they can combine with the morning flag
                        // set just above.
                        fillHalfDay(orderdaylist, item, millstartf);

                        currntItem.add(item);
                    }
                }
            }
        }
    }

    // 0 - 0.5 - 1
    private void fillHalfDay(List<DiableDay> orderdaylist, DateAdapterItem item,
                             long millstart) {

        // Marks a day's halves from order ranges in seconds. The day runs from millstart to
        // millstart + oneday, with noon at mid, and each order is clipped to that span. An overlap
        // starting at or after noon blocks the afternoon; one starting before noon blocks the
        // morning, or the whole day if it runs past noon. Flags build up across orders, so a
        // morning block from one order plus an afternoon block from another make the whole day
        // unavailable, and the loop stops once that happens.
        for (int j = 0; j < orderdaylist.size(); j++) {
            long from = Long.parseLong(orderdaylist.get(j).getFrom());
            long to = Long.parseLong(orderdaylist.get(j).getTo());
            // These do not depend on the order, yet they are recomputed on every pass.
            long millsend = millstart + oneday;
            long mid = millstart + halfday;

            // An order covering the day from its first to its last second blocks it outright.
            if (from <= millstart && millsend <= to) {
                item.alldaynotrent = true;
                break;
            } else {
                // 取两个数字中较大的一个：
                long start = from >= millstart ? from : millstart;

                // 取两个数字中较小的一个：
                long end = to >= millsend ? millsend : to;
                // Writes the raw and clipped bounds to logcat for each order that does not cover
                // the whole day.
                Log.w("from", "" + from + ":" + to + ":" + millstart + ":" + end);
                Log.w("millsend", "" + start + ":" + mid + ":" + end);

                // 有重叠部分
                if (start < end) {
                    // ---- =====
                    if (start >= mid) {
                        // An order from 14:00 into the next day clips to start = 14:00 ≥ mid, so
                        // only the afternoon is blocked.
                        item.halfdaynotrent = true;
                        item.isAfterMoonNotRent = true;

                        // If the first selectable day is today and the screen opened after noon,
                        // its morning is already gone, so an afternoon block leaves nothing.
                        if (hour >= 12 && item.istoday
                                && comTatr == targetCurrentmills) {
                            item.alldaynotrent = true;
                            break;
                        }

                        // The morning was blocked earlier, either by the noon rule or by another
                        // order.
                        if (item.isMoonNotRent) {
                            item.alldaynotrent = true;
                            break;
                        }

                    } else { // ------=====
                        // An order from 08:00 to 15:00 clips to an end past mid and blocks the
                        // whole day; one ending exactly at noon blocks only the morning.
                        if (mid < end) {
                            item.alldaynotrent = true;
                            break;
                        } else {
                            item.halfdaynotrent = true;
                            item.isMoonNotRent = true;

                            // The afternoon was blocked earlier by another order.
                            if (item.isAfterMoonNotRent) {
                                item.alldaynotrent = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the earliest start, in seconds, among disabled days and orders that begins at or after
     * currnmills, then turns it into a cutoff for initMonth2. A start before 12:00 moves back to
     * the previous day, which becomes the last selectable one; a start at 12:00 or later keeps its
     * own day. The cutoff is that day at 00:00:00, plus 12 hours when it equals the selectmills
     * argument. Returns 0 when nothing qualifies.
     */
    private long getRMonth(long selectmills, long currnmills) {

        // 0 doubles as "none found", both here and for the caller.
        long min = 0;

        ArrayList<DiableDay> list = carinfo.getDiableDay();
        for (int i = 0; i < list.size(); i++) {
            String from = list.get(i).getFrom();
            long m = Long.parseLong(from);
            // from values are seconds, scaled to milliseconds to compare with currnmills.
            if (1000 * m >= currnmills) {
                if (min == 0) {
                    min = m;
                } else if (m < min) {
                    min = m;
                }
            }
        }

        // Orders are searched the same way, so the earlier of either kind wins.
        for (int j = 0; j < carinfo.orderDay.size(); j++) {
            long m = Long.parseLong(carinfo.orderDay.get(j).getFrom());
            if (1000 * m >= currnmills) {
                if (min == 0) {
                    min = m;
                } else if (m < min) {
                    min = m;
                }
            }
        }

        if (min != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(1000 * min);
            int MinY = cal.get(Calendar.YEAR);
            int minM = cal.get(Calendar.MONTH) + 1;
            int minD = cal.get(Calendar.DAY_OF_MONTH);
            int h = cal.get(Calendar.HOUR_OF_DAY);
            long minTimes = getSelfTimes(cal);
            // When the block's getSelfTimes value equals the selectmills argument, the adjustment
            // below is skipped and that value becomes the cutoff.
            if (minTimes != selectmills) {
                // A block starting at 09:00 on day 15 moves to day 14, so day 14 stays selectable.
                // A block at 15:00 keeps day 15.
                if (h < 12) {
                    // Steps back one day in milliseconds from the getSelfTimes value, then rereads
                    // the date fields.
                    long t = getSelfTimes(cal) - 24 * 60 * 60 * 1000;
                    cal.setTimeInMillis(t);
                    MinY = cal.get(Calendar.YEAR);
                    minM = cal.get(Calendar.MONTH) + 1;
                    minD = cal.get(Calendar.DAY_OF_MONTH);
                }

                // Sets the chosen date at 00:00:00 before converting it.
                cal.set(MinY, minM - 1, minD, 0, 0, 0);
                minTimes = getSelfTimes(cal);

                if (minTimes == selectmills) {
                    minTimes += 12 * 60 * 60 * 1000;
                }
            }

            // Converted to seconds to match the cells' timemills.
            min = minTimes / 1000;
        }

        return min;
    }

    /**
     * Appends one month's cells to currntItem: blank cells so day 1 sits under its weekday, then
     * maxday day cells. A day is past if it starts before targetCurrentmills, and fully
     * unavailable if its yyyyMMdd key is a disabled day. Any other day is checked for the
     * after-noon rule, selection and order overlap. The parameters targetCurrentmills and
     * selectmills shadow the fields of the same names.
     */
    private void initMonth(Calendar cal, List<DateAdapterItem> currntItem,
                           HashMap<String, DateAdapterItem> currAllNotRent,
                           List<DiableDay> orderdaylist, int maxday, long targetCurrentmills,
                           long selectmills) {

        int t_year = cal.get(Calendar.YEAR);
        int t_mon = cal.get(Calendar.MONTH) + 1;

        // Moves the caller's calendar; callers reset it before building the next month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfweek = cal.get(Calendar.DAY_OF_WEEK);

        // Converts Calendar's Sunday=1..Saturday=7 to a Sunday-first column index, so a month
        // starting on a Wednesday gets 3 blank cells.
        if (dayOfweek == Calendar.SUNDAY) {
            dayOfweek = 0;
        } else {
            dayOfweek = dayOfweek - 1;
        }

        int spanspace = dayOfweek;
        for (int i = 0; i < spanspace; i++) {
            DateAdapterItem item = new DateAdapterItem();
            item.isspace = true;
            item.show = "";
            item.year = t_year;
            item.month = t_mon;
            currntItem.add(item);
        }

        for (int i = spanspace; i < spanspace + maxday; i++) {
            DateAdapterItem item = new DateAdapterItem();
            item.day = i - spanspace + 1;
            item.show = item.day + "";
            item.year = t_year;
            item.month = t_mon;

            cal.set(t_year, t_mon - 1, item.day, 0, 0);
            long millstartf = getSelfTimes(cal) / 1000;

            item.timemills = millstartf;
            long millstart = millstartf;
            // Compared in whole seconds, so targetCurrentmills is divided to match.
            if (millstart < (targetCurrentmills / 1000)) {
                item.ispast = true;
                currntItem.add(item);
            } else {
                // Builds the same zero-padded key that initAllDayNotRent writes: month 3 and day 7
                // append "03" and "07" after the year.
                StringBuffer buffer = new StringBuffer();
                buffer.append(t_year + "");
                if (t_mon < 10) {
                    buffer.append("0" + t_mon);
                } else {
                    buffer.append(t_mon + "");
                }

                if (item.day < 10) {
                    buffer.append("0" + item.day);
                } else {
                    buffer.append(item.day + "");
                }
                // A disabled date skips the today, selection and order checks.
                if (currAllNotRent.containsKey(buffer.toString())) {
                    item.alldaynotrent = true;
                    currntItem.add(item);
                } else {
                    if (millstart == targetCurrentmills / 1000) {
                        item.istoday = true;

                        // The first selectable day is today and the screen opened at or after
                        // noon, so its morning starts greyed.
                        if (comTatr == targetCurrentmills && hour >= 12) {
                            item.halfdaynotrent = true; // 置灰
                            item.isMoonNotRent = true; // 是否初始化灰色
                        }
                    }

                    // Only days that are neither past nor disabled can be highlighted.
                    if (millstart == (selectmills / 1000)) {
                        item.isselect = true;
                    }
                    fillHalfDay(orderdaylist, item, millstartf);
                    currntItem.add(item);
                }
            }
        }
    }

    /**
     * Records, as a yyyyMMdd key, the calendar date of each disabled day's from time in seconds;
     * the to time is not read. The list comes from carinfo.getDiableDay(), the same list the one
     * caller passes as diableDay. calendarf is the caller's calendar and is left on the last
     * disabled day.
     */
    private void initAllDayNotRent(ArrayList<DiableDay> diableDay,
                                   HashMap<String, DateAdapterItem> currAllNotRent,
                                   Calendar calendarf) {

        ArrayList<DiableDay> list = carinfo.getDiableDay();
        for (int i = 0; i < list.size(); i++) {
            String from = list.get(i).getFrom();
            Date date = new Date(Long.parseLong(from) * 1000);
            calendarf.setTime(date);
            StringBuffer buffer = new StringBuffer();

            int year = calendarf.get(Calendar.YEAR);
            int mon = calendarf.get(Calendar.MONTH) + 1;
            int day = calendarf.get(Calendar.DAY_OF_MONTH);
            buffer.append(year + "");
            if (mon < 10) {
                buffer.append("0" + mon);
            } else {
                buffer.append(mon + "");
            }

            if (day < 10) {
                buffer.append("0" + day);
            } else {
                buffer.append(day + "");
            }
            // Only the key matters, since lookups use containsKey.
            currAllNotRent.put(buffer.toString(), null);
        }
    }

    /**
     * The two arrow buttons step one grid back or forward.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_month:
                handleMonth(true);
                break;
            case R.id.next_month:
                handleMonth(false);
                break;
            case R.id.img_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Moves one grid back (isLast true) or forward, at most one step per call; at the first or
     * last grid nothing changes. The third grid is reachable only when nextMonth2 has cells. The
     * header shows the year and month of the target list's last cell.
     */
    private void handleMonth(boolean isLast) {
        if (isLast) {
            // Back from the third grid goes to the second; otherwise, back from the second goes to
            // the first.
            if (nextMonth2.size() > 0 && gridview_next2.getVisibility() == View.VISIBLE) {
                gridview_next2.setVisibility(View.GONE);
                gridview_next.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(
                        DateSelectActivity.this, R.anim.out_to_up);
                gridview_next.startAnimation(animation);
                DateAdapterItem item = nextMonth.get(nextMonth.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());
            } else if (gridview_next.getVisibility() == View.VISIBLE) {
                gridview_next.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(
                        DateSelectActivity.this, R.anim.out_to_up);
                gridview.startAnimation(animation);
                DateAdapterItem item = currntMonth.get(currntMonth.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());
            }
        } else {
            // Forward from the second grid needs a non-empty third list; otherwise, forward from
            // the first goes to the second.
            if (nextMonth2.size() > 0 && gridview_next.getVisibility() == View.VISIBLE) {
                gridview_next2.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(
                        DateSelectActivity.this, R.anim.in_from_down);
                gridview_next2.startAnimation(animation);
                gridview_next.setVisibility(View.GONE);
                DateAdapterItem item = nextMonth2.get(nextMonth2.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());
            } else if (gridview.getVisibility() == View.VISIBLE) {
                gridview.setVisibility(View.GONE);
                gridview_next.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(
                        DateSelectActivity.this, R.anim.in_from_down);
                gridview_next.startAnimation(animation);
                DateAdapterItem item = nextMonth.get(nextMonth.size() - 1);
                tv_year_month.setText(new StringBuilder().append(item.year)
                        .append("年").append(item.month).append("月").toString());
            }
        }
    }

    /**
     * 将时间转换格式
     */
    public static String dateChageFormat(String time) {
        // Reformats "yyyy-MM-dd HH:mm:ss" text into month, day, hour and minute with the Chinese
        // month and day markers. Returns null when StringUtils.isEmpty accepts the input or
        // parsing fails.
        String DateString = null;
        if (!StringUtils.isEmpty(time)) {

            SimpleDateFormat dateformat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date d = null;
            try {
                d = dateformat.parse(time);
                DateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                DateString = format.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return DateString;
    }

    /**
     * Touches outside the grids go to the same detector, and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return myGestureListener.getDetector().onTouchEvent(event);
    }

    /**
     * Turns vertical swipes on a grid into month changes and passes events on to a GestureDetector
     * built on itself. The overrides keep SimpleOnGestureListener's default false results, so the
     * grid usually still gets the touch and its item clicks.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
            View.OnTouchListener {
        /**
         * Down and up coordinates of the current touch, in pixels.
         */
        float y1 = 0, y2 = 0;
        float x1 = 0, x2 = 0;

        private GestureDetector gDetector;

        public MyGestureListener(Context context) {
            this(context, null);
        }

        /**
         * When no detector is passed, one is created with this listener as its callback.
         */
        public MyGestureListener(Context context, GestureDetector detector) {
            if (detector == null) {
                detector = new GestureDetector(context, this);
            }
            gDetector = detector;
        }

        /**
         * Defers to the default, which reports the fling as unhandled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                // Only the down position is stored; moves are not tracked before the up.
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    y2 = event.getY();
                    x2 = event.getX();
                    float y = y2 - y1;
                    float x = x2 - x1;
                    float ytemp = Math.abs(y);
                    float xtemp = Math.abs(x);

                    // The coordinates are not cleared on this path; the next down overwrites them.
                    if (xtemp > ytemp) {
                        // horizontal swipe: consumed neither here nor by the detector
                        return result;
                    } else {
                        // Drags within the touch slop leave the month as it is.
                        if (ytemp > mTouchSlop) {
                            // A drag down of more than 60 pixels steps back a grid; any other
                            // vertical drag beyond the slop steps forward. With slop 16 and dy =
                            // 30, y > 60 fails and y - 60 < 0 holds, so it steps forward.
                            if (y > 60) {
                                handleMonth(true);

                            } else if ((y - 60) < 0) {
                                handleMonth(false);
                            }
                        }
                        // Cleared so the next gesture starts from zero.
                        y2 = 0;
                        y1 = 0;
                        x1 = 0;
                        x2 = 0;
                        break;
                    }

                default:
                    break;
            }
            // Down events and vertical ups also reach the detector, which drives its tap and fling
            // callbacks.
            result = gDetector.onTouchEvent(event);
            return result;
        }

        /**
         * Shared with onTouchEvent so activity-level touches use the same detector.
         */
        public GestureDetector getDetector() {
            return gDetector;
        }
    }
}
