/*
 * Lets a car owner edit a car's rental settings and save them to the server: hand-over location,
 * daily and hourly rent, fuel cost, pick-up method, description, unavailable dates and an
 * electronic fence. onCreate binds the views, reads the logged-in user from the cached login
 * response to choose the car id, and then fetches the car. When that fetch succeeds, getCarData
 * copies the car's values into fields, displayCarMsg renders them and initDate builds the week
 * strip. Each settings row opens its own editor activity under a request code, and
 * onActivityResult writes the returned values into both the fields and carInfo. The save button
 * (tijiao) posts the fields, not carInfo, so the fields are what the server receives.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.DateAdapter_H;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.entity.Gas;
import cn.teldevio.chesudi.entity.Location;
import cn.teldevio.chesudi.entity.Point;
import cn.teldevio.chesudi.entity.RentMoney;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the back arrow, save button, customer-service row and
 * fence views registered in initView all route through onClick.
 */
public class SetCarMsg extends UIParent implements View.OnClickListener {

    private LinearLayout llo_lianxi_kefu;
    private TextView tv_location;
    private TextView tv_youfei;
    private TextView tv_zujin;
    private TextView tv_miaoshu;
    private TextView tv_getCatType;
    //顶部按钮
    private TextView tv_middle;//顶部标题中间内容
    private ImageView img_left;//顶部标题左按钮
    private TextView tv_right;//顶部标题右按钮

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell the editors'
     * replies apart. The fence editor uses the literal 8 instead of a constant, so a new constant
     * must not take the value 8.
     */
    private final int REQUESTCODE_ZUJIN = 1;
    private final int REQUESTCODE_YOUFEI = 2;
    private final int REQUESTCODE_QUCHE = 3;
    private final int REQUESTCODE_MIAOSHU = 4;
    private final int REQUESTCODE_CARMSG = 5;
    private final int REQUEST_CALENDAR = 6;
    private final int REQUEST_LOCATION = 7;

    //日历相关控件
    private GridView gv_date;
    private DateAdapter_H dateAdapter;
    private ArrayList<String> list_zhou;
    private ArrayList<String> list_time;

    //来源业务标识
    private int addCarType;

    private String carId;
    private User user;
    private CarInfo carInfo;
    /**
     * Rent per day and per hour. Each is 0 when the server sends an empty or "null" string, and
     * they are posted as rentDay and rentHour.
     */
    private double zujin_day, zujin_hour; //租金
    /**
     * Coordinates kept as strings. Both must be non-empty before the fence switch toggles or
     * tijiao posts. They start empty, so until a location is known both actions are blocked.
     */
    private String carLng = ""; //地点
    private String carLat = ""; //地点
    private String address = "";
    private String miaoshu; //车辆描述
    /**
     * Pick-up method: 0 shows the self pick-up text and 1 the face-to-face hand-over text, while
     * other values leave the label unchanged. It is sent only when not negative.
     */
    private int getCarType = 1; //取车方式
    /**
     * Fuel consumption. Its product with the gas price, divided by 100, is the per-km fuel cost
     * shown in tv_youfei.
     */
    private double youfei; //加油量
    private int gasUseType; //加油方式
    /**
     * Unavailable periods as the JSON array string that is sent to the server. It is built from
     * carInfo by getDiableDay and replaced verbatim by the calendar editor's reply.
     */
    private String diableDay;

    // 微栏的开关状态
    private boolean swtichOnoff;
    private ImageView mSwitchOnOff;
    private TextView mMilesTV;
    // 围栏开关开状态需要的资源
    private Drawable onSrc;
    // 围栏开关关状态需要的资源
    private Drawable offSrc;
    // 围栏设置的view
    private View mWeilanSeting;
    // 围栏半径
    private int switchRadius = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_car_msg);
        // Type 2 means the caller passes a specific car id in the intent. Any other value,
        // including the default 0, makes getData use the owner's own car.
        addCarType = getIntent().getIntExtra("type", 0);

        // Both switch images are loaded once here because setWeilan and updataCarInfo swap between
        // them on every toggle.
        onSrc = getResources().getDrawable(R.drawable.switch_on);
        offSrc = getResources().getDrawable(R.drawable.switch_off);

        // The order matters: the views must exist before getCarDetail's callback fills them, and
        // getData must set carId before getCarDetail puts it into the request.
        initView();
        getData();
        getCarDetail();

    }

    private void getData() {

        // The login response cached on ClientApp is parsed for result.userInfo. A JSONException is
        // only printed, which leaves user and carId null.
        ClientApp app = (ClientApp) getApplication();
        String response = app.getRes();


        try {
            JSONObject jsonContent = new JSONObject(response);
            JSONUtils jutils = new JSONUtils(jsonContent);
            user = jutils.getRFEntity(jsonContent, "result", "userInfo", new User());
            if (addCarType == 2) {
                carId = getIntent().getStringExtra("carid");
            } else {
                carId = user.getOwner().getCarId();
            }

            LogUtils.i("\n carId == " + carId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView() {

        // Both the switch image and the row that holds it are registered, so a tap on either
        // toggles the fence.
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        img_left = (ImageView) findViewById(R.id.img_left);
        llo_lianxi_kefu = (LinearLayout) findViewById(R.id.llo_lianxi_kefu);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.save));
        tv_right.setVisibility(View.VISIBLE);


        tv_middle.setText(getString(R.string.set_jiaoche_msg));
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_zujin = (TextView) findViewById(R.id.tv_zujin);
        tv_youfei = (TextView) findViewById(R.id.tv_youfei);
        tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
        tv_getCatType = (TextView) findViewById(R.id.tv_getCatType);
        mWeilanSeting = findViewById(R.id.set_weilan_guards);
        // 电子围栏开关
        mSwitchOnOff = (ImageView) findViewById(R.id.weilan_set_onoff009);
        // 电子围栏显示的数据
        mMilesTV = (TextView) findViewById(R.id.set_weilan_guard1);

        findViewById(R.id.weilan_set_onoff009).setOnClickListener(this);
        findViewById(R.id.switch_weilan_onoff).setOnClickListener(this);
        mWeilanSeting.setOnClickListener(this);
        llo_lianxi_kefu.setOnClickListener(this);
        img_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

    }

    /**
     * 日历相关显示
     */
    private void initDate() {

        // Runs only after carInfo has loaded, because the adapter is given carInfo to mark
        // unavailable days. A tap on any cell opens the full calendar editor under the same
        // request code that buKeZuRiQi uses.
        gv_date = (GridView) findViewById(R.id.gv_date);
        dateAdapter = new DateAdapter_H(this);
        getTime();
        dateAdapter.setList(list_zhou);
        dateAdapter.setListDate(list_time);
        dateAdapter.setCar(carInfo);
        gv_date.setAdapter(dateAdapter);

        gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SetCarMsg.this, CalendarActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("carinfo", carInfo);
                startActivityForResult(intent, REQUEST_CALENDAR);
            }

        });

    }

    /**
     * 获取当前周和日期
     */
    private void getTime() {
        // Weekday labels start with Sunday to line up with Calendar's DAY_OF_WEEK numbering, where
        // 1 is Sunday and 7 is Saturday.
        list_zhou = new ArrayList<String>();
        list_zhou.add("日");
        list_zhou.add("一");
        list_zhou.add("二");
        list_zhou.add("三");
        list_zhou.add("四");
        list_zhou.add("五");
        list_zhou.add("六");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Moving the calendar to day 1 and then day 7 of the current week gives the range's start
        // and end. With a Sunday-first week on a Wednesday, from is three days back and to is
        // three days ahead.
        cal.set(Calendar.DAY_OF_WEEK, 1);
        String from = sdf.format(cal.getTime());
        cal.set(Calendar.DAY_OF_WEEK, 7);
        String to = sdf.format(cal.getTime());
        // list_time holds the dates between from and to as DateUtil.getDateList returns them. The
        // loop below only logs them.
        list_time = DateUtil.getDateList(from, to);
        for (int i = 0; i < list_time.size(); i++) {
            LogUtils.i("本周时间 == " + list_time.get(i));
        }
    }

    /**
     * 取车方式
     *
     * @param view
     */
    public void quCheFangShi(View view) {

        // Each row editor opens only after carInfo has loaded; before that, a tap does nothing.
        if (carInfo != null) {

            Intent intent = new Intent(this, QuCheFangShi.class);
            intent.putExtra("carinfo", carInfo);
            startActivityForResult(intent, REQUESTCODE_QUCHE);
        }

    }

    /**
     * 车辆描述
     *
     * @param view
     */
    public void cheLiangMiaoShu(View view) {

        if (carInfo != null) {

            Intent intent = new Intent(this, CheLiangMiaoShuActivity.class);
            intent.putExtra("type", 2);
            // The editor starts from the description stored in carInfo, which onActivityResult
            // keeps in step with miaoshu.
            intent.putExtra("miaoshu", carInfo.getCarDesc());
            startActivityForResult(intent, REQUESTCODE_MIAOSHU);
        }

    }

    /**
     * 油费
     *
     * @param view
     */
    public void youFei(View view) {

        if (carInfo != null) {

            Intent intent = new Intent(this, YouFeiActivity.class);
            intent.putExtra("type", 2);
            // Relies on carInfo carrying a car detail object for the car type id and name.
            intent.putExtra("carTypeId", carInfo.getCarDetail().getCarTypeId());
            intent.putExtra("carType", carInfo.getCarDetail().getCarType());
            intent.putExtra("carinfo", carInfo);
            LogUtils.i("carinfo   == " + carInfo);
            startActivityForResult(intent, REQUESTCODE_YOUFEI);
        }

    }

    /**
     * 租金
     *
     * @param view
     */
    public void zuJin(View view) {

        if (carInfo != null) {

            Intent intent = new Intent(this, ZhuJinSetActivity.class);
            // Passes the current rent fields rather than carInfo, so the editor opens on the
            // values last shown.
            intent.putExtra("day", zujin_day);
            intent.putExtra("hour", zujin_hour);
            startActivityForResult(intent, REQUESTCODE_ZUJIN);
        }
    }

    /**
     * 不可租日期
     *
     * @param view
     */
    public void buKeZuRiQi(View view) {
        // Same launch as tapping the week strip. A tap before the car has loaded is only logged.
        if (carInfo == null) {
            LogUtils.i("carInfo == null ");
        } else {
            Intent intent = new Intent(this, CalendarActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("carinfo", carInfo);
            startActivityForResult(intent, REQUEST_CALENDAR);
        }
    }

    /**
     * 交车地点
     *
     * @param view
     */
    public void jiaoCheDiDian(View view) {

        if (carInfo == null) {

            LogUtils.i("carInfo == null ");

        } else {

            Intent intent = new Intent(this, SetTakeCarLocation.class);
            intent.putExtra("type", 2);
            // The extra key here is carInfo with a capital I, unlike the carinfo key the other
            // editors receive.
            intent.putExtra("carInfo", carInfo);
            startActivityForResult(intent, REQUEST_LOCATION);
        }

    }

    @Override
    public void onClick(View v) {
        // isTrue marks a missing location. Without one, the fence switch does not toggle and a
        // prompt asks for the hand-over location first.
        boolean isTrue = false;
        switch (v.getId()) {
            case R.id.img_left:
                SetCarMsg.this.finish();
                break;
            case R.id.switch_weilan_onoff:
            case R.id.weilan_set_onoff009:
                if (TextUtils.isEmpty(carLat) || TextUtils.isEmpty(carLng)) {
                    isTrue = true;
                }
                if (isTrue) {
                    UHelper.showToast(SetCarMsg.this, "亲，请先设置交车地点！");
                    return;
                }
                updataCarInfo();
                break;
            case R.id.llo_lianxi_kefu:
                lianXiKeFu();
                break;
            case R.id.set_weilan_guards:
                // 进入围栏
                Intent intent = new Intent(this, DianZiWeiLanSettingActivity.class);
                // Packs the current coordinates and radius into a Location so the fence editor
                // opens on them. Its reply comes back under request code 8.
                Location loc = new Location();
                Point point = new Point();
                point.setLat(carLat);
                point.setLng(carLng);
                loc.setPoint(point);
                intent.putExtra("notify", false);
                loc.electronicFence = switchRadius;
                intent.putExtra("location", loc);
                startActivityForResult(intent, 8);
                break;
            case R.id.tv_right:
                tijiao();
                break;
            default:
                break;
        }

    }

    /**
     * 切换电子围栏开关
     */
    private void updataCarInfo() {

        // Flips only the local fence state; nothing is sent until tijiao. Turning it on shows the
        // radius row, and a stored radius below 5 is displayed as 50 without changing
        // switchRadius.
        if (this.swtichOnoff) {
            mWeilanSeting.setVisibility(View.INVISIBLE);
            swtichOnoff = false;
            mSwitchOnOff.setImageDrawable(offSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
        } else {
            mWeilanSeting.setVisibility(View.VISIBLE);
            mSwitchOnOff.setImageDrawable(onSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            swtichOnoff = true;
            int milese = switchRadius < 5 ? 50 : switchRadius;
            mMilesTV.setText(milese + "公里");
        }
    }

    /**
     * 获取车辆信息
     */
    public void getCarDetail() {
        // Fetches the car by carId behind a loading dialog. If status is true, carInfo is built
        // from result.carInfo, and a missing car shows a toast and closes the screen. A false
        // status or a failed request leaves carInfo null, so every row editor stays inert.
        RFRequestCallBack callBack = new RFRequestCallBack(SetCarMsg.this,
                "https://api.carapp.example/index.php?r=car/getCarInfo");
        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("carId", carId);
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {
                LogUtils.i(response.getResult().toString() + "");
                boolean dataState = response.getBoolean("status");

                if (dataState) {
                    carInfo = response.getRFEntityObj("result", "carInfo", new CarInfo());
                    // 显示数据相关
                    LogUtils.d("**************************************************\n");
                    LogUtils.i(String.valueOf(carInfo));
                    LogUtils.d("**************************************************\n");
                    if (carInfo == null) {
                        UHelper.showToast(SetCarMsg.this, R.string.car_bucunzai);
                        SetCarMsg.this.finish();
                    } else {
                        // Fields and labels are filled first, then the week strip is built from
                        // the same carInfo.
                        getCarData();
                        initDate();
                    }
                }

            }

            @Override
            public void onRequestFailure() {

            }


        });

        requestManager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    public void getCarData() {
        // Copies carInfo into the editable fields, then refreshes the labels. carInfo's rent, its
        // location with a point, and its gas must all be non-null here.
        diableDay = getDiableDay();
        // Rent arrives as strings. Empty text or the literal "null" becomes 0, and anything else
        // goes through Double.valueOf, so non-numeric text throws NumberFormatException. For
        // example, "120" gives 120.0.
        if (StringUtils.isEmpty(carInfo.getRentMoney().getDay()) ||
                "null".equals(carInfo.getRentMoney().getDay())) {
            zujin_day = 0;
        } else {
            zujin_day = Double.valueOf(carInfo.getRentMoney().getDay());
        }

        if (StringUtils.isEmpty(carInfo.getRentMoney().getHour())
                || "null".equals(carInfo.getRentMoney().getHour())) {
            zujin_hour = 0;
        } else {

            zujin_hour = Double.valueOf(carInfo.getRentMoney().getHour());
        }

        // These coordinates gate both the fence switch and saving.
        carLng = carInfo.getLocation().getPoint().getLng();
        carLat = carInfo.getLocation().getPoint().getLat();
        youfei = carInfo.getGas().getGasConsume();

        address = carInfo.getLocation().getAddress();
        getCarType = carInfo.getGetCarType();
        gasUseType = carInfo.getGas().getGasType();
        miaoshu = carInfo.getCarDesc();

        displayCarMsg();
    }

    //显示车辆信息
    private void displayCarMsg() {
        // An empty or "null" address or description leaves the layout's existing text in place.
        if (!StringUtils.isEmpty(address) && !"null".equals(address)) {
            tv_location.setText(address + "");
        }

        if (!StringUtils.isEmpty(miaoshu) && !"null".equals(miaoshu)) {
            tv_miaoshu.setText(miaoshu + "");
        }

        if (getCarType == 0) {
            tv_getCatType.setText(getString(R.string.zizhu_quche));
        } else if (getCarType == 1) {
            tv_getCatType.setText(getString(R.string.dangmian_jiaoche));
        }

        // With day 120 and hour 15 this reads: currency sign, 120.0, per-day text, two spaces,
        // currency sign, 15.0, per-hour text. Doubles always print with a decimal part.
        tv_zujin.setText(getString(R.string.rmb) + zujin_day
                + getString(R.string.yuan_per_day) + "  "
                + getString(R.string.rmb) + zujin_hour
                + getString(R.string.yuan_per_hour));

        double daoFei;
        // Fuel cost per km is consumption times price divided by 100. For consumption 8 and price
        // 6.5 that is 52 / 100 = 0.52.
        daoFei = DecimalUtils.mul(carInfo.getGas().getGasConsume(), carInfo.getGas().getGasPrice());
        daoFei = DecimalUtils.div(daoFei, 100);

        tv_youfei.setText(daoFei + getString(R.string.yuan_per_km));
        // 显示数据相关
        setWeilan(carInfo.getLocation().electronicFenceStatus, carInfo.getLocation().electronicFence);
    }

    /**
     * 自动设置围栏信息
     */
    private void setWeilan(int status, float miles) {
        // A status of 0 or below means off, and any positive status means on. In both branches the
        // radius is truncated to an int and values under 5 become 50, so 3.9 gives 50 and 12.7
        // gives 12. Only the on branch writes the radius label.
        if (status <= 0) {
            mWeilanSeting.setVisibility(View.INVISIBLE);
            swtichOnoff = false;
            mSwitchOnOff.setImageDrawable(offSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            if ((int) miles < 5) {
                switchRadius = 50;
                miles = switchRadius;
            }
            switchRadius = (int) miles;
        } else {
            mWeilanSeting.setVisibility(View.VISIBLE);
            mSwitchOnOff.setImageDrawable(onSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            swtichOnoff = true;
            if ((int) miles < 5) {
                switchRadius = 50;
                miles = switchRadius;
            }
            switchRadius = (int) miles;
            mMilesTV.setText(switchRadius + "公里");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch below reads extras, so any reply that comes back without an Intent is
        // ignored and the fields keep their values.
        if (data == null) {
            return;
        }

        // Rent and pick-up replies require RESULT_OK. The other editors' replies are taken on any
        // result code as long as they carry data.
        if (requestCode == REQUESTCODE_ZUJIN && resultCode == RESULT_OK) { //租金
            zujin_day = data.getDoubleExtra("zujin_day", 0);
            zujin_hour = data.getDoubleExtra("zujin_hour", 0);

            // The same values are written into carInfo, so later editors that receive carInfo
            // start from them.
            RentMoney rentMoney = carInfo.getRentMoney();
            rentMoney.setDay(zujin_day + "");
            rentMoney.setHour(zujin_hour + "");
            carInfo.setRentMoney(rentMoney);

            tv_zujin.setText(getString(R.string.rmb) + zujin_day
                    + getString(R.string.yuan_per_day) + "  "
                    + getString(R.string.rmb) + zujin_hour
                    + getString(R.string.yuan_per_hour));
        } else if (requestCode == REQUESTCODE_YOUFEI) { //油费
            gasUseType = data.getIntExtra("PetroUseType", 0);
            youfei = data.getDoubleExtra("youfei", 0);
            // The price is used only for the label. carInfo's gas price is not updated and the
            // price is not sent.
            double price = data.getDoubleExtra("price", 0);

            Gas gas = carInfo.getGas();
            gas.setGasType(gasUseType);
            gas.setGasConsume(youfei);
            carInfo.setGas(gas);

            LogUtils.i("PetroUseType  ==  " + gasUseType);
            double sum = 0;
            sum = DecimalUtils.mul(youfei, price);
            tv_youfei.setText((DecimalUtils.div(sum, 100)) + getString(R.string.yuan_per_km));

        } else if (requestCode == REQUESTCODE_QUCHE && resultCode == RESULT_OK) {//取车方式
            // Stored both in the field sent by tijiao and in carInfo, which the pick-up editor
            // reopens with.
            getCarType = data.getIntExtra("type", 0);
            carInfo.setGetCarType(getCarType);
            if (getCarType == 0) {
                tv_getCatType.setText(getString(R.string.zizhu_quche));
            } else if (getCarType == 1) {
                tv_getCatType.setText(getString(R.string.dangmian_jiaoche));
            }

        } else if (requestCode == REQUESTCODE_MIAOSHU) { //车辆描述
            // A null description clears miaoshu and carInfo's description but leaves the label
            // unchanged.
            miaoshu = data.getStringExtra("miaoshu");

            carInfo.setCarDesc(miaoshu);
            if (!StringUtils.isEmpty(miaoshu) && !"null".equals(miaoshu)) {

                tv_miaoshu.setText(miaoshu);
            }


        } else if (requestCode == REQUEST_CALENDAR) {//不可租日期

            // The reply is a JSON array of objects with from and to. It is kept verbatim in
            // diableDay for tijiao and also parsed into carInfo so the week strip can mark those
            // days.
            diableDay = data.getStringExtra("diableDay");

            if (!StringUtils.isEmpty(diableDay) && !"null".equals(diableDay)) {

                ArrayList<DiableDay> list_diable = new ArrayList<>();
                // A malformed entry stops parsing at that point. Entries parsed before it are
                // still stored in carInfo.
                try {
                    JSONArray jsonArray = new JSONArray(diableDay);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object_diable = new JSONObject(jsonArray.getString(i));

                        DiableDay diabday = new DiableDay();
                        diabday.setTo(object_diable.getString("to"));
                        diabday.setFrom(object_diable.getString("from"));
                        list_diable.add(diabday);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                carInfo.setDiableDay(list_diable);

                //更新日历
                dateAdapter.setList(list_zhou);
                dateAdapter.setListDate(list_time);
                dateAdapter.setCar(carInfo);
                dateAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_LOCATION) {
            if (data != null) {
                // Address and coordinates go into the fields, which tijiao sends, and into
                // carInfo's location point, which the other editors receive.
                address = data.getStringExtra("address");
                carLng = data.getStringExtra("lng");
                carLat = data.getStringExtra("lat");

                Location location = carInfo.getLocation();
                location.setAddress(address);

                Point point = location.getPoint();
                point.setLat(carLat);
                point.setLng(carLng);

                location.setPoint(point);
                carInfo.setLocation(location);

                if (!StringUtils.isEmpty(address) && !"null".equals(address)) {

                    tv_location.setText(address);
                }
            }
        } else if (requestCode == 8) {
            // 电子围栏
            if (data == null) {
                switchRadius = 50;
                mMilesTV.setText(switchRadius + "公里");
                return;
            }
            // The radius defaults to 50 when the extra is absent, and tijiao still sends 50 for
            // any radius below 5.
            switchRadius = data.getIntExtra("switchRadius", 50);
            mMilesTV.setText(switchRadius + "公里");
        }

    }

    /**
     * 提交
     */
    public void tijiao() {
        // Saving needs both coordinates, the same check the fence switch uses.
        boolean isTrue = false;
        if (TextUtils.isEmpty(carLat) || TextUtils.isEmpty(carLng)) {
            isTrue = true;
        }
        if (isTrue) {
            UHelper.showToast(SetCarMsg.this, "亲，请先设置交车地点！");
            return;
        }
        RFRequestCallBack callBack = new RFRequestCallBack(SetCarMsg.this,
                "https://api.carapp.example/index.php?r=car/modifyCarInfo");

        RFRequestManager requestManager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(RFResponse response) {

                // If status is true, a success toast shows and the screen closes. Otherwise the
                // server's result.msg is shown. The failure handler below does nothing.
                boolean stateData = response.getBoolean("status");

                if (stateData) {
                    UHelper.showToast(SetCarMsg.this, R.string.set_car_msg_succeed);
                    SetCarMsg.this.finish();
                } else {
                    UHelper.showToast(SetCarMsg.this, response.getString("result", "msg"));
                }

            }

            @Override
            public void onRequestFailure() {

            }
        });

        // Every value comes from the fields, which getCarData and onActivityResult keep in sync,
        // rather than from carInfo.
        map.put("carId", carId);
        map.put("address", address);
        map.put("lng", carLng + "");
        map.put("lat", carLat + "");

        // This is the string from getDiableDay or from the calendar reply. It is empty when
        // carInfo had no list.
        map.put("diableDay", diableDay);
        map.put("rentDay", zujin_day);
        map.put("rentHour", zujin_hour);

        // A negative fuel type or pick-up method is left out of the request instead of being sent.
        if (gasUseType > -1) {
            map.put("PetroUseType", gasUseType);
        }
        map.put("PetroConsume", youfei);

        if (!StringUtils.isEmpty(miaoshu)) {
            map.put("carDesc", miaoshu);
        }

        if (getCarType > -1) {
            map.put("getCarType", getCarType);
        }

        // 电子围栏开关状态
        map.put("electronicFenceStatus", swtichOnoff ? 1 : 0);
        // 围栏半径
        int milile = switchRadius < 5 ? 50 : switchRadius;
        // A radius under 5 is sent as 50, matching the display rule in updataCarInfo and
        // setWeilan.
        map.put("electronicFence", milile);
        requestManager.post(MapUtils.map2Map(map, true), callBack, SessionManager.getInstance().getToken());

    }

    /**
     * 不可租用日期Arrayliset-》String
     *
     * @return
     */
    public String getDiableDay() {

        // Builds each period by string concatenation and joins them with ArrayList.toString,
        // giving for example [{"from":"A","to":"B"}, {"from":"C","to":"D"}] with ", " between
        // entries. An empty list yields [] and a null list an empty string.
        ArrayList<DiableDay> list = carInfo.getDiableDay();

        if (list != null) {

            ArrayList<String> mlist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {

                String str = "{\"from\":\"" + list.get(i).getFrom() + "\",\"to\":\"" + list.get(i).getTo() + "\"}";
                mlist.add(str);

            }

            return mlist.toString();
        } else {

            return "";
        }

    }

    private void lianXiKeFu() {

        // The service numbers are cached on ClientApp as JSON object text with a tel array. An
        // empty or "null" value shows an unavailable toast instead.
        String keFuNum = ((ClientApp) getApplication()).getKeFuNum();

        if (!StringUtils.isEmpty(keFuNum) && !"null".equals(keFuNum)) {
            LogUtils.i("解析出电话号码 == " + keFuNum);
            try {
                JSONObject object = new JSONObject(keFuNum);
                final JSONArray array = object.getJSONArray("tel");
                // An empty array returns with no feedback. A missing tel key throws JSONException,
                // which is only printed.
                if (array == null || array.length() == 0) {
                    return;
                }
                final ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }

                // A single number skips the chooser and goes straight to the call confirmation.
                // Two or more open a list dialog, where a tap confirms that number and dismisses
                // the dialog.
                if (list != null && list.size() == 1) {
                    contactKeFu(list.get(0));
                    return;
                }

                final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_item_list, null);
                dialog.setContentView(view);
                ListView lv = (ListView) view.findViewById(R.id.list);
                lv.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text, list));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        contactKeFu(list.get(position));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            UHelper.showToast(this, R.string.kefu_bukeyong);
        }

    }

    /**
     * 弹窗联系客服
     */
    private void contactKeFu(String number) {

        Utils.showTelConfirmDialog(this, number);

    }
}
