/*
 * Lets the renter of an order choose a later return time for the rented car, shows the resulting
 * rental period and extra rent, and submits the new time. onCreate reads the OrderDetail extra and
 * initView fires an asynchronous car-info request that fills the hourly and daily rates. Picking a
 * time in showDateDialog stores it in the shared time field and recomputes rent in calZuJin.
 * tiJiao sends that stored time to the server. A rent shown before the car-info reply arrives is
 * computed with both rates still 0.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.customview.DateTimePickerDialog;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class YanChiHuanCheActivity extends UIParent implements View.OnClickListener {

    /**
     * tv_newtime shows the chosen return time and opens the picker when tapped; tv_zuqi shows the
     * rental period and tv_zujin the extra rent computed by calZuJin.
     */
    private TextView tv_quche_shijian, tv_newtime, tv_oldTime, tv_zuqi, tv_zujin;

    private ImageView img_left;
    private TextView tv_middle;
    private OrderDetail orderDetail;
    // 新的还车时间
    private String time, carId, orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yanchi_huanche);
        // Without an order id there is nothing to extend or submit, so the screen closes at once
        // and initView never runs.
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
        if ((orderDetail == null || StringUtils.isEmpty(orderDetail.getOrderId()))) {
            finish();
        } else {
            // Assumes getOrderCar() is non-null once an order id exists; carId is only used as the
            // parameter of the car-info request.
            carId = orderDetail.getOrderCar().getCarId();
            LogUtils.i("carId == " + carId);
            orderId = orderDetail.getOrderId();
            initView();
        }
    }

    private void initView() {
        tv_quche_shijian = (TextView) findViewById(R.id.tv_quche_shijian);
        tv_newtime = (TextView) findViewById(R.id.tv_newtime);
        tv_oldTime = (TextView) findViewById(R.id.tv_oldTime);
        tv_zuqi = (TextView) findViewById(R.id.tv_zuqi);
        tv_zujin = (TextView) findViewById(R.id.tv_zujin);
        img_left = (ImageView) findViewById(R.id.img_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        tv_middle.setText(getString(R.string.yanchi_huanche));
        img_left.setOnClickListener(this);
        tv_newtime.setOnClickListener(this);
        // The request is asynchronous, so zj_hour and zj_day stay 0 until its success callback
        // runs.
        getCarMsg();
        setData();
    }

    /**
     * 获取车辆的详细数据
     */
    private void getCarMsg() {
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/getCarInfo");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                // A rate is taken only when the server reports success and the field is neither
                // empty nor the literal text "null"; otherwise the previous value (initially 0) is
                // kept.
                if (res.getBoolean("status")) {
                    CarInfo carInfo = res.getRFEntityObj("result", "carInfo", new CarInfo());
                    if (carInfo != null) {
                        if (!StringUtils.isEmpty(carInfo.getRentMoney().getHour()) && !"null".equals(carInfo.getRentMoney().getHour())) {
                            zj_hour = Double.valueOf(carInfo.getRentMoney().getHour());
                        }
                        if (!StringUtils.isEmpty(carInfo.getRentMoney().getDay()) && !"null".equals(carInfo.getRentMoney().getDay())) {
                            zj_day = Double.valueOf(carInfo.getRentMoney().getDay());
                        }
                    }
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
            }
        });
        map.put("carId", carId);
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    private void setData() {
        // Start and original end times come straight from the order and are reformatted for
        // display; calZuJin measures the rental period from the same start time.
        tv_quche_shijian.setText(DateUtil.dateChageFormat(orderDetail.getOrderStartTime()) + "");
        tv_oldTime.setText(DateUtil.dateChageFormat(orderDetail.getOrderEndTime()) + "");

    }

    /**
     * 确定暂时延迟还车
     */
    public void requestYanChiHuanChe() {
        // The server receives the order id and the stored time string as date; on success the
        // screen closes, otherwise the server's result message is shown.
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=request/carReturnDelay");
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(YanChiHuanCheActivity.this, R.string.yanchi_succeed);
                    finish();
                } else {
                    UHelper.showToast(YanChiHuanCheActivity.this, res.getString("result", "msg"));

                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        map.put("date", time);
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Turns a minute-wheel index into real minutes, equal to (minute % 4) * 15 for indexes 0 to 7;
     * for example index 6 gives 6 % 4 = 2, so 30.
     */
    private int getMin(int minute) {
        int min = 0;
        if (minute != 0 && minute < 4) {
            switch (minute) {
            case 1:
                min = 15;
                break;
            case 2:
                min = 30;
                break;
            case 3:
                min = 45;
                break;

            default:
                break;
            }
        } else {
            switch (minute % 4) {
            case 0:
                min = 0;
                break;
            case 1:
                min = 15;
                break;
            case 2:
                min = 30;
                break;
            case 3:
                min = 45;
                break;

            default:
                break;
            }

        }

        return min;
    }

    /**
     * Reaches the TimePicker's internal minute NumberPicker through the platform's internal id
     * class by reflection; if that lookup fails the exception is printed and the wheel keeps its
     * normal 0 to 59 minutes.
     */
    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            // 分钟轮
            Field field = classForid.getField("minute");
            minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));

            minutePicker.setMinValue(0);
            // Eight indexes 0 to 7 are backed by two passes of 00/15/30/45 built below, so index i
            // displays (i % 4) * 15 minutes, matching getMin.
            minutePicker.setMaxValue(7);
            displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            // The label list must have exactly as many entries as the wheel range, 8 here; a
            // shorter array would not fit the 0 to 7 range.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    List<String> displayedValues;

    private NumberPicker minutePicker;

    /**
     * Step for the minute labels; with 15 each pass yields 4 labels, which is what the 0 to 7
     * range and getMin's modulo 4 assume.
     */
    private int TIME_PICKER_INTERVAL = 15;

    /**
     * Builds a date and time picker dialog whose minute wheel moves in quarter hours, prefilled
     * from the current time field when one exists, otherwise set to the current hour.
     */
    private void gettime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.time_selector, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);
        setTimePickerInterval(timePicker);

        Calendar cal = Calendar.getInstance();
        timePicker.setIs24HourView(true);
        // Reads year, month and day around the two dashes and the hour from the two characters
        // before the first colon, assuming the "yyyy-MM-dd HH:mm:ss" form written by this class.
        if (time != null && !"".equals(time) && !"null".equals(time)) {
            int year = Integer.parseInt(time.substring(0, time.indexOf("-")));
            int mon = Integer.parseInt(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));
            int day = Integer.parseInt(time.substring(time.lastIndexOf("-") + 1, time.lastIndexOf("-") + 3));
            int hour = Integer.parseInt(time.substring(time.indexOf(":") - 2, time.indexOf(":")));
            int min = Integer.parseInt(time.substring(time.lastIndexOf(":") + 1));
            datePicker.updateDate(year, mon - 1, day);
            timePicker.setCurrentHour(hour);
            int mins = 0;
            switch (min) {
            case 0:
                mins = 0;
                break;
            case 15:
                mins = 1;
                break;
            case 30:
                mins = 2;
                break;
            case 45:
                mins = 3;
                break;
            default:
                break;
            }
            timePicker.setCurrentMinute(mins);
        } else {
            cal.setTimeInMillis(System.currentTimeMillis());
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        }
        timePicker.setIs24HourView(true);
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Assembles "yyyy-MM-dd HH:mm:00" with zero-padded month, day and hour, and the
                // minute from getMin, so a wheel index of 5 becomes ":15".
                time = String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()) + " ";
                if (timePicker.getCurrentHour() < 10) {
                    time += "0" + timePicker.getCurrentHour() + ":";
                } else {
                    time += timePicker.getCurrentHour() + ":";
                }
                // getMin returns an int, so 0 must be written out as "00" to keep two minute
                // digits.
                if (getMin(timePicker.getCurrentMinute()) == 0) {
                    time = time + "00";
                } else {
                    time = time + getMin(timePicker.getCurrentMinute());
                }
                time += ":00";
                tv_newtime.setText(DateUtil.dateChageFormat(time));
                Log.i("main", time + "ddddddd");
                // When DateUtil.isChaoShi returns true for the original end time and the new time,
                // the pick is rejected with a toast, but time has already been overwritten above.
                if (DateUtil.isChaoShi(orderDetail.getOrderEndTime(), time)) {
                    // 叠加时间必须大于原订单结束时间！
                    UHelper.showToast(YanChiHuanCheActivity.this, R.string.qxz_right_time);

                } else {
                    calZuJin();
                    dialog.dismiss();
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rent rates from the car-info reply; calZuJin may replace zj_hour with zj_day / 24 when only
     * a daily rate is known, and that value is kept for later calls.
     */
    private double zj_hour = 0;
    private double zj_day = 0;

    /**
     * 计算租金
     */
    private void calZuJin() {

        // Needs both the chosen time and a real order start time; the period is measured from the
        // order start, not from the original end, so it covers the whole rental.
        if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(orderDetail.getOrderStartTime()) && !"null".equals(orderDetail.getOrderStartTime())) {
            LogUtils.i(orderDetail.getOrderStartTime() + "___________________________\n");
            HashMap<String, Object> map = DateUtil.timeDifference(orderDetail.getOrderStartTime(), time, "yyyy-MM-dd HH:mm:ss");
            if (map == null) {
                return;
            }

            tv_zuqi.setText(map.get("day") + "天" + map.get("hour") + "小时" + map.get("min") + "分");

            // Example: a daily rate of 240 with no hourly rate gives 10 per hour.
            if (zj_hour == 0 && zj_day > 0) {
                zj_hour = DecimalUtils.div(zj_day, 24);
            }
            long day = (Long) map.get("day");
            long hour = (Long) map.get("hour");
            // Any leftover minute counts as a full hour, so 2 h 10 min is billed as 3 hours.
            if ((Long) map.get("min") > 0) {
                hour = hour + 1;
            }
            // Under one day, fewer than 4 hours are billed as 4 and 8 or more hours as one day;
            // beyond a day, 8 or more leftover hours add one more day and fewer are billed hourly.
            if (day == 0) {
                if (hour < 4) {
                    hour = 4;
                } else if (hour >= 8) {
                    hour = 0;
                    day = 1;
                }

            } else if (day >= 1) {
                if (hour >= 8) {
                    hour = 0;
                    day = day + 1;
                }
            }
            LogUtils.i("转化之后的天数 为 " + day + "天" + hour + "小时  d =" + zj_day
                    + "h ==" + zj_hour + "\n");
            // Example with daily rate 200: 2 days 9 h 30 min becomes 2 days 10 h, then 3 days 0 h,
            // so total = 3 × 200 = 600.
            double total = DecimalUtils.add(DecimalUtils.mul(day, zj_day), DecimalUtils.mul(hour, zj_hour));
            LogUtils.i("total  = " + total + "\n");
            // When the order already has a total, only the amount above it is shown and a
            // non-positive difference shows as 0.00; without a usable total the full computed rent
            // is shown.
            if (!StringUtils.isEmpty(orderDetail.getRentMoney().getTotalMoney()) && !"null".equals(orderDetail.getRentMoney().getTotalMoney())) {
                // 实际的租金数
                double pay = DecimalUtils.sub(total, Double.valueOf(orderDetail.getRentMoney().getTotalMoney()));
                if (pay > 0) {
                    tv_zujin.setText("￥" + String.format("%.2f", pay));
                } else {
                    tv_zujin.setText("￥0.00");

                }
            } else {
                tv_zujin.setText("￥" + String.format("%.2f", total));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_left:
            finish();
            break;
        case R.id.tv_newtime:
            showDateDialog();
            break;

        default:
            break;
        }
    }

    /**
     * Public and taking a View, so it fits a layout-declared click handler; refuses to submit
     * until a time has been accepted by the picker.
     */
    public void tiJiao(View view) {
        if (StringUtils.isEmpty(time)) {
            UHelper.showToast(YanChiHuanCheActivity.this, R.string.qxz_right_time);
            return;
        }
        requestYanChiHuanChe();
    }

    public void showDateDialog() {
        DateTimePickerDialog dateTimePicKDialog;
        // The picker opens at the last accepted time, else at the order's original end, else at
        // the current moment.
        if (!StringUtils.isEmpty(time) && !"null".equals(time)) {
            dateTimePicKDialog = new DateTimePickerDialog(YanChiHuanCheActivity.this, DateUtil.getStringToDate(time, "yyyy-MM-dd HH:mm:ss"));
        } else if (!StringUtils.isEmpty(orderDetail.getOrderEndTime()) && !"null".equals(orderDetail.getOrderEndTime())) {
            dateTimePicKDialog = new DateTimePickerDialog(YanChiHuanCheActivity.this, DateUtil.getStringToDate(orderDetail.getOrderEndTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            dateTimePicKDialog = new DateTimePickerDialog(YanChiHuanCheActivity.this, System.currentTimeMillis());
        }

        dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                // Unlike gettime, a rejected pick returns before time is assigned, so the
                // previously accepted time and rent stay on screen.
                String newTime = getStringDate(date);
                if (DateUtil.isChaoShi(orderDetail.getOrderEndTime(), newTime)) {
                    // 叠加时间必须大于原订单结束时间！
                    UHelper.showToast(YanChiHuanCheActivity.this, R.string.qxz_right_time);
                    return;
                }
                time = newTime;
                tv_newtime.setText(DateUtil.dateChageFormat(time));
                calZuJin();
            }
        });
        dateTimePicKDialog.show();
    }

    /**
     * SimpleDateFormat.format treats the Long as epoch milliseconds and formats it in the device's
     * default time zone, producing the same pattern the rest of the class parses.
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString;
    }

}
