/*
 * Collects the details of a car to list (nickname, plate, brand, gearbox, colour, age, handover
 * address, description, photos), validates them and posts them as one JSON string to the release
 * endpoint. Values come from text fields, picker dialogs and sub-screens whose results arrive in
 * onActivityResult; the description and photo list come back through the shared DataCenter
 * singleton rather than the result Intent. After a successful post, checkNextStep reads the
 * session user, fetching it first if absent, shows a banner for two seconds and then opens a
 * certificate or ID-card verification screen and finishes.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.quickrent.CarTypeSelectActivity;
import cn.teldevio.chesudi.customview.NumberPicker;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.ChezhuCitizenIdAuthActivity;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;
import cn.teldevio.chesudi.ui.QucheWeizhiActivity2;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.UHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布车辆页
 * 
 */
public class CarAddActivity extends UIParent implements View.OnClickListener {

    private TextView mCarDesTV;
    private TextView mCarLocationTV;
    private EditText mNikeNameTV;
    private EditText mCarNum;
    private TextView mCarAreaTV;
    private TextView mCarAgeTV;
    private TextView mCarColorTV;
    private TextView mCarAWT;
    private TextView mCarType;
    
    /**
     * age and color stay 0 until picked and are stored as picker index + 1, so checkProfile treats
     * values <= 0 as unset.
     */
    private int age;
    private int color;
    /**
     * Stores the raw picker index into speedtype (0 or 1); -1 means no gearbox chosen and blocks
     * submission.
     */
    private int awt = -1;
    private String typeName = "";
    private String typeId;
    /**
     * Plate prefix (province + letter) that submitCar puts in front of the typed plate digits;
     * replaced by the province dialog.
     */
    private String area = "沪A";
    private String address;
    /**
     * lat and lng are kept as the strings returned by the location screen and sent unchanged.
     */
    private String lat;
    private String lng;

    /**
     * Request codes that let onActivityResult tell which sub-screen returned.
     */
    private static final int CAR_DES = 1;
    private static final int lOCATION_AREA = 2;
    private static final int CAR_TYPE = 3;
    private static final int CAR_IMAGE = 4;
    /**
     * Stays null until the photo screen returns with data; while null, no carPhoto object is sent.
     */
    private List<ImageWraper> wrappers;
    /**
     * Its width is read at click time and passed to the photo screen as "view_width".
     */
    private View viewWidth;
    /**
     * Overlay banner shown by checkNextStep for 2 seconds before moving on.
     */
    private View toast;
    private String cardes = "";
    /**
     * Holds the result code returned by the description screen; submitCar sends it minus 2.
     */
    private int descAudit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_add);
        // Gives DataCenter a fresh empty photo list before anything else; the photo screen's
        // result is later read back from the same singleton.
        List<ImageWraper> ws = new ArrayList<ImageWraper>();
        DataCenter.getInstance(this).changeWraper(ws);
        initview();
        initdata();
    }

    /**
     * 返回
     */
    public void backS(View v) {
        finish();
    }

    /**
     * Loads the picker arrays from resources; must run before any dialog opens, since both
     * showCarType variants index these arrays.
     */
    private void initdata() {
        provices = getResources().getStringArray(R.array.provinces);
        colors = getResources().getStringArray(R.array.colors);
        ages = getResources().getStringArray(R.array.ages);
    }

    /**
     * Binds every click area to this activity's onClick and keeps references to the labels that
     * show chosen values.
     */
    private void initview() {
        toast = findViewById(R.id.toast);
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.fabucheliang));
        TextView quanxuan = (TextView) findViewById(R.id.tv_quanxuan);
        quanxuan.setVisibility(View.INVISIBLE);

        viewWidth = findViewById(R.id.layout_width);

        findViewById(R.id.submit).setOnClickListener(this);

        findViewById(R.id.car_des_click_area).setOnClickListener(this);
        mCarDesTV = (TextView) findViewById(R.id.car_des_show);

        findViewById(R.id.car_image_click_area).setOnClickListener(this);

        findViewById(R.id.car_location_click_area).setOnClickListener(this);
        mCarLocationTV = (TextView) findViewById(R.id.car_location_show);

        findViewById(R.id.car_age_click_area).setOnClickListener(this);
        mCarAgeTV = (TextView) findViewById(R.id.car_age_show);

        findViewById(R.id.car_color_click_area).setOnClickListener(this);
        mCarColorTV = (TextView) findViewById(R.id.car_color_show);

        findViewById(R.id.car_awt_click_area).setOnClickListener(this);
        mCarAWT = (TextView) findViewById(R.id.car_awt_show);

        findViewById(R.id.car_type_click_area).setOnClickListener(this);
        mCarType = (TextView) findViewById(R.id.car_type_show);

        findViewById(R.id.car_num_area).setOnClickListener(this);
        mCarAreaTV = (TextView) findViewById(R.id.car_num_area_hint);
        mCarNum = (EditText) findViewById(R.id.car_num_digital);

        mNikeNameTV = (EditText) findViewById(R.id.name_nikk);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch needs a non-null Intent, so a sub-screen that closes without one leaves the
        // earlier values untouched; unmatched codes fall through to super.
        if (requestCode == CAR_TYPE && data != null) { // 车辆品牌
            typeId = data.getStringExtra("typeId");
            typeName = data.getStringExtra("typeName");
            // An empty typeId clears the label, and checkProfile will then refuse submission until
            // a brand is picked.
            if (TextUtils.isEmpty(typeId)) {
                mCarType.setText("");
            } else {
                mCarType.setText(typeName);
            }
        } else if (requestCode == lOCATION_AREA && data != null) {
            address = data.getStringExtra("address");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");

            mCarLocationTV.setText(address);
        } else if (requestCode == CAR_DES && data != null) {
            // The description text is read from DataCenter, not from the returned Intent.
            cardes = DataCenter.getInstance(getApplicationContext()).getCarDes();
            mCarDesTV.setText(cardes);
            // The result code itself carries the description's audit value.
            descAudit = resultCode;
        } else if (requestCode == CAR_IMAGE && data != null) {
            // Photo entries are read from DataCenter; only their status and imageId are used when
            // submitting.
            wrappers = DataCenter.getInstance(getApplicationContext()).getImageWrappers();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit: // 提交
                // Submits only when every required field passes checkProfile.
                if (checkProfile())
                    submitCar();
                break;

            case R.id.car_num_area: // 选择车牌号
                // Opens the two-column province/letter dialog that sets the plate prefix.
                showCarType(this);
                break;

            case R.id.car_type_click_area:
                // checkPlateNo returns true unconditionally, so this and the other guarded cases
                // always proceed.
                if (checkPlateNo()) {
                    Intent t = new Intent(this, CarTypeSelectActivity.class);
                    // Passes "hide" as true to the brand selection screen.
                    t.putExtra("hide", true);
                    startActivityForResult(t, CAR_TYPE);
                }
                break;

            case R.id.car_awt_click_area:
                if (checkPlateNo())
                    showCarType(this, R.id.car_awt_click_area, speedtype);
                break;

            case R.id.car_color_click_area:
                if (checkPlateNo())
                    showCarType(this, R.id.car_color_click_area, colors);
                break;

            case R.id.car_age_click_area:
                if (checkPlateNo())
                    showCarType(this, R.id.car_age_click_area, ages);
                break;

            case R.id.car_location_click_area:
                if (checkPlateNo()) {
                    Intent intent = new Intent(this, QucheWeizhiActivity2.class);
                    // Opens the location screen in mode 2, seeded with the city of the current LBS
                    // location.
                    intent.putExtra("mode", 2);
                    intent.putExtra("initCity", LBSManager.getMyLocation().getCity());
                    this.startActivityForResult(intent, lOCATION_AREA);
                }
                break;

            case R.id.car_image_click_area:
                if (checkPlateNo()) {
                    // Read at click time, after layout, so the measured width is available.
                    int viewwidth = viewWidth.getWidth();
                    Intent t = new Intent(this, CarImageActivity.class);
                    t.putExtra("view_width", viewwidth);
                    t.putExtra("carId", "");
                    startActivityForResult(t, CAR_IMAGE);
                }
                break;

            case R.id.car_des_click_area:
                if (checkPlateNo()) {
                    Intent t = new Intent(this, CarInfoDesActivity.class);
                    // Hands the current description to the description screen so it can be edited.
                    t.putExtra("self_des", cardes);
                    startActivityForResult(t, CAR_DES);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds the payload from the activity's fields; checkProfile has already ensured the required
     * ones are set, while description and photos are optional.
     */
    private void submitCar() {
        RFRequestCallBack callBack = new RFRequestCallBack(this,
                "https://api.carservice.example/index.php?r=car/releaseCarInfo");
        RFRequestManager manager = RFRequestManager.getInstance();
        callBack.setLoadingDialogEnable(true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        JSONObject object = new JSONObject();
        try {
            object.put("name", mNikeNameTV.getText().toString());
            // The plate is the prefix plus typed digits, e.g. "沪A" + "12345" gives "沪A12345".
            object.put("carNumber", area + mCarNum.getText().toString());
            object.put("carType", typeId);
            object.put("changespeedType", awt);
            object.put("address", address);
            object.put("lng", lng);
            object.put("lat", lat);
            object.put("color", color);
            object.put("age", age);
            // The description is sent only when non-empty, with CR and LF removed; descAudit - 2
            // turns, e.g., a result code of 3 into 1.
            if (!TextUtils.isEmpty(cardes)) {
                String cardess = cardes.replaceAll("\r|\n", "");
                object.put("desc", cardess);
                object.put("descAudit", descAudit - 2);
            }
            if (wrappers != null) {

                JSONObject param = new JSONObject();

                // Keys are 1-based list positions and skipped entries leave gaps: for [uploaded,
                // status 1, uploaded] the keys are imgPos1 and imgPos3.
                for (int i = 0; i < wrappers.size(); i++) {
                    ImageWraper w = wrappers.get(i);
                    if (w != null && w.status == 0 && !TextUtils.isEmpty(w.imageId)) {
                        int temp = i + 1;
                        param.put("imgPos" + temp, w.imageId);
                    }
                }

                object.put("carPhoto", param);
            }

            // The whole payload travels as one string under the "data" key.
            map.put("data", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On success the new car's id drives the next step; otherwise the server message
                // is shown as a toast.
                if (res.getBoolean("status")) {
                    final String carId = res.getString("result", "carId");
                    checkNextStep(carId);
                } else {
                    UHelper.showToast(CarAddActivity.this, res.getString("result", "msg"));
                }

            }

            @Override
            public void onRequestFailure() {
            }
        });
        // Posts with the session token.
        manager.post(map, callBack,SessionManager.getInstance().getToken());
    }

    /**
     * Fetches the current user's status when the session has no user, saves it in the application,
     * then re-runs checkNextStep with the same carId; a false status or failure ends the flow
     * silently.
     */
    private void getUserStatus(final String carId) {
        RFRequestCallBack callBack = new RFRequestCallBack(this,
                "https://api.carservice.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {

                if (res.getBoolean("status")) {
                    User mUserInfo = res.getRFEntityObj("result", "userInfo", new User());

                    ((ClientApp) getApplicationContext()).saveLoginUser(mUserInfo, res.getResult());
                    checkNextStep(carId);
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(map, callBack,SessionManager.getInstance().getToken());
    }

    /**
     * Chooses where to go after publishing from the session user: identityStatus 2 or a checked ID
     * number leads to the certificate screen, anything else to the ID-card screen.
     */
    protected void checkNextStep(final String carId) {
        User user = SessionManager.getInstance().getUser();
        if (user == null) {
            getUserStatus(carId);
        } else {

            // identityStatus 2 and isIDNumCheck() both produce the same "published" banner and the
            // same certificate screen.
            if (user.identityStatus == 2) {
                ((TextView) toast.findViewById(R.id.toast_show)).setText("车辆已发布！\n补全证件将使您的车辆更容易被租客看到");
                toast.setVisibility(View.VISIBLE);
                // After 2000 ms the banner is hidden, the next screen opens with the carId and
                // this activity finishes, so Back does not return to the form.
                toast.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        toast.setVisibility(View.GONE);
                        Intent t = new Intent(CarAddActivity.this, ChezhuZhengjianAuthActivity2.class);
                        t.putExtra("carId", carId);
                        startActivity(t);
                        finish();
                    }
                }, 2000);
            } else {
                if (user.isIDNumCheck()) {
                    ((TextView) toast.findViewById(R.id.toast_show)).setText("车辆已发布！\n补全证件将使您的车辆更容易被租客看到");
                    toast.setVisibility(View.VISIBLE);
                    toast.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            toast.setVisibility(View.GONE);
                            Intent t = new Intent(CarAddActivity.this, ChezhuZhengjianAuthActivity2.class);
                            t.putExtra("carId", carId);
                            startActivity(t);
                            finish();
                        }
                    }, 2000);
                } else {
                    ((TextView) toast.findViewById(R.id.toast_show)).setText("您的车辆信息已经提交，\n只需验证身份证就能正式对外发布");
                    toast.setVisibility(View.VISIBLE);
                    toast.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            toast.setVisibility(View.GONE);
                            Intent t = new Intent(CarAddActivity.this, ChezhuCitizenIdAuthActivity.class);
                            t.putExtra("carId", carId);
                            startActivity(t);
                            finish();
                        }
                    }, 2000);
                }
            }
        }

    }

    /**
     * Always returns true, so no click in onClick is blocked by it.
     */
    private boolean checkPlateNo() {
        boolean result = true;
        return result;
    }

    /**
     * Shows a one-column picker over des (indices 0 to des.length - 1); the confirm button stores
     * the value for the area identified by id, while tapping outside cancels without changing
     * anything.
     */
    protected void showCarType(Context context, final int id, final String[] des) {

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

            @Override
            public void onClick(View v) {
                switch (id) {
                    case R.id.car_awt_click_area:
                        // The index is stored as-is and used to label the field, e.g. 1 shows
                        // "自动挡" and sends changespeedType 1.
                        awt = picker.getValue();
                        mCarAWT.setText(speedtype[awt]);
                        break;

                    case R.id.car_color_click_area:
                        // Stored one above the index so 0 can mean unset, e.g. the first colour is
                        // index 0 and sends color 1.
                        color = picker.getValue() + 1;
                        mCarColorTV.setText(des[picker.getValue()]);
                        break;

                    case R.id.car_age_click_area:
                        // The label is built from the number, not from des, e.g. index 2 gives age
                        // 3 and shows "3年".
                        age = picker.getValue() + 1;
                        mCarAgeTV.setText(age + "年");
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows province and letter pickers side by side; confirming joins them into the plate prefix.
     */
    protected void showCarType(Context context) {
        View view = View.inflate(context, R.layout.car_add_provice_select, null);

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        final NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.hour);
        picker1.setMinValue(0);
        picker1.setMaxValue(provices.length - 1);
        picker1.setDisplayedValues(provices);

        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.np_hour);
        picker.setMinValue(0);
        picker.setMaxValue(letters.length - 1);
        picker.setDisplayedValues(letters);

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // E.g. province index 0 with letter index 1 yields provices[0] + "B".
                area = provices[picker1.getValue()] + letters[picker.getValue()];
                mCarAreaTV.setText(area);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks the fields in form order and shows a long toast only for the first missing one;
     * returns true only when all are present.
     */
    private boolean checkProfile() {
        boolean result = false;
        if (TextUtils.isEmpty(mNikeNameTV.getText())) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(area) || TextUtils.isEmpty(mCarNum.getText())) {
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(typeId)) {
            Toast.makeText(this, "请选择车辆品牌", Toast.LENGTH_LONG).show();
        } else if (age <= 0) {
            Toast.makeText(this, "请选择车龄", Toast.LENGTH_LONG).show();
        } else if (color <= 0) {
            Toast.makeText(this, "请选择车辆颜色", Toast.LENGTH_LONG).show();
        } else if (awt < 0) {
            Toast.makeText(this, "请选择变速箱", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请设置交车地址", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    private String[] provices;
    private String[] colors;
    private String[] ages;
    /**
     * Letters A to Z for the second column of the plate prefix dialog.
     */
    private String[] letters = {
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"
    };

    /**
     * Index order matches the awt value sent to the server: 0 manual, 1 automatic.
     */
    private String[] speedtype = {
            "手动挡", "自动挡"

    };

}
