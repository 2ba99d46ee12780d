/*
 * Shows one car's details to its owner and lets the owner edit them. onCreate builds the photo
 * click listener, binds the views in initView, and then fills them from the "carinfo" intent extra
 * in setData. Each onResume reloads the car through getCarDetail, and a successful reload replaces
 * carInfo and runs setData again, so every view is rebuilt from the newest copy. Most rows open an
 * editing activity with startActivityForResult, and onActivityResult writes the returned values
 * into the shared carInfo and its text view. The fence switch state lives in swtichOnoff and
 * switchRadius, and updataCarInfo sends it to the server.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.ImgViewPagerAdapter;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.CarDetail;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.entity.Gas;
import cn.teldevio.chesudi.entity.Location;
import cn.teldevio.chesudi.entity.Point;
import cn.teldevio.chesudi.entity.RentMoney;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.ChezhuCitizenIdAuthActivity;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;
import cn.teldevio.chesudi.ui.DianZiWeiLanSettingActivity;
import cn.teldevio.chesudi.ui.DisplayCheliangShishiWeizhiActivity;
import cn.teldevio.chesudi.ui.JiaocheDidianActivity;
import cn.teldevio.chesudi.ui.QuCheFangShi;
import cn.teldevio.chesudi.ui.YouFeiActivity;
import cn.teldevio.chesudi.ui.ZhuJinSetActivity;
import cn.teldevio.chesudi.wxapi.WXEntryActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.DensityUtil;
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

public class CarInfoShowAndModifyActivity extends UIParent implements
		View.OnClickListener {
	private TextView tv_middle, tv_viewCount, tv_rentCount, tv_car_msg,
			tv_address, tv_zujin, tv_youfei, tv_miaoshu, tv_quche_fangshi;
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private ImgViewPagerAdapter adapter;
	private CarInfo carInfo;
	private ImageView img_left;
	private TextView mMilesTV;
	private String zujin_day;
	private String zujin_hour;
	private View mWeilanSeting;
	private ImageView mFenxiang, mSwitchOnOff;
	private Drawable onSrc, offSrc;
	/**
	 * Whether the fence switch is currently shown as on. updataCarInfo reads it to choose the
	 * status to send, and it changes only in setWeilan and changeWeilanOnOff, after a load or a
	 * successful request.
	 */
	private boolean swtichOnoff;
	/**
	 * Fence radius sent by updataCarInfo. setWeilan and the WEILAN_LOCATION branch with no data
	 * replace values below 5 with 50, and the request clamps again before sending.
	 */
	private int switchRadius = 50;
	private View.OnClickListener imageClick;
	private View appointToInstall;
	private TextView mWarnDes, mWarnDes2, mWarnDone;
	private View mLocation, mLocationDivier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_show_modify);
		onSrc = getResources().getDrawable(R.drawable.switch_on);
		offSrc = getResources().getDrawable(R.drawable.switch_off);
		// One listener shared by every pager image. It reads carInfo when clicked, so after a
		// reload it passes the latest car. carImage is added only when the whole chain is
		// non-null, but carId is read directly.
		imageClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent t = new Intent(CarInfoShowAndModifyActivity.this,
						CarImageActivity.class);
				if (carInfo != null && carInfo.carDetail != null
						&& carInfo.carDetail.carImage != null) {
					t.putExtra("carImage", carInfo.carDetail.carImage);
				}
				t.putExtra("carId", carInfo.carId);
				startActivity(t);
			}
		};
		// initView must run first: it reads carInfo from the intent and finds the views that
		// setData writes into.
		initView();
		setData();

	}

	private GridView gv_date;
	private DateAdapter dateAdapter;
	/**
	 * Dates of the current week from getTime. onActivityResult hands them back to the adapter
	 * after the calendar editor returns.
	 */
	private ArrayList<String> list_time; // 初始时间表
	/**
	 * Weekday headers Sunday to Saturday, in the same order as list_time.
	 */
	private ArrayList<String> list_zhou;

	/**
	 * Called from setData, so each reload creates a new adapter and click listener for the week
	 * grid.
	 */
	private void initDate() {
		gv_date = (GridView) findViewById(R.id.gv_date);
		dateAdapter = new DateAdapter(this);
		getTime();
		dateAdapter.setList(list_zhou);
		dateAdapter.setListDate(list_time);
		dateAdapter.setCar(carInfo);
		gv_date.setAdapter(dateAdapter);
		gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CarInfoShowAndModifyActivity.this,
						RentDateSettingActivity.class);
				Calendar cal = Calendar.getInstance();
				// The date extra is always built from today's Calendar YEAR, MONTH and DATE fields
				// joined with dashes, whichever cell was tapped.
				intent.putExtra(
						"date",
						new StringBuilder(String.valueOf(cal.get(Calendar.YEAR)))
								.append("-").append(cal.get(Calendar.MONTH))
								.append("-").append(cal.get(Calendar.DATE))
								.toString());
				intent.putExtra("type", 1);// 0:添加车;1:车辆管理
				intent.putExtra("carinfo", carInfo);
				startActivityForResult(intent, REQUEST_CALENDAR);

			}
		});

	}

	/**
	 * Builds the weekday headers and the dates from this week's Sunday to its Saturday, and passes
	 * both ends to DateUtil.getDateList. For example, on a Wednesday the 10th, start is Sunday the
	 * 7th and end is Saturday the 13th.
	 */
	private void getTime() {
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
		// The first day of the week is set before DAY_OF_WEEK so that moving to SUNDAY stays in
		// the Sunday-based week that contains today.
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String start = sdf.format(cal.getTime());
		// getActualMaximum(DAY_OF_WEEK) is SATURDAY (7), so this moves the calendar to the last
		// day of the same week.
		cal.set(Calendar.DAY_OF_WEEK,
				cal.getActualMaximum(Calendar.DAY_OF_WEEK));
		String end = sdf.format(cal.getTime());
		list_time = DateUtil.getDateList(start, end);
	}

	private void initView() {
		// May be null if the extra is missing. onResume reloads only when it is non-null.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_viewCount = (TextView) findViewById(R.id.tv_viewCount);
		tv_rentCount = (TextView) findViewById(R.id.tv_rentCount);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		tv_car_msg = (TextView) findViewById(R.id.tv_car_msg);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_zujin = (TextView) findViewById(R.id.tv_zujin);

		tv_youfei = (TextView) findViewById(R.id.tv_youfei);
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		tv_quche_fangshi = (TextView) findViewById(R.id.tv_quche_fangshi);
		mWeilanSeting = findViewById(R.id.set_weilan_guard);
		mSwitchOnOff = (ImageView) findViewById(R.id.weilan_set_onoff);
		mMilesTV = (TextView) findViewById(R.id.set_weilan_guard1);
		// Needs pager to be found already, because it sets the pager's layout height.
		setPagerHeight();
		img_left.setOnClickListener(this);
		findViewById(R.id.layout_location).setOnClickListener(this);
		findViewById(R.id.switch_weilan_onoff).setOnClickListener(this);
		mWeilanSeting.setOnClickListener(this);

		mFenxiang = (ImageView) findViewById(R.id.fenxiang);
		mFenxiang.setOnClickListener(this);
		appointToInstall = findViewById(R.id.warn_to_install_layout);
		mWarnDes = (TextView) findViewById(R.id.warn_des);
		mWarnDes2 = (TextView) findViewById(R.id.warn_des2);
		mWarnDone = (TextView) findViewById(R.id.appoint_to_install);

		mLocationDivier = findViewById(R.id.cheliangguanli_shishiweizhi_divider);
		mLocation = findViewById(R.id.cheliangguanli_shishiweizhi);
		mLocation.setOnClickListener(this);

		mWarnDone.setOnClickListener(this);
		findViewById(R.id.layout_car_msg).setOnClickListener(this);
		findViewById(R.id.layout_car_auth).setOnClickListener(this);
		findViewById(R.id.layout_zhujin).setOnClickListener(this);
		findViewById(R.id.layout_youfei).setOnClickListener(this);
		findViewById(R.id.layout_miaoshu).setOnClickListener(this);
		findViewById(R.id.layout_takecar_way).setOnClickListener(this);
	}

	/**
	 * Height is two thirds of the screen width minus 20dp. For example, a 1080px screen at density
	 * 3 loses 60px, giving a width of 1020 and a height of 680.
	 */
	public void setPagerHeight() {
		int width = DensityUtil.deviceWidthPX(this)
				- DensityUtil.dip2px(this, 20);
		pager.getLayoutParams().height = width * 2 / 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (carInfo != null) {
			// onActivityResult is delivered before onResume, so after an editor returns its local
			// change is shown first and then this reload replaces carInfo with the server copy.
			getCarDetail(carInfo.carId, carInfo.addressId);
		}
	}

	/**
	 * 
	 * 方法功能: 获取车辆详情
	 */

	private void getCarDetail(String carId, String addressId) {
		// Posts carId and addressId with the session token, and shows a loading dialog while it
		// waits.
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=car/getCarInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carId", carId);
		map.put("addressId", addressId);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// Only a true status with a non-null result.carInfo replaces the car and redraws.
				// A false status or a failure leaves the screen as it was.
				boolean status = res.getBoolean("status");
				if (status) {
					CarInfo info = res.getRFEntityObj("result", "carInfo",
							new CarInfo());
					if (info != null) {
						carInfo = info;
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
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	/**
	 * true shows the live-location row and hides the install banner. false hides the row and picks
	 * the banner from workStatus. A null status object or a negative code returns early and leaves
	 * the banner's visibility unchanged.
	 */
	private void showCheliangShishiWeizhiButton(boolean show) {
		if (show) {
			mLocation.setVisibility(View.VISIBLE);
			mLocationDivier.setVisibility(View.VISIBLE);
			appointToInstall.setVisibility(View.GONE);
		} else {
			mLocation.setVisibility(View.GONE);
			mLocationDivier.setVisibility(View.GONE);
			if(carInfo.licenseUrlAndStatus == null){
				return;
			}
			if (carInfo.licenseUrlAndStatus.workStatus < 0) {
				return;
			}
			// Code 0 asks the owner to book an install and shows the second line and the button.
			// Codes 2 to 4 say an install is pending. Codes 5 to 7 say the install failed. Any
			// other code, such as 1 or 8, hides the banner.
			switch (carInfo.licenseUrlAndStatus.workStatus) {
			case 0:
				appointToInstall.setVisibility(View.VISIBLE);
				mWarnDes.setText("安装智能盒能随时定位爱车位置，记录行车");
				mWarnDes2.setText("里程，让您的爱车出租更加安全、方便、省心");
				mWarnDes2.setVisibility(View.VISIBLE);
				mWarnDone.setVisibility(View.VISIBLE);
				break;
			default:
				appointToInstall.setVisibility(View.GONE);
				break;
			case 2:
			case 3:
			case 4:
				appointToInstall.setVisibility(View.VISIBLE);
				mWarnDes.setText("智能盒已提交预约安装，请等待师傅上门");
				mWarnDes2.setVisibility(View.GONE);
				mWarnDone.setVisibility(View.GONE);
				break;
			case 5:
			case 6:
			case 7:
				appointToInstall.setVisibility(View.VISIBLE);
				mWarnDes.setText("您的盒子未安装成功，如需安装请联系客服400-000-0000");
				mWarnDes2.setVisibility(View.GONE);
				mWarnDone.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Refreshes every view from carInfo. It calls getCarDetail, getLocation, getRentMoney and
	 * getGas without null checks, so the car must carry all of them.
	 */
	private void setData() {
		tv_middle.setText(new StringBuilder(String.valueOf(carInfo.getCarDetail()
				.getCarPlateNo())).toString());
		tv_viewCount.setText(new StringBuilder(String.valueOf(carInfo
				.getViewTimes())).toString());
		tv_rentCount.setText(new StringBuilder(String.valueOf(carInfo
				.getRentTimes())).toString());
		// A fresh adapter is made on each call so setViewPager can fill it with views for the
		// current photo list.
		adapter = new ImgViewPagerAdapter(this);
		setViewPager();
		tv_car_msg.setText(new StringBuilder(String.valueOf(carInfo.getCarDetail()
				.getCarPlateNo())).append("/")
				.append(carInfo.getCarDetail().carName).toString());
		tv_address
				.setText(new StringBuilder(String.valueOf(carInfo.getLocation().getAddress()))
						.toString());
		tv_zujin.setText(new StringBuilder(String.valueOf(carInfo
				.getRentMoney().getDay())).append(
				getString(R.string.yuan_per_day)).append("\t")
				.append(carInfo.getRentMoney().getHour())
				.append(getString(R.string.yuan_per_hour)).toString());
		LogUtils.i("consume = " + carInfo.getGas().getGasConsume()
				+ "  price == " + carInfo.getGas().getGasPrice());
		// Cost per kilometre is consumption times price divided by 100, both through DecimalUtils.
		// For example, 8 × 6.5 = 52 becomes 0.52.
		double total = DecimalUtils.mul(carInfo.getGas().getGasConsume(),
				carInfo.getGas().getGasPrice());
		tv_youfei.setText(new StringBuilder(String.valueOf(DecimalUtils.div(
				total, 100))).append(getString(R.string.yuan_per_km))
				.toString());
		tv_miaoshu.setText(new StringBuilder(String.valueOf(carInfo.carDescCheck))
				.toString());
		// Type 0 shows self pickup. Every other value shows face-to-face handover.
		if (carInfo.getGetCarType() == 0) {
			tv_quche_fangshi.setText(getString(R.string.zizhu_quche));
		} else {
			tv_quche_fangshi.setText(getString(R.string.dangmian_jiaoche));
		}
		setWeilan(carInfo.getLocation().electronicFenceStatus,carInfo.getLocation().electronicFence);
		initDate();
		// Only a gpsBox value of exactly 1 shows the live-location entry. Any other value goes to
		// the install banner logic.
		if(carInfo.getCarDetail().getGpsBox() == 1){
			showCheliangShishiWeizhiButton(true);
		}else{
			showCheliangShishiWeizhiButton(false);
		}
	}

	/**
	 * Radii below 5 become 50. Otherwise the float is cut to an int, so 12.7 becomes 12. Any
	 * positive status shows the switch as on together with the radius text.
	 */
	private void setWeilan(int status, float electronicFence) {
		if(electronicFence < 5){
			switchRadius = 50;
		}else{
			switchRadius = (int) electronicFence;
		}
		if (status > 0) {
			mWeilanSeting.setVisibility(View.VISIBLE);
			mSwitchOnOff.setImageDrawable(onSrc);
			swtichOnoff = true;
			int miles = (int) electronicFence;
			if (miles < 5) {
				miles = 50;
			}
			mMilesTV.setText(new StringBuilder(String.valueOf(miles)).append(
					"公里"));
		} else {
			// INVISIBLE rather than GONE, so the fence row keeps its space in the layout.
			mWeilanSeting.setVisibility(View.INVISIBLE);
			swtichOnoff = false;
			mSwitchOnOff.setImageDrawable(offSrc);
		}
	}

	/**
	 * 设置viewpager
	 */
	private void setViewPager() {
		// One center-cropped ImageView per photo URL, loaded through BitmapHelper. A null photo
		// array gives an empty pager.
		ArrayList<View> list_view = new ArrayList<View>();
		if (carInfo != null && carInfo.getCarDetail() != null) {
			CarDetail carDetail = carInfo.getCarDetail();
			String imgs[] = carDetail.getCarPhoto();
			if (imgs != null) {
				for (int i = 0; i < imgs.length; i++) {
					ImageView img = new ImageView(this);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					BitmapHelper.getBaseBitmapUtils().display(img, imgs[i]);
					img.setOnClickListener(imageClick);
					list_view.add(img);
				}
			}

		}
		adapter.setList(list_view);
		pager.setAdapter(adapter);
		// The indicator is bound after the adapter is set so it counts the new pages.
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		// Only the fence switch case uses this flag: true means a pickup point is missing.
		boolean b = true;
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.fenxiang:
			Intent intent = new Intent(CarInfoShowAndModifyActivity.this,
					WXEntryActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("chepai",
					new StringBuilder(String.valueOf(carInfo.getCarType()))
							.toString());
			intent.putExtra("price",
					new StringBuilder(String.valueOf(carInfo.getRentMoney()
							.getDay())).toString());
			intent.putExtra("carImage", carInfo.getCarImage());
			startActivity(intent);
			break;
		case R.id.appoint_to_install:
			aapointToInstall(carInfo.carId);
			break;
		case R.id.layout_car_msg:
			intent = new Intent(this,CarInfoActivity.class);
			intent.putExtra("carinfo", carInfo);
			startActivity(intent);
			break;
		case R.id.layout_car_auth:
			handlerCarAuth();
			break;
		case R.id.cheliangguanli_shishiweizhi:
			Intent t = new Intent(CarInfoShowAndModifyActivity.this,
					DisplayCheliangShishiWeizhiActivity.class);
			t.putExtra("carid", carInfo.getCarId());
			startActivity(t);
			break;
		case R.id.layout_location:
			Intent intent2 = new Intent(CarInfoShowAndModifyActivity.this,
					JiaocheDidianActivity.class);
			intent2.putExtra("type", 1);
			intent2.putExtra("carInfo", carInfo);
			startActivityForResult(intent2, REQUEST_LOCATiON);
			break;
		case R.id.layout_zhujin:
			zuJin();
			break;
		case R.id.layout_youfei:
			youFei();
			break;
		case R.id.layout_miaoshu:
			carDescribe();
			break;
		case R.id.layout_takecar_way:
			takeCarType();
			break;
		case R.id.switch_weilan_onoff:
			// Both latitude and longitude must be non-empty before the fence can be toggled. If
			// either is missing, a toast asks for the pickup point instead.
			if (TextUtils.isEmpty(carInfo.getLocation().getPoint().getLat())
					|| TextUtils.isEmpty(carInfo.getLocation().getPoint()
							.getLng())) {
				b = true;
			} else {
				b = false;
			}
			if (b) {
				UHelper.showToast(this, "亲，请先设置交车地点！");
			} else {
				// false means toggle: the request sends the opposite of the current switch state.
				updataCarInfo(false);
			}
			break;
		case R.id.set_weilan_guard:
			Intent intent3 = new Intent(this,
					DianZiWeiLanSettingActivity.class);
			intent3.putExtra("location", carInfo.getLocation());
			intent3.putExtra("notify", true);
			// The result comes back in the WEILAN_LOCATION branch, which turns the fence on with
			// the chosen radius.
			startActivityForResult(intent3, WEILAN_LOCATION);
			break;
		}
	}

	/**
	 * identityStatus 2 or a checked ID number goes to document verification. Otherwise the owner
	 * goes to ID card verification first. With no session user nothing happens.
	 */
	private void handlerCarAuth() {
		User user = SessionManager.getInstance().getUser();
		if (user != null) {
			if (user.identityStatus == 2) {
				Intent t = new Intent(this, ChezhuZhengjianAuthActivity2.class);
				t.putExtra("carId", carInfo.carId);
				startActivity(t);
			} else if (user.isIDNumCheck()) {
				Intent t = new Intent(this, ChezhuZhengjianAuthActivity2.class);
				t.putExtra("carId", carInfo.carId);
				startActivity(t);
			} else {
				Intent t = new Intent(this, ChezhuCitizenIdAuthActivity.class);
				t.putExtra("carId", carInfo.carId);
				startActivity(t);
			}
		}
	}

	private void aapointToInstall(String carId) {
		Intent t = new Intent(this, ApointInstallActivity.class);
		t.putExtra("car_id", carId);
		startActivity(t);
	}

	/**
	 * true forces the switch on. false flips it based on swtichOnoff. Callers update carInfo's
	 * radius first, so the text shows the new value, with anything below 5 shown as 50.
	 */
	private void changeWeilanOnOff(boolean b) {
		if (b) {
			mWeilanSeting.setVisibility(View.VISIBLE);
			mSwitchOnOff.setImageDrawable(onSrc);
			swtichOnoff = true;
			int miles = (int) carInfo.getLocation().electronicFence;
			if (miles < 5) {
				miles = 50;
			}
			mMilesTV.setText(new StringBuilder(String.valueOf(miles)).append(
					"公里"));
		} else {
			if (swtichOnoff) {
				mWeilanSeting.setVisibility(View.INVISIBLE);
				swtichOnoff = false;
				mSwitchOnOff.setImageDrawable(offSrc);
			} else {
				mWeilanSeting.setVisibility(View.VISIBLE);
				mSwitchOnOff.setImageDrawable(onSrc);
				swtichOnoff = true;
				int miles = (int) carInfo.getLocation().electronicFence;
				if (miles < 5) {
					miles = 50;
				}
				mMilesTV.setText(new StringBuilder(String.valueOf(miles))
						.append("公里"));
			}
		}
	}

	/**
	 * 提交电子围栏设置；b 为 true 时强制开启，否则切换开关状态
	 */
	public void updataCarInfo(final boolean b) {
		// The listener is registered before the map is filled and posted, so the callback is ready
		// when the response arrives.
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=car/setFence");
		final RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(CarInfoShowAndModifyActivity.this,
							R.string.xiugai_succeed);
					// The status stored locally uses the same expression as the one sent at the
					// map step. swtichOnoff is still unchanged here, so both sides agree.
					if (b) {
						carInfo.getLocation().electronicFenceStatus = 1;
					} else {
						carInfo.getLocation().electronicFenceStatus = swtichOnoff ? 0
								: 1;
					}
					// Stores the radius without clamping, even though the request sent the clamped
					// value. changeWeilanOnOff then displays 50 for anything below 5.
					carInfo.getLocation().electronicFence = switchRadius;
					changeWeilanOnOff(b);
				} else {
					UHelper.showToast(CarInfoShowAndModifyActivity.this, "修改失败");
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				UHelper.showToast(CarInfoShowAndModifyActivity.this, "修改失败");
			}
		});
		map.put("carId", carInfo.getCarId());
		// For example, with b false and the switch showing on, 0 is sent; with the switch off, 1
		// is sent. When b is true, 1 is always sent.
		map.put("electronicFenceStatus", b ? 1 : (swtichOnoff ? 0 : 1));
		int miles = switchRadius;
		if (miles < 5) {
			miles = 50;
		}
		map.put("electronicFence", miles);
		manager.post(MapUtils.map2Map(map, true), callBack, SessionManager
				.getInstance().getToken());
	}

	private void zuJin() {
		Intent intent = new Intent(this, ZhuJinSetActivity.class);
		intent.putExtra("type", 1);// 0:添加车;1:车辆管理
		intent.putExtra("carinfo", carInfo);
		startActivityForResult(intent, REQUEST_ZHUJIN);
	}

	private void carDescribe() {
		Intent intent = new Intent(this, CarInfoDesActivity.class);
		intent.putExtra("type", 1);// 0:添加车;1:车辆管理
		intent.putExtra("carinfo", carInfo);
		intent.putExtra("self_des", carInfo.carDescCheck);
		startActivityForResult(intent, REQUEST_MIAOSHU);
	}

	private void youFei() {
		Intent intent = new Intent(this, YouFeiActivity.class);
		intent.putExtra("type", 1);// 0:添加车;1:车辆管理
		intent.putExtra("carinfo", carInfo);
		intent.putExtra("carTypeId", carInfo.getCarDetail().getCarTypeId());
		intent.putExtra("carType", carInfo.getCarDetail().getCarType());
		startActivityForResult(intent, REQUEST_YOUFEI);
	}

	/**
	 * Request codes for startActivityForResult. SR has the same value as REQUEST_TAKECARTYPE, and
	 * takeCarType and onActivityResult both use SR.
	 */
	public static final int TYPE_GUANLI = 1;
	public static final int REQUEST_ZHUJIN = 2;
	public static final int REQUEST_MIAOSHU = 3;
	public static final int REQUEST_YOUFEI = 4;
	public static final int REQUEST_TAKECARTYPE = 5;
	private final int SR = 5;

	public static final int REQUEST_CALENDAR = 6;
	public static final int REQUEST_LOCATiON = 7;
	public static final int WEILAN_LOCATION = 8;

	private void takeCarType() {
		Intent intent = new Intent(this, QuCheFangShi.class);
		intent.putExtra("type", 1);// 0:添加车;1:车辆管理
		intent.putExtra("carinfo", carInfo);
		// The result is matched by SR in onActivityResult.
		startActivityForResult(intent, SR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("arg0 == " + requestCode + "arg1 == " + resultCode);
		// Rent comes back as doubles and is shown through String.valueOf, so 200 appears as
		// "200.0". The same strings are written into carInfo's RentMoney.
		if (requestCode == REQUEST_ZHUJIN && resultCode == RESULT_OK) {
			if (data != null) {
				zujin_day = new StringBuilder(String.valueOf(data
						.getDoubleExtra("zujin_day", 0))).toString();
				zujin_hour = new StringBuilder(String.valueOf(data
						.getDoubleExtra("zujin_hour", 0))).toString();
				tv_zujin.setText(new StringBuilder(zujin_day).append(
						getString(R.string.yuan_per_day)).append("\t")
						.append(zujin_hour)
						.append(getString(R.string.yuan_per_hour)).toString());
				RentMoney money = carInfo.getRentMoney();
				money.setDay(new StringBuilder(zujin_day).toString());
				money.setHour(new StringBuilder(zujin_hour).toString());
				carInfo.setRentMoney(money);
			}
		} else if (requestCode == REQUEST_MIAOSHU && data != null) {
			// This branch ignores resultCode and reads the new description from DataCenter, not
			// from the intent. An empty value leaves the old text in place.
			String miaosu = DataCenter.getInstance(getApplicationContext())
					.getCarDes();
			if (!StringUtils.isEmpty(miaosu)) {
				carInfo.setCarDesc(miaosu);
				tv_miaoshu.setText(new StringBuilder(String.valueOf(miaosu))
						.toString());
			}
		} else if (requestCode == REQUEST_YOUFEI && resultCode == RESULT_OK) {
			if (data != null) {
				double price = data.getDoubleExtra("price", 0);
				double youhao = data.getDoubleExtra("youfei", 0);
				int petroUseType = data.getIntExtra("PetroUseType", 0);
				Gas gas = carInfo.getGas();
				gas.setGasPrice(price);
				gas.setGasType(petroUseType);
				gas.setGasConsume(youhao);
				carInfo.setGas(gas);
				// Same per-kilometre formula as in setData, so the label matches after a reload.
				double total = DecimalUtils.mul(youhao, price);
				tv_youfei.setText(new StringBuilder(String.valueOf(DecimalUtils
						.div(total, 100))).append(
						getString(R.string.yuan_per_km)).toString());
			}
		} else if (requestCode == SR && resultCode == RESULT_OK) {
			if (data != null) {
				// type 0:自主取车；1:当面交车
				int gettype = data.getIntExtra("type", -1);
				// -1 is the default for a missing extra and leaves the pickup type unchanged.
				if (gettype != -1) {
					carInfo.setGetCarType(gettype);
					if (gettype == 0) {
						tv_quche_fangshi.setText(getString(R.string.zizhu_quche));
					} else {
						tv_quche_fangshi.setText(getString(R.string.dangmian_jiaoche));
					}
				}

			}

		} else if (requestCode == REQUEST_CALENDAR && resultCode == RESULT_OK) {
			if (data != null) {
				String diableDay = data.getStringExtra("diableDay");
				// Skips an empty string and the literal "null". Otherwise each array element is
				// parsed as an object with "from" and "to".
				if (!StringUtils.isEmpty(diableDay) && !"null".equals(diableDay)) {
					ArrayList<DiableDay> list_diable = new ArrayList<DiableDay>();
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(diableDay);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = new JSONObject(
									jsonArray.getString(i));
							DiableDay diable = new DiableDay();
							diable.setTo(jsonObject.getString("to"));
							diable.setFrom(jsonObject.getString("from"));
							list_diable.add(diable);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Stored even when parsing threw, so the entries read before the bad element
					// are kept. For example, an error at index 2 keeps items 0 and 1.
					carInfo.setDiableDay(list_diable);
					// The same week lists are handed back, and notifyDataSetChanged redraws the
					// grid with the new unavailable days.
					dateAdapter.setList(list_zhou);
					dateAdapter.setListDate(list_time);
					dateAdapter.setCar(carInfo);
					dateAdapter.notifyDataSetChanged();
				}

			}

		} else if (requestCode == REQUEST_LOCATiON && resultCode == RESULT_OK) {
			if (data != null) {
				String address = data.getStringExtra("address");
				String lng = data.getStringExtra("lng");
				String lat = data.getStringExtra("lat");
				// Updates the existing Location and Point objects in place, so these must be
				// non-null on the car.
				Location location = carInfo.getLocation();
				Point point = location.getPoint();
				point.setLat(lat);
				point.setLng(lng);
				location.setPoint(point);
				location.setAddress(address);
				carInfo.setLocation(location);

				tv_address
						.setText(new StringBuilder(String.valueOf(address))
								.toString());
			}
		} else if (requestCode == WEILAN_LOCATION) {
			// This branch ignores resultCode. With no data, the car's own radius is kept and no
			// request is sent. With data, the fence is forced on with the returned radius, which
			// defaults to 50.
			if(data == null){
				int miles = (int) carInfo.getLocation().electronicFence;
				// For example, a stored radius of 3 becomes 50, and 12 stays 12.
				switchRadius = miles < 5 ? 50 : miles;
			}else{
				switchRadius = data.getIntExtra("switchRadius", 50);
				updataCarInfo(true);
			}
		}
	}

}
