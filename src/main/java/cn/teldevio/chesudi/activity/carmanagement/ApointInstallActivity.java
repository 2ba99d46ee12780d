/*
 * Lets a user book an installation appointment for one car, whose id arrives in the launching
 * intent, by choosing a time, an area and an address, then posting them to the server. Clicks on
 * the layout's rows go through one onClick switch: a date-time dialog fills dateItem, a wheel
 * picker sets areaId, and a location screen returns address, lat and lng through onActivityResult.
 * On submit, checkProfiles validates that shared state, and submitAppoint only runs if it passes.
 * The screen closes once the server reports success.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.customview.DateTimePickerDialog;
import cn.teldevio.chesudi.customview.NumberPicker;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.QucheWeizhiActivity2;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ApointInstallActivity extends UIParent implements View.OnClickListener {

    /**
     * Read once in onCreate from the "car_id" extra and sent unchanged as carId; null if the extra
     * is missing.
     */
    private String carId;
    private TextView mDayDate;
    private TextView mHourDate;
    /**
     * Holds the chosen appointment time as separate fields with a 1-based month; it starts at the
     * current minute until the user picks a time.
     */
    private DateAdapterItem dateItem;
    /**
     * Display labels for the area picker; the value sent to the server is a label's index plus
     * one.
     */
    private String[] areas = {"上海", "北京", "广州", "深圳"};
    /**
     * Stays -1 until the area dialog is confirmed, which is how checkProfiles knows no area was
     * chosen.
     */
    private int areaId = -1;
    private TextView mAreaTV;
    private TextView mAdressTV;

    /**
     * Request code for the location screen; onActivityResult only reads address, lat and lng for
     * this code.
     */
    private static final int lOCATION_AREA = 1;
    private String address;
    private String lat;
    private String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_appoint_install);
        carId = getIntent().getStringExtra("car_id");
        initviews();
        // Runs after initviews, so the views exist before the default time is set, although the
        // default is never shown in them.
        initdatas();
    }

    private void initdatas() {
        dateItem = new DateAdapterItem();
        Calendar cal = Calendar.getInstance();
        dateItem.year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added here and subtracted again wherever the date
        // is rebuilt.
        dateItem.month = cal.get(Calendar.MONTH) + 1;
        dateItem.day = cal.get(Calendar.DATE);
        dateItem.hour = cal.get(Calendar.HOUR_OF_DAY);
        dateItem.minute = cal.get(Calendar.MINUTE);
    }

    /**
     * Writes two numbers into the view, each zero-padded to two digits and joined by span: month
     * 3, day 7 and "-" give "03-07", and hour 9, minute 5 and ":" give "09:05". Values of 100 or
     * more are written in full.
     */
    private void handlerShowStyle(int month, int day, String span, TextView mDayDate) {
        StringBuffer buffer = new StringBuffer();
        if (month > 9) {
            buffer.append("" + month);
        } else {
            buffer.append("0" + month);
        }
        buffer.append(span);
        if (day > 9) {
            buffer.append("" + day);
        } else {
            buffer.append("0" + day);
        }
        mDayDate.setText(buffer.toString());
    }

    private void initviews() {
        inittitle();
        mDayDate = (TextView) findViewById(R.id.date_day);
        mHourDate = (TextView) findViewById(R.id.date_hour);
        mAreaTV = (TextView) findViewById(R.id.car_type_show);
        mAdressTV = (TextView) findViewById(R.id.appoint_to_location_show);
        findViewById(R.id.car_type_click_area).setOnClickListener(this);
        findViewById(R.id.car_link).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.apoint_time).setOnClickListener(this);
        findViewById(R.id.appoint_to_location).setOnClickListener(this);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent under this request code updates the
        // address, even if only some extras are set.
        if (requestCode == lOCATION_AREA && data != null) {
            address = data.getStringExtra("address");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            mAdressTV.setText(address + "");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void backS(View v) {
        finish();
    }

    private void inittitle() {
        ((TextView) findViewById(R.id.tv_title)).setText("预约安装");
        ((TextView) findViewById(R.id.tv_quanxuan)).setVisibility(View.INVISIBLE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (checkProfiles()) {
                    submitAppoint();
                }

                break;
            case R.id.car_type_click_area:
                showCarType(this, R.id.car_type_click_area, areas);
                break;
            case R.id.apoint_time:
                showDateDialog();
                break;
            case R.id.appoint_to_location:
                // Opens the location picker in mode 3, starting from the city of the device's
                // current location; the choice comes back through onActivityResult.
                Intent intent = new Intent(this, QucheWeizhiActivity2.class);
                intent.putExtra("mode", 3);
                intent.putExtra("initCity", LBSManager.getMyLocation().getCity());
                startActivityForResult(intent, lOCATION_AREA);
                break;
            case R.id.car_link:
                Utils.showTelConfirmDialog(this, "4001234567");
                break;
        }

    }

    public void showDateDialog() {
        // The dialog starts at the present time; the picked time is only stored in
        // handlerSelectTime.
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, Calendar.getInstance().getTimeInMillis());
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                handlerSelectTime(date);
            }
        });
        dialog.show();
    }

    /**
     * Copies the picked epoch millis into dateItem field by field, then shows the date as MM-dd
     * and the time as HH:mm using handlerShowStyle.
     */
    protected void handlerSelectTime(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        dateItem.year = cal.get(Calendar.YEAR);
        dateItem.month = cal.get(Calendar.MONTH) + 1;
        dateItem.day = cal.get(Calendar.DATE);
        dateItem.hour = cal.get(Calendar.HOUR_OF_DAY);
        dateItem.minute = cal.get(Calendar.MINUTE);

        handlerShowStyle(dateItem.month, dateItem.day, "-", mDayDate);
        handlerShowStyle(dateItem.hour, dateItem.minute, ":", mHourDate);
    }

    /**
     * Builds a wheel-picker dialog over des, with indices 0 to des.length - 1. The confirm button
     * handles only the id that is passed in, but it always dismisses the dialog. Closing the
     * dialog without confirming leaves areaId unchanged.
     */
    private void showCarType(ApointInstallActivity context, final int id, final String[] des) {
        View view = View.inflate(context, R.layout.select_des, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_hour);
        picker.setMinValue(0);
        picker.setMaxValue(des.length - 1);
        picker.setDisplayedValues(des);

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                switch (id) {
                    case R.id.car_type_click_area:
                        // areaId is 1-based; the picker index is 0-based
                        areaId = picker.getValue() + 1;
                        mAreaTV.setText(des[areaId - 1]);
                        break;
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Checks the time first, then the area, then the address. It shows a toast for the first
     * failure only and returns false.
     */
    private boolean checkProfiles() {
        boolean result = true;
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        // cal keeps the current seconds and millis, so a time in the current minute gives select
        // == time and is rejected. Because dateItem starts at the creation minute, submitting
        // without picking a time fails here.
        cal.set(dateItem.year, dateItem.month - 1, dateItem.day, dateItem.hour, dateItem.minute);
        long select = cal.getTimeInMillis();

        if (select <= time) {
            Toast.makeText(this, "预约时间太早了，请重新选择时间", Toast.LENGTH_LONG).show();
            result = false;
        } else if (areaId < 0) {
            Toast.makeText(this, "请选择所在区域", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (TextUtils.isEmpty(mAdressTV.getText())) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    private void submitAppoint() {
        RFRequestCallBack callBack = new RFRequestCallBack(this,
                "https://api.carapp.example/index.php?r=car/carInstall");
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setLoadingDialogEnable(true);
        // Values are boxed into an Object map. areaId is an Integer, and lat and lng may be null
        // if no location was returned.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("carId", carId);
        Calendar cal = Calendar.getInstance();
        cal.set(dateItem.year, dateItem.month - 1, dateItem.day, dateItem.hour, dateItem.minute);
        cal.getTimeInMillis();
        // Sends the time in the device's default time zone with minute precision, e.g. hour 14 and
        // minute 5 become "14:05" after the date part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        map.put("time", sdf.format(cal.getTime()));
        map.put("areaId", areaId);
        map.put("address", mAdressTV.getText().toString());
        map.put("lat", lat);
        map.put("lng", lng);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            public void onRequestSuccess(RFResponse res) {
                // Closes the screen only when status is true. Otherwise it shows the msg value
                // under result; start and failure callbacks do nothing beyond the callback's own
                // loading dialog.
                if (res.getBoolean("status")) {
                    finish();
                } else {
                    UHelper.showToast(ApointInstallActivity.this, res.getString("result", "msg"));
                }
            }

            public void onRequestStart() {

            }

            public void onRequestFailure() {

            }
        });
        // The request is sent with the session token from SessionManager.
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }


}
