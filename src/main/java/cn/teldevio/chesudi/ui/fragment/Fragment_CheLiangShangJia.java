/*
 * Shows an owner's car listing form and sends edits back to the server. On activity creation it
 * picks a car id, requests that car's details, and fills the rows from the parsed carInfo: photos,
 * plate and model, description, rent, fuel cost, pickup mode, address, the week grid and the
 * electronic fence switch and radius. Each row opens a settings activity under a request code.
 * onActivityResult writes the returned values both into local fields and into carInfo. tijiao
 * posts those local fields, which initData first fills from the fetched car, so submitting only
 * does something once a detail fetch has succeeded.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.DateAdapter_H;
import cn.teldevio.chesudi.adapter.ImgViewPagerAdapter;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.CarDetail;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.entity.Gas;
import cn.teldevio.chesudi.entity.Location;
import cn.teldevio.chesudi.entity.Point;
import cn.teldevio.chesudi.entity.RentMoney;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CalendarActivity;
import cn.teldevio.chesudi.ui.CheLiangMiaoShuActivity;
import cn.teldevio.chesudi.ui.CheLiangXinXiActivity;
import cn.teldevio.chesudi.ui.DianZiWeiLanSettingActivity;
import cn.teldevio.chesudi.ui.QuCheFangShi;
import cn.teldevio.chesudi.ui.SetTakeCarLocation;
import cn.teldevio.chesudi.ui.YouFeiActivity;
import cn.teldevio.chesudi.ui.ZhuJinSetActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the single click handler for every row, button and fence control that initView
 * registers, and onClick dispatches on the view id.
 */
@Deprecated
public class Fragment_CheLiangShangJia extends ParentFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView, initDate and the other lookups find their
     * children through it.
     */
    private View mContentView;

    private LinearLayout layout_location;
    private TextView tv_address;

    private LinearLayout layout_miaoshu;
    private TextView tv_miaoshu;

    private Button btn_tijiao;

    private LinearLayout layout_zhujin;
    private TextView tv_zujin;

    private LinearLayout layout_youfei;
    private TextView tv_youfei;

    private LinearLayout layout_quche_fangshi;
    private TextView tv_quche_fangshi;

    private LinearLayout layout_car_msg;
    private TextView tv_car_msg;

    private GridView gv_date;
    private DateAdapter_H dateAdapter;

    /**
     * Stays null until getCarDetail succeeds and the server returns a car; several click handlers
     * and onActivityResult test for null and do nothing in that case.
     */
    private CarInfo carInfo;
    /**
     * Weekday labels for the grid header, Sunday first; getTime rebuilds both lists.
     */
    private ArrayList<String> list_zhou;
    /**
     * Dates of the current Sunday-to-Saturday week as yyyy-MM-dd strings, built by getTime and
     * passed to the grid adapter again after a calendar result.
     */
    private ArrayList<String> list_time;

    private ImageView img_car;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private ImgViewPagerAdapter adapter;

    /**
     * Request codes that onActivityResult matches; the fence settings screen uses the literal 8 in
     * both places instead of a named constant.
     */
    private final int REQUESTCODE_ZUJIN = 1;
    private final int REQUESTCODE_YOUFEI = 2;
    private final int REQUESTCODE_QUCHE = 3;
    private final int REQUESTCODE_MIAOSHU = 4;
    private final int REQUESTCODE_CARMSG = 5;
    private final int REQUESTCODE_LOCATION = 6;
    private final int REQUEST_CALENDAR = 7;
    /**
     * 0 shows the zizhu_quche label after a pickup result, while setData shows dangmian_jiaoche
     * only for 1; tijiao sends it only when it is above -1.
     */
    private int getCarType;
    /**
     * The literal address is only a starting value; initData and the location result replace it
     * before any submit.
     */
    private String miaoshu, address = "上海人民广场";
    /**
     * JSON array text of blocked day ranges, sent as-is under diableDay; it comes from
     * getDiableDay or straight from the calendar result.
     */
    private String diableDay;
    /**
     * Sent as PetroUseType only when above -1.
     */
    private int gasUseType;
    private double gasConsume;
    private String carLng;
    private String carLat;
    private String carId;
    /**
     * Rent per day and per hour, parsed from the strings in carInfo's RentMoney or taken from the
     * rent screen.
     */
    private double zujin_day;
    private double zujin_hour;
    /**
     * Read from the fragment arguments; 2 makes getData take the car id from the arguments instead
     * of the logged-in owner.
     */
    private int type;

    /**
     * Fuel price from the fuel screen, used only to compute the shown cost and stored into
     * carInfo's Gas; it is not sent by tijiao.
     */
    private double oil_price;

    private TextView mMilesTV;
    private ImageView mSwitchOnOff;
    /**
     * Fence radius; every place that shows or sends it turns values below 5 into 50.
     */
    private int switchRadius = 50;
    private Drawable onSrc, offSrc;
    /**
     * Current fence switch state, flipped locally by updataCarInfo and sent as 1 or 0 by tijiao.
     */
    private boolean swtichOnoff;
    private View mWeilanSeting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_cheliangshangjia, null);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        type = getArguments().getInt("type", 0);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both switch images are loaded before initView and the later setWeilan call, which swap
        // them into mSwitchOnOff.
        onSrc = getResources().getDrawable(R.drawable.switch_on);
        offSrc = getResources().getDrawable(R.drawable.switch_off);
        // The order matters: the views must exist before a response fills them, and getData must
        // set carId before getCarDetail puts it into the request map.
        initView();
        getData();
        getCarDetail();
        // 车辆信息访问统计
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Car_detail_visit");
    }

    /**
     * Parses the response string cached on the application object to get the logged-in user; a
     * JSONException is only printed, leaving carId null for the request that follows.
     */
    private void getData() {
        String res = ((ClientApp) getActivity().getApplication()).getRes();
        try {
            JSONObject jsonObject = new JSONObject(res);
            new JSONUtils(jsonObject);
            User user = JSONUtils.getRFEntity(jsonObject, "result", "userInfo", new User());
            if (type == 2) {
                carId = getArguments().getString("carid");
            } else {
                carId = user.getOwner().getCarId();
            }
            LogUtils.i("\n carId == " + carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only from setData, after carInfo has been loaded, so the adapter receives a non-null
     * car; a grid tap opens the calendar in mode 2 with the whole car.
     */
    private void initDate() {
        gv_date = ((GridView) mContentView.findViewById(R.id.gv_date));
        dateAdapter = new DateAdapter_H(getActivity());
        getTime();
        dateAdapter.setList(list_zhou);
        dateAdapter.setListDate(list_time);
        dateAdapter.setCar(carInfo);
        gv_date.setAdapter(dateAdapter);
        gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (carInfo == null) {
                    LogUtils.i("carInfo == null ");
                } else {
                    Intent intent = new Intent(getActivity(), CalendarActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("carinfo", carInfo);
                    startActivityForResult(intent, REQUEST_CALENDAR);
                }
            }
        });
    }

    /**
     * Weekday labels run Sunday first, matching Calendar.DAY_OF_WEEK values 1 (SUNDAY) to 7
     * (SATURDAY). The Calendar's week is set to start on Sunday, so setting DAY_OF_WEEK moves
     * within the current Sunday-to-Saturday week. start and end are the days numbered 1 and 7 in that week.
     */
    private void getTime() {
        list_zhou = new ArrayList<>();
        list_zhou.add("日");
        list_zhou.add("一");
        list_zhou.add("二");
        list_zhou.add("三");
        list_zhou.add("四");
        list_zhou.add("五");
        list_zhou.add("六");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.set(Calendar.DAY_OF_WEEK, 1);
        String start = sdf.format(cal.getTime());
        cal.set(Calendar.DAY_OF_WEEK, 7);
        String end = sdf.format(cal.getTime());
        // start is the Sunday and end the Saturday of the current week, both formatted with the
        // same yyyy-MM-dd pattern that DateUtil.getDateList receives.
        list_time = DateUtil.getDateList(start, end);
    }

    /**
     * Looks up every row and registers this fragment as their click listener; the two fence switch
     * ids share one case in onClick, and the image and pager heights are fixed here before any
     * content arrives.
     */
    private void initView() {
        layout_zhujin = (LinearLayout) mContentView.findViewById(R.id.layout_zhujin);
        tv_zujin = (TextView) mContentView.findViewById(R.id.tv_zujin);

        layout_youfei = (LinearLayout) mContentView.findViewById(R.id.layout_youfei);
        tv_youfei = (TextView) mContentView.findViewById(R.id.tv_youfei);

        tv_quche_fangshi = ((TextView) mContentView.findViewById(R.id.tv_quche_fangshi));
        layout_quche_fangshi = ((LinearLayout) mContentView.findViewById(R.id.layout_quche_fangshi));
        tv_miaoshu = ((TextView) mContentView.findViewById(R.id.tv_miaoshu));
        layout_miaoshu = ((LinearLayout) mContentView.findViewById(R.id.layout_miaoshu));

        btn_tijiao = ((Button) mContentView.findViewById(R.id.btn_tijiao));
        layout_car_msg = ((LinearLayout) mContentView.findViewById(R.id.layout_car_msg));
        tv_car_msg = ((TextView) mContentView.findViewById(R.id.tv_car_msg));
        tv_address = (TextView) mContentView.findViewById(R.id.tv_address);
        layout_location = (LinearLayout) mContentView.findViewById(R.id.layout_location);
        img_car = (ImageView) mContentView.findViewById(R.id.img_car);
        pager = (ViewPager) mContentView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) mContentView.findViewById(R.id.indicator);

        btn_tijiao.setOnClickListener(this);
        layout_zhujin.setOnClickListener(this);
        layout_youfei.setOnClickListener(this);
        layout_quche_fangshi.setOnClickListener(this);
        layout_miaoshu.setOnClickListener(this);
        layout_car_msg.setOnClickListener(this);
        layout_location.setOnClickListener(this);

        mWeilanSeting = mContentView.findViewById(R.id.set_weilan_guards);
        mSwitchOnOff = (ImageView) mContentView.findViewById(R.id.weilan_set_onoff009);
        mMilesTV = (TextView) mContentView.findViewById(R.id.set_weilan_guard1);
        // The same weilan_set_onoff009 view is both kept as mSwitchOnOff and made clickable, so
        // tapping the switch image toggles the fence.
        mContentView.findViewById(R.id.weilan_set_onoff009).setOnClickListener(this);
        mContentView.findViewById(R.id.switch_weilan_onoff).setOnClickListener(this);
        mWeilanSeting.setOnClickListener(this);
        setCarImgFormat(img_car);
        setPagerHeight();
    }

    private void setPagerHeight() {
        // Uses the screen width less a 20 dp margin, and the height is two thirds of it: if the
        // margin came to 60 px on a 1080 px screen, the width is 1020 and the height 1020*2/3 =
        // 680. Multiplying before dividing keeps integer precision.
        int width = DensityUtil.deviceWidthPX(getActivity()) - DensityUtil.dip2px(getActivity(), 20.0F);
        pager.getLayoutParams().height = width * 2 / 3;
    }

    /**
     * Builds one centre-cropped ImageView per photo URL in the car details and loads each through
     * the shared bitmap utilities. When the car has no photos the pager is hidden and the single
     * img_car image is shown instead.
     */
    private void setViewPager() {
        adapter = new ImgViewPagerAdapter(getActivity());
        ArrayList<View> list_view = new ArrayList<>();
        ArrayList<String> list_imgs = new ArrayList<>();
        if (carInfo != null && carInfo.getCarDetail() != null) {
            CarDetail carDetail = carInfo.getCarDetail();
            String imgs[] = carDetail.getCarPhoto();
            if (imgs != null) {
                for (int i = 0; i < imgs.length; i++) {
                    ImageView img = new ImageView(getActivity());
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    BitmapHelper.getBaseBitmapUtils().display(img, imgs[i]);
                    list_view.add(img);
                }
            }
        }

        adapter.setList(list_view);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        if (adapter == null || adapter.getCount() == 0) {
            img_car.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * Gives an image the same width-based height as setPagerHeight, so the pager and the static
     * car image take up the same space.
     */
    public void setCarImgFormat(ImageView img) {
        int width = DensityUtil.deviceWidthPX(getActivity()) - DensityUtil.dip2px(getActivity(), 20.0F);
        img.getLayoutParams().height = width * 2 / 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_car_msg:
                // Checks carInfo before use because the row can be tapped before the detail
                // request has returned.
                if (carInfo == null) {
                    LogUtils.i("carInfo == null ");
                    break;
                }
                Intent intent_carmsg = new Intent(getActivity(), CheLiangXinXiActivity.class);
                intent_carmsg.putExtra("carmsg", carInfo.getCarDetail());
                startActivity(intent_carmsg);
                break;

            // carInfo may still be null here, so the location screen must cope with a missing car.
            case R.id.layout_location:
                Intent intent3 = new Intent(getActivity(), SetTakeCarLocation.class);
                intent3.putExtra("type", 2);
                intent3.putExtra("carInfo", carInfo);
                startActivityForResult(intent3, REQUESTCODE_LOCATION);
                break;

            case R.id.layout_zhujin:
                Intent zujinIntent = new Intent(getActivity(), ZhuJinSetActivity.class);
                LogUtils.i("zujin_day == " + zujin_day + "zujin_hour = " + zujin_hour);
                zujinIntent.putExtra("day", zujin_day);
                zujinIntent.putExtra("hour", zujin_hour);
                startActivityForResult(zujinIntent, REQUESTCODE_ZUJIN);
                break;

            case R.id.layout_youfei:
                if (carInfo == null) {
                    LogUtils.i("carInfo == null ");
                    break;
                }
                Intent intent = new Intent(getActivity(), YouFeiActivity.class);
                // The car type id, the type and the whole car are all handed over; the fuel result
                // comes back through REQUESTCODE_YOUFEI.
                intent.putExtra("carTypeId", carInfo.getCarDetail().getCarTypeId());
                intent.putExtra("carType", carInfo.getCarDetail().getCarType());
                intent.putExtra("carinfo", carInfo);
                startActivityForResult(intent, REQUESTCODE_YOUFEI);
                break;

            case R.id.layout_miaoshu:
                Intent m_Intent = new Intent(getActivity(), CheLiangMiaoShuActivity.class);
                m_Intent.putExtra("type", 2);
                m_Intent.putExtra("miaoshu", miaoshu);
                startActivityForResult(m_Intent, REQUESTCODE_MIAOSHU);
                break;
            // The fence can only be switched once a hand-over location is known, that is once lat
            // and lng were filled by initData or by the location screen.
            case R.id.weilan_set_onoff009://电子围栏
            case R.id.switch_weilan_onoff:
                boolean b = TextUtils.isEmpty(carLat) || TextUtils.isEmpty(carLng);
                if (b) {
                    UHelper.showToast(getActivity(), "亲，请先设置交车地点！");
                    break;
                }
                updataCarInfo();
                break;

            case R.id.tv_select_date:
                if (carInfo == null) {
                    LogUtils.i("carInfo == null ");
                } else {
                    Intent intent2 = new Intent(getActivity(), CalendarActivity.class);
                    Calendar calendar = Calendar.getInstance();
                    intent2.putExtra("type", 2);
                    intent2.putExtra("date", new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH)).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).toString());
                    startActivityForResult(intent2, REQUEST_CALENDAR);
                }
                break;
            case R.id.layout_quche_fangshi:
                Intent quche_intent = new Intent(getActivity(), QuCheFangShi.class);
                quche_intent.putExtra("carinfo", carInfo);
                startActivityForResult(quche_intent, REQUESTCODE_QUCHE);
                break;
            // Hands the current coordinates and radius to the fence settings screen as a Location
            // with notification off; the new radius returns under request code 8.
            case R.id.set_weilan_guards://电子围栏
                Intent intent4 = new Intent(getActivity(), DianZiWeiLanSettingActivity.class);
                Location location = new Location();
                Point point = new Point();
                point.setLat(carLat);
                point.setLng(carLng);
                location.setPoint(point);
                location.electronicFence = switchRadius;
                intent4.putExtra("location", location);
                intent4.putExtra("notify", false);
                startActivityForResult(intent4, 8);
                break;
            case R.id.btn_tijiao:
                // The description is re-read from the text view so that the shown text, not only
                // the last screen result, is what tijiao sends.
                miaoshu = tv_miaoshu.getText().toString().trim();
                tijiao();
                break;
        }
    }

    /**
     * Toggles only the local switch, its image and the visibility of the radius row; nothing
     * reaches the server until tijiao. Switching on shows the radius, or 50 when it is below 5.
     */
    private void updataCarInfo() {
        if (swtichOnoff) {
            mWeilanSeting.setVisibility(View.INVISIBLE);
            swtichOnoff = false;
            mSwitchOnOff.setImageDrawable(offSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
        } else {
            mWeilanSeting.setVisibility(View.VISIBLE);
            mSwitchOnOff.setImageDrawable(onSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            swtichOnoff = true;
            int radius = switchRadius < 5 ? 50 : switchRadius;
            mMilesTV.setText(radius + "公里");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result data or no loaded car, every result is ignored, because each branch below
        // writes into carInfo's nested objects.
        if (data == null || carInfo == null) return;
        // 从租金设置界面返回的数据
        if (requestCode == REQUESTCODE_ZUJIN && resultCode == getActivity().RESULT_OK) {
            zujin_day = data.getDoubleExtra("zujin_day", 0);
            zujin_hour = data.getDoubleExtra("zujin_hour", 0);
            tv_zujin.setText(zujin_day + getString(R.string.yuan_per_day) + "\t" + zujin_hour + getString(R.string.yuan_per_hour));

            // The RentMoney object is changed in place and set back, and the day and hour are
            // stored as strings, as setData expects when it reads them.
            RentMoney rentMoney = carInfo.getRentMoney();
            rentMoney.setDay(String.valueOf(zujin_day));
            rentMoney.setHour(String.valueOf(zujin_hour));
            carInfo.setRentMoney(rentMoney);
        }
        // 从油费设置界面返回的数据
        else if (requestCode == REQUESTCODE_YOUFEI) {
            gasConsume = data.getDoubleExtra("youfei", 0);
            gasUseType = data.getIntExtra("PetroUseType", 0);
            oil_price = data.getDoubleExtra("price", 0);
            // The shown cost is consumption times price divided by 100, per kilometre: a
            // consumption of 8 at a price of 7.5 gives 60, shown as 0.6.
            double sum = DecimalUtils.mul(gasConsume, oil_price);
            tv_youfei.setText(DecimalUtils.div(sum, 100.0) + getString(R.string.yuan_per_km));

            Gas gas = carInfo.getGas();
            gas.setGasConsume(gasConsume);
            gas.setGasType(gasUseType);
            gas.setGasPrice(oil_price);
            carInfo.setGas(gas);
        }
        // 从取车方式设置界面返回的数据
        else if (requestCode == REQUESTCODE_QUCHE && resultCode == getActivity().RESULT_OK) {

            getCarType = data.getIntExtra("type", 0);
            if (getCarType == 0) {
                tv_quche_fangshi.setText(getString(R.string.zizhu_quche));
            } else {
                tv_quche_fangshi.setText(getString(R.string.dangmian_jiaoche));
            }
            carInfo.setGetCarType(getCarType);
        }
        // 从车辆描述界面返回的数据
        else if (requestCode == REQUESTCODE_MIAOSHU) {
            miaoshu = data.getStringExtra("miaoshu");
            tv_miaoshu.setText("" + data.getStringExtra("miaoshu"));
            carInfo.setCarDesc(miaoshu);
        }
        // 从地理位置界面返回数据
        else if (requestCode == REQUESTCODE_LOCATION) {
            // Updates the address and coordinates used by the fence switch and by tijiao, and
            // mirrors them into carInfo's Location and Point.
            address = data.getStringExtra("address");
            carLng = data.getStringExtra("lng");
            carLat = data.getStringExtra("lat");
            tv_address.setText(address + "");

            Location location = carInfo.getLocation();
            location.setAddress(address);
            Point point = location.getPoint();
            point.setLat(carLat);
            point.setLng(carLng);
            location.setPoint(point);

            carInfo.setLocation(location);
        }
        // 从日历界面返回的数据
        else if (requestCode == REQUEST_CALENDAR) {
            diableDay = data.getStringExtra("diableDay");
            // An empty value or the literal text "null" leaves the blocked days and the grid
            // unchanged.
            if (!StringUtils.isEmpty(diableDay) && !"null".equals(diableDay)) {
                ArrayList<DiableDay> list_diable = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(diableDay);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is read as a string and parsed again as an object; a
                        // malformed element ends the loop, but the entries parsed before it are
                        // still stored below.
                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                        DiableDay diable = new DiableDay();
                        diable.setTo(jsonObject.getString("to"));
                        diable.setFrom(jsonObject.getString("from"));
                        list_diable.add(diable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                carInfo.setDiableDay(list_diable);

                // The grid is given the week list and the updated car again and redrawn so the
                // blocked days show; the diableDay text itself is what tijiao sends.
                dateAdapter.setListDate(list_time);
                dateAdapter.setCar(carInfo);
                dateAdapter.notifyDataSetChanged();
            }
        }
        //电子围栏设置界面返回
        else if (requestCode == 8) {
            // data cannot be null here because of the early return above, so the radius is taken
            // from the extra, with 50 when it is missing.
            if (data == null) {
                switchRadius = 50;
                mMilesTV.setText(switchRadius + "公里");
            } else {
                switchRadius = data.getIntExtra("switchRadius", 50);
                mMilesTV.setText(switchRadius + "公里");
            }

        }
    }

    // 获取车详细信息json
    public void getCarDetail() {
        // Posts the carId with the session token and a loading dialog. On a true status it parses
        // result.carInfo; a null car only shows a toast, otherwise setData fills the form. The
        // failure callbacks are empty, so carInfo stays null and the guarded handlers keep doing
        // nothing.
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.rental-service.example/index.php?r=car/getCarInfo");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("carId", carId);
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                LogUtils.i(res.getResult().toString() + "");
                if (res.getBoolean("status")) {
                    carInfo = res.getRFEntityObj("result", "carInfo", new CarInfo());
                    LogUtils.d("**************************************************\n");
                    LogUtils.i(String.valueOf(carInfo));
                    LogUtils.d("**************************************************\n");
                    if (carInfo == null) {
                        UHelper.showToast(getActivity(), R.string.car_bucunzai);
                    } else {
                        setData();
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
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Fills every row from carInfo, then sets up the fence, then the week grid, then initData
     * copies the values tijiao sends. Any missing nested object (details, rent, location, gas)
     * throws here.
     */
    private void setData() {
        setViewPager();
        tv_car_msg.setText(carInfo.getCarDetail().getCarPlateNo() + "/" + carInfo.getCarDetail().getCarType());
        tv_miaoshu.setText(carInfo.getCarDesc() + "");
        tv_zujin.setText(carInfo.getRentMoney().getDay() + getString(R.string.yuan_per_day) + "\t" + carInfo.getRentMoney().getHour() + getString(R.string.yuan_per_hour));
        // Empty rent values and the literal text "null" are skipped so that Double.valueOf is not
        // given them; any other non-numeric text still throws NumberFormatException.
        if (!StringUtils.isEmpty(carInfo.getRentMoney().getDay()) && !"null".equals(carInfo.getRentMoney().getDay())) {
            zujin_day = Double.valueOf("" + carInfo.getRentMoney().getDay());
        }
        if (!StringUtils.isEmpty(carInfo.getRentMoney().getHour()) && !"null".equals(carInfo.getRentMoney().getHour())) {
            zujin_hour = Double.valueOf("" + carInfo.getRentMoney().getHour());
        }
        if (carInfo.getGetCarType() == 1) {
            tv_quche_fangshi.setText(getString(R.string.dangmian_jiaoche));
        } else {
            tv_quche_fangshi.setText(getString(R.string.zizhu_quche));
        }
        tv_address.setText(carInfo.getLocation().getAddress() + "");
        // Same per-kilometre formula as the fuel result: consumption times price over 100.
        double total = DecimalUtils.mul(carInfo.getGas().getGasConsume(), carInfo.getGas().getGasPrice());
        tv_youfei.setText(DecimalUtils.div(total, 100.0) + getString(R.string.yuan_per_km));
        // 设置车辆图片
        if (!StringUtils.isEmpty(carInfo.getCarImage()) && !"null".equals(carInfo.getCarImage())) {
            BitmapHelper.getBaseBitmapUtils().display(img_car, carInfo.getCarImage() + "");
        } else {
            img_car.setImageResource(R.drawable.car);
        }
        setWeilan(carInfo.getLocation().electronicFenceStatus, carInfo.getLocation().electronicFence);
        initDate();
        initData();
    }

    /**
     * A status of 0 or less turns the switch off and hides the radius row; otherwise it is on and
     * the radius is shown. Both cases cut the float radius to an int and turn values below 5 into
     * 50: 2.7 becomes 2 and then 50, 12.9 becomes 12. The off case stores the radius without
     * updating mMilesTV.
     */
    private void setWeilan(int electronicFenceStatus, float electronicFence) {
        if (electronicFenceStatus <= 0) {
            mWeilanSeting.setVisibility(View.INVISIBLE);
            swtichOnoff = false;
            mSwitchOnOff.setImageDrawable(offSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            int radius = (int) electronicFence;
            if (radius < 5) {
                radius = 50;
                switchRadius = radius;
            }
            switchRadius = radius;
        } else {
            mWeilanSeting.setVisibility(View.VISIBLE);
            mSwitchOnOff.setImageDrawable(onSrc);
            mSwitchOnOff.setVisibility(View.VISIBLE);
            swtichOnoff = true;
            int radius = (int) electronicFence;
            if (radius < 5) {
                radius = 50;
                switchRadius = radius;
            }
            switchRadius = radius;
            mMilesTV.setText(radius + "公里");
        }
    }

    /**
     * Copies the loaded car into the fields tijiao posts, so a submit without edits sends back
     * what the server returned.
     */
    private void initData() {
        address = carInfo.getLocation().getAddress();
        carLng = carInfo.getLocation().getPoint().getLng();
        carLat = carInfo.getLocation().getPoint().getLat();
        diableDay = getDiableDay();
        miaoshu = carInfo.getCarDesc();
        if (!StringUtils.isEmpty(carInfo.getRentMoney().getDay()) && !"null".equals(carInfo.getRentMoney().getDay())) {
            zujin_day = Double.valueOf(carInfo.getRentMoney().getDay());
        }
        if (!StringUtils.isEmpty(carInfo.getRentMoney().getHour()) && !"null".equals(carInfo.getRentMoney().getHour())) {
            zujin_hour = Double.valueOf(carInfo.getRentMoney().getHour());
        }
        getCarType = carInfo.getGetCarType();
        gasUseType = carInfo.getGas().getGasType();
        gasConsume = carInfo.getGas().getGasConsume();
    }

    /**
     * Writes each range as {"from":"…","to":"…"} and relies on ArrayList.toString to join them
     * into a bracketed array with ", " between items; one range from X to Y gives
     * [{"from":"X","to":"Y"}]. The values are inserted without escaping. An empty list gives "[]"
     * and a null list "".
     */
    public String getDiableDay() {
        ArrayList<DiableDay> list = carInfo.getDiableDay();
        if (list != null) {
            ArrayList<String> mlist = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String str = "{" + "\"" + "from" + "\"" + ":" + "\""
                        + list.get(i).getFrom() + "\"" + "," + "\"" + "to"
                        + "\"" + ":" + "\"" + list.get(i).getTo() + "\"" + "}";
                mlist.add(str);
            }
            return mlist.toString();
        } else
            return "";
    }

    /**
     * Needs a loaded car. It records an analytics event, then posts the current field values with
     * the session token; on a true status it shows a success toast and tells the listener,
     * otherwise it shows the server's result.msg text.
     */
    public void tijiao() {
        if (carInfo == null) {
            LogUtils.i("carInfo == null ");
            return;
        }
        // 车辆上架次数统计
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Car_detail_submit");
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.rental-service.example/index.php?r=car/modifyCarInfo");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    UHelper.showToast(getActivity(), R.string.cheliang_shangjia_succeed);
                    if (listener != null) {
                        listener.upLoadSucceed();
                    }

                } else {
                    UHelper.showToast(getActivity(), res.getString("result", "msg"));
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
        map.put("address", address);
        // Appending "" turns a null coordinate into the text "null" instead of a null map value.
        map.put("lng", carLng + "");
        map.put("lat", carLat + "");
        map.put("diableDay", diableDay);
        map.put("rentDay", zujin_day);
        map.put("rentHour", zujin_hour);
        // -1 marks a fuel type or pickup mode that is not set, and such a value is left out of the
        // request.
        if (gasUseType > -1) {//燃油类型
            map.put("PetroUseType", gasUseType);
        }
        map.put("PetroConsume", gasConsume);
        // An empty description is not sent, so the server is never asked to clear it.
        if (!StringUtils.isEmpty(miaoshu)) {
            //车描述
            map.put("carDesc", miaoshu);
        }
        if (getCarType > -1) {//提车方式
            map.put("getCarType", getCarType);
        }
        map.put("electronicFenceStatus", swtichOnoff ? 1 : 0);
        // The radius goes through the same below-5-means-50 rule as the display, so the server
        // never gets a radius under 5.
        int radius = switchRadius < 5 ? 50 : switchRadius;
        map.put("electronicFence", radius);//电子围栏
        manager.post(MapUtils.map2Map(map, true), callBack, SessionManager.getInstance().getToken());

    }

    /**
     * Current time in whole seconds; the integer division drops the milliseconds.
     */
    private long genTimeStamp() {
        long time = System.currentTimeMillis();
        return time / 1000L;
    }

    /**
     * Null until setListener is called; the submit callback checks for null before calling it.
     */
    private UpLoadCarSucceedListener listener;

    public void setListener(UpLoadCarSucceedListener listener) {
        this.listener = listener;
    }

    /**
     * Called after each submit that the server answers with a true status.
     */
    public interface UpLoadCarSucceedListener {
        void upLoadSucceed();

    }

}
