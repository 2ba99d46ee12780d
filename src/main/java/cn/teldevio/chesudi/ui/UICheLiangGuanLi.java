/*
 * Shows and edits one owner's cars on a single Android screen. On create it finds the views and
 * fetches the owner's car list with the session token. It then fills every panel from the first
 * car through setData, and tapping the plate title opens a dialog for switching to another car.
 * carInfo and current are the shared state: every panel reads carInfo, and onActivityResult writes
 * each edit screen's result back into carInfo and into list_car at index current. The weilan
 * switch and radius live in swtichOnoff and switchRadius; updataCarInfo sends them to the server,
 * and the switch image changes only after that request succeeds.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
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
import cn.teldevio.chesudi.request.RFRequestCallBack;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UICheLiangGuanLi extends UIParent implements View.OnClickListener {

	/**
	 * Text fields of the car info panel, filled in setData and updated in onActivityResult.
	 */
	private TextView tv_viewCount, tv_rentCount, tv_middle, tv_car_msg,
			tv_address, tv_zujin, tv_youfei, tv_miaoshu, tv_quche_fangshi;

	private LinearLayout llo_tittle_parent, llo_canlendar, layout_location;
	private ImageView img_add_car, mSwitchOnOff, mFenxiang;
	private View mWeilanSeting;
	private TextView mMilesTV;

	private ImageView img_left;

	private ViewPager pager;
	private CirclePageIndicator indicator;

	private Dialog dialog;
	
	/**
	 * Cars returned by the last successful GetMycarsV15 call. It stays empty until then, so the
	 * picker dialog lists nothing before the first response.
	 */
	private ArrayList<CarInfo> list_car;
	/**
	 * Car whose data every panel shows. It starts as an empty CarInfo from initView and is
	 * replaced by the first car of the list or by the car picked in the dialog; edit results
	 * change this object in place.
	 */
	private CarInfo carInfo;

	private ImgViewPagerAdapter adapter;
	private String zujin_day, zujin_hour;

	/**
	 * Index of carInfo within list_car; onActivityResult writes edits back to this slot. Only
	 * picking a car with step 4 or more in the dialog sets it.
	 */
	private int current = 0;

	/**
	 * Passed as the "type" extra to every edit screen this activity opens.
	 */
	public static final int TYPE_GUANLI = 1;
	private final int SR = 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult picks its branch by them, so each
	 * must stay distinct.
	 */
	public final static int REQUEST_ZHUJIN = 2;
	public final static int REQUEST_MIAOSHU = 3;
	public final static int REQUEST_YOUFEI = 4;
	public static final int REQUEST_TAKECARTYPE = 5;
	public static final int REQUEST_CALENDAR = 6;
	public static final int REQUEST_LOCATiON = 7;
	public static final int WEILAN_LOCATION = 8;

	private GridView gv_date;
	private DateAdapter_H dateAdapter;
	private ArrayList<String> list_zhou;
	private ArrayList<String> list_time;

	/**
	 * Switch images, loaded in onCreate before any car data arrives so setWeilan and
	 * changeWeilanOnOff can use them.
	 */
	private Drawable onSrc;

	private Drawable offSrc;

	/**
	 * Filled by ViewUtils.inject in onCreate, so null until then.
	 */
	@ViewInject(R.id.cheliangguanli_shishiweizhi)
	private Button mShishiWeizhi;
	@ViewInject(R.id.cheliangguanli_shishiweizhi_divider)
	private View mShishiWeizhiDivider;
	
	/**
	 * True while onSrc is shown. updataCarInfo reads it to decide which status to send.
	 */
	private boolean swtichOnoff;

	/**
	 * Radius sent with setFence; values below 5 are replaced by 50 before display or sending.
	 */
	private int switchRadius = 50;

	@OnClick(R.id.cheliangguanli_shishiweizhi)
	private void shishiWeizhi(View v) {
		// Opens the shishiweizhi screen for the car currently shown, passing its carid.
		Intent i = new Intent(this, DisplayCheliangShishiWeizhiActivity.class);
		i.putExtra("carid", carInfo.getCarId());
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheliangguanli);

		onSrc = getResources().getDrawable(R.drawable.switch_on);
		offSrc = getResources().getDrawable(R.drawable.switch_off);

		// initView must run first, because setPagerHeight needs the pager and carInfo and list_car
		// need placeholders. Injection comes before getMyCars, so mShishiWeizhi exists by the time
		// setData toggles it.
		initView();
		ViewUtils.inject(this);
		getMyCars();

	}

	/**
	 * Builds the one-week date strip for the current car. setData calls it, so the grid gets a new
	 * adapter each time the shown car changes.
	 */
	private void initDate() {
		gv_date = (GridView) findViewById(R.id.gv_date);

		dateAdapter = new DateAdapter_H(this);
		getTime();
		dateAdapter.setList(list_zhou);
		dateAdapter.setListDate(list_time);
		dateAdapter.setCar(carInfo);
		gv_date.setAdapter(dateAdapter);
		gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(UICheLiangGuanLi.this,
						CalendarActivity.class);
				Calendar calendar = Calendar.getInstance();
				// Any cell opens the full calendar with today's date. The month gets +1 because
				// Calendar.MONTH counts from 0, so March is sent as 3, with no zero padding.
				intent.putExtra("date", calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ calendar.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("type", TYPE_GUANLI);
				intent.putExtra("carinfo", carInfo);

				startActivityForResult(intent, REQUEST_CALENDAR);
			}
		});
	}

	/**
	 * Fills the weekday labels, Sunday first, and the dates of the current Sunday-to-Saturday
	 * week.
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
		// Sunday is made the first day before DAY_OF_WEEK moves, so both sets stay inside the week
		// that starts on Sunday; on a Wednesday, start is three days before and end three days
		// after. Under a Monday-first default, setting Sunday would land after that Saturday.
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String start = sdf.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		String end = sdf.format(cal.getTime());
		// The result is cast to ArrayList, so DateUtil.getDateList must return one.
		list_time = (ArrayList<String>) DateUtil.getDateList(start, end);
	}

	private void initView() {
		// Placeholders, so code that reads carInfo or list_car before the car list arrives finds
		// non-null objects.
		carInfo = new CarInfo();
		list_car = new ArrayList<CarInfo>();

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
		llo_tittle_parent = (LinearLayout) findViewById(R.id.llo_tittle_parent);
		img_add_car = (ImageView) findViewById(R.id.img_add_car);
		llo_canlendar = (LinearLayout) findViewById(R.id.llo_canlendar);
		layout_location = (LinearLayout) findViewById(R.id.layout_location);
		mWeilanSeting = findViewById(R.id.set_weilan_guard);
		mSwitchOnOff = (ImageView) findViewById(R.id.weilan_set_onoff);
		mMilesTV = (TextView) findViewById(R.id.set_weilan_guard1);

		// 设置viewpager的高度
		setPagerHeight();
		img_add_car.setOnClickListener(this);
		img_left.setOnClickListener(this);
		tv_middle.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		findViewById(R.id.switch_weilan_onoff).setOnClickListener(this);
		mWeilanSeting.setOnClickListener(this);
		mFenxiang = (ImageView) findViewById(R.id.fenxiang);
		mFenxiang.setOnClickListener(this);
	}

	/**
	 * Drops a car picker under the title bar that lists each car's plate number in list_car order,
	 * so a list position is also the list_car index used as current. With no cars loaded, the list
	 * is empty.
	 */
	public void initDialog() {
		if (carInfo != null) {
			dialog = new Dialog(this, R.style.MyDialogStyle);
			View view = LayoutInflater.from(this).inflate(R.layout.car_list_dialog, null);
			String[] chePai = new String[list_car.size()];
			for (int i = 0; i < list_car.size(); i++) {
				// getCarDetail() must be non-null for every car, or this loop throws.
				chePai[i] = list_car.get(i).getCarDetail().getCarPlateNo();
			}
			ListView listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(new ArrayAdapter<String>(UICheLiangGuanLi.this,
					R.layout.left_tv_item, chePai));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CarInfo picked = list_car.get(position);

					if (picked != null) {
						// A car with step below 4 is sent back to CheZhuAuthActivity at that step
						// instead of being shown. current and carInfo stay on the shown car.
						if (picked.getStep() < 4) {
							Intent intent = new Intent(UICheLiangGuanLi.this,
									CheZhuAuthActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("carid", picked.getCarId());
							intent.putExtra("step", picked.getStep());
							startActivity(intent);
						} else {
							current = position;
							carInfo = picked;
							setData();
						}
					}
					// The dialog is dismissed in every case, including the redirect to
					// CheZhuAuthActivity.
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(view);
			Window diaWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = diaWindow.getAttributes();
			// The dialog is anchored top-left, with x offset by the back icon's measured height
			// and y by the title bar's measured height. Both read 0 if those views have not been
			// laid out yet. alpha 0.8 makes the window partly see-through.
			diaWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			lp.x = img_left.getMeasuredHeight();
			lp.y = llo_tittle_parent.getMeasuredHeight();
			lp.alpha = 0.8f;
			diaWindow.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

	}

	// 设置viewpager的高度
	public void setPagerHeight() {
		// Keeps a 3:2 ratio over the screen width minus 20dp. For example, on a 1080px-wide screen
		// at density 3, 20dp is 60px, so the width is 1020 and the height 680.
		int width = (int) (DensityUtil.deviceWidthPX(this) - DensityUtil.dip2px(
				this, 20.0f));
		pager.getLayoutParams().height = width * 2 / 3;
	}

	/**
	 * Shows or hides the shishiweizhi button together with its divider.
	 */
	private void showCheliangShishiWeizhiButton(boolean visibility) {
		if (visibility) {
			mShishiWeizhi.setVisibility(View.VISIBLE);
			mShishiWeizhiDivider.setVisibility(View.VISIBLE);
		} else {
			mShishiWeizhi.setVisibility(View.GONE);
			mShishiWeizhiDivider.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Loads the owner's cars with an empty parameter map; the session token alone goes with the
	 * request. No loading dialog is shown, and the failure callback does nothing, so the screen
	 * keeps its placeholder data.
	 */
	public void getMyCars() {
		String url = "https://api.rental-service.example/index.php?r=car/GetMycarsV15";
		RFRequestCallBack callBack = new RFRequestCallBack(
				UICheLiangGuanLi.this, url);
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				// A false status leaves the screen unchanged.
				if (response.getBoolean("status")) {
					ArrayList<CarInfo> list = (ArrayList<CarInfo>) response
							.getList("result", "carInfos", new CarInfo());
					// Success resets the shown car to the first in the list; current is not
					// touched here.
					if (list != null && list.size() != 0) {
						list_car = list;
						carInfo = list_car.get(0);
						setData();
					} else {
						// An empty or missing list only shows the no-car toast; list_car keeps its
						// old contents.
						UHelper.showToast(UICheLiangGuanLi.this,
								R.string.meifacheliang);
					}
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});

		manager.post(map, callBack, SessionManager.getInstance().getToken());

	}

	/**
	 * Fills every panel from carInfo; it runs on load and whenever the dialog picks another car.
	 * getCarDetail, getLocation, getRentMoney and getGas must all be non-null, since each is
	 * dereferenced without a check.
	 */
	private void setData() {
		tv_middle.setText(carInfo.getCarDetail().getCarPlateNo() + "");
		tv_viewCount.setText(carInfo.getViewTimes() + "");
		tv_rentCount.setText(carInfo.getRentTimes() + "");

		// A fresh pager adapter for each car, so the previous car's photos are not reused.
		adapter = new ImgViewPagerAdapter(UICheLiangGuanLi.this);

		setViewPager();

		tv_car_msg.setText(carInfo.getCarDetail().getCarPlateNo() + "/"
				+ carInfo.getCarDetail().getCarType());
		tv_address.setText(carInfo.getLocation().getAddress() + "");
		tv_zujin.setText(carInfo.getRentMoney().getDay()
				+ this.getString(R.string.yuan_per_day) + "\t"
				+ carInfo.getRentMoney().getHour()
				+ this.getString(R.string.yuan_per_hour));

		LogUtils.i("consume = " + carInfo.getGas().getGasConsume()
				+ "  price == " + carInfo.getGas().getGasPrice());
		// 油费
		double total = DecimalUtils.mul(carInfo.getGas().getGasConsume(),
				carInfo.getGas().getGasPrice());

		// Per-km fuel cost is consumption × price / 100, computed with DecimalUtils. For example,
		// consumption 8 and price 7.5 give 60, shown as 0.6.
		tv_youfei.setText(DecimalUtils.div(total, 100.0) + ""
				+ this.getString(R.string.yuan_per_km));

		tv_miaoshu.setText(carInfo.getCarDesc() + "");

		// getGetCarType 0 shows the zizhu_quche text; any other value shows dangmian_jiaoche.
		if (carInfo.getGetCarType() == 0) {
			tv_quche_fangshi.setText(UICheLiangGuanLi.this
					.getString(R.string.zizhu_quche));
		} else {
			tv_quche_fangshi.setText(UICheLiangGuanLi.this
					.getString(R.string.dangmian_jiaoche));
		}

		// The fence values are read as public fields of Location.
		setWeilan(carInfo.getLocation().electronicFenceStatus,
				carInfo.getLocation().electronicFence);

		// Rebuilt for each car so the date strip's adapter holds the current carInfo.
		initDate();
		// Only gpsBox value 1 shows the shishiweizhi button.
		if (carInfo.getCarDetail().getGpsBox() == 1) {
			showCheliangShishiWeizhiButton(true);
		} else {
			showCheliangShishiWeizhiButton(false);
		}
	}

	/**
	 * Applies server fence data. The radius is cut to an int and values below 5 become 50, so 4.9
	 * gives 4 and then 50, while 12.7 gives 12. Status 0 or below turns the switch off and hides
	 * the setting row with INVISIBLE, which keeps its space; a positive status shows the row with
	 * the radius in 公里.
	 */
	private void setWeilan(int electronicFenceStatus, float electronicFence) {
		int rad = (int) electronicFence;
		if (rad < 5) {
			switchRadius = 50;
			rad = switchRadius;
		}
		switchRadius = rad;
		if (electronicFenceStatus <= 0) {
			mWeilanSeting.setVisibility(View.INVISIBLE);
			swtichOnoff = false;
			mSwitchOnOff.setImageDrawable(offSrc);
		} else {
			mWeilanSeting.setVisibility(View.VISIBLE);
			mSwitchOnOff.setImageDrawable(onSrc);
			swtichOnoff = true;
			mMilesTV.setText(new StringBuilder().append(rad).append("公里").toString());
		}
	}

	/**
	 * Builds one center-cropped ImageView per photo URL, each loaded through BitmapHelper. A car
	 * with no detail or no photos gets an empty pager.
	 */
	private void setViewPager() {
		ArrayList<View> list_view = new ArrayList<View>();

		ArrayList<String> list_img = new ArrayList<String>();
		// 图片链接地址
		if (carInfo != null && carInfo.getCarDetail() != null) {
			CarDetail carDetail = carInfo.getCarDetail();
			String[] carPhoto = carDetail.getCarPhoto();
			if (carPhoto != null) {
				for (int i = 0; i < carPhoto.length; i++) {
					ImageView imageView = new ImageView(this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					BitmapHelper.getBaseBitmapUtils().display(imageView,
							carPhoto[i]);
					list_view.add(imageView);
				}
			}
		}
		// This is the adapter created in setData, so setData must run before this method.
		adapter.setList(list_view);
		pager.setAdapter(adapter);
		// The indicator is re-bound each time so its dots follow the new adapter.
		indicator.setViewPager(pager);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.tv_middle:
			initDialog();
			break;
		case R.id.fenxiang:
			Intent iShare = new Intent(this, WXEntryActivity.class);
			iShare.putExtra("type", 5);
			iShare.putExtra("chepai", carInfo.getCarType()+"");
			iShare.putExtra("price", carInfo.getRentMoney().getDay()+"");
			iShare.putExtra("carImage", carInfo.getCarImage());
			startActivity(iShare);
			break;
		case R.id.layout_location:
			Intent intent1 = new Intent(UICheLiangGuanLi.this,
					JiaocheDidianActivity.class);
			intent1.putExtra("type", TYPE_GUANLI);
			intent1.putExtra("carInfo", carInfo);
			startActivityForResult(intent1, REQUEST_LOCATiON);
			break;
		case R.id.switch_weilan_onoff:
			boolean needUpdate;
			// The switch works only once the car has both lat and lng; otherwise a toast asks for
			// the handover location first.
			if (TextUtils.isEmpty(carInfo.getLocation().getPoint().getLat())
					|| TextUtils.isEmpty(carInfo.getLocation().getPoint()
							.getLng())) {
				needUpdate = true;
			} else {
				needUpdate = false;
			}
			if (needUpdate) {
				UHelper.showToast(this, "亲，请先设置交车地点！");
			} else {
				// Passing false means toggle: the request asks for the opposite of the current
				// switch state.
				updataCarInfo(false);
			}
			break;
		case R.id.set_weilan_guard:
			Intent weilanIntent = new Intent(this,
					DianZiWeiLanSettingActivity.class);
			// The Location carries the current fence values; the result comes back under
			// WEILAN_LOCATION.
			weilanIntent.putExtra("location", carInfo.getLocation());
			weilanIntent.putExtra("notify", true);
			startActivityForResult(weilanIntent, WEILAN_LOCATION);
			break;
		case R.id.img_add_car:
			// 增加车源
			Intent intent = new Intent(this, CheZhuAuthActivity.class);
			// Adding a car starts the auth flow at step 0 with an empty carid.
			intent.putExtra("type", 2);
			intent.putExtra("step", 0);
			intent.putExtra("carid", "");
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Updates the switch UI after a successful setFence. true forces it on, and false toggles from
	 * swtichOnoff. Turning it on shows the radius from carInfo, with values below 5 shown as 50.
	 */
	private void changeWeilanOnOff(boolean change) {
		if (change) {
			mWeilanSeting.setVisibility(View.VISIBLE);
			mSwitchOnOff.setImageDrawable(onSrc);
			swtichOnoff = true;
			int r = (int) carInfo.getLocation().electronicFence;
			if (r < 5) {
				r = 50;
			}
			mMilesTV.setText(new StringBuilder().append(r).append("公里").toString());
		} else {
			if (swtichOnoff) {
				mWeilanSeting.setVisibility(View.INVISIBLE);
				swtichOnoff = false;
				mSwitchOnOff.setImageDrawable(offSrc);
			} else {
				mWeilanSeting.setVisibility(View.VISIBLE);
				mSwitchOnOff.setImageDrawable(onSrc);
				swtichOnoff = true;
				int r = (int) carInfo.getLocation().electronicFence;
				if (r < 5) {
					r = 50;
				}
				mMilesTV.setText(new StringBuilder().append(r).append("公里").toString());
			}
		}
	}

	/**
	 * Posts the fence state for the shown car. true asks for status 1; false asks for the opposite
	 * of swtichOnoff, so on becomes 0 and off becomes 1. Only a response with status true changes
	 * carInfo and the switch; any other outcome just shows 修改失败.
	 */
	public void updataCarInfo(final boolean setWeilanSdiu) {
		String url = "https://api.rental-service.example/index.php?r=car/setFence";
		RFRequestCallBack callBack = new RFRequestCallBack(
				UICheLiangGuanLi.this, url);
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				if (response.getBoolean("status")) {
					UHelper.showToast(UICheLiangGuanLi.this,
							R.string.xiugai_succeed);
					// Stores the same status that was sent, computed from swtichOnoff before
					// changeWeilanOnOff changes it. Reversing that order would store the opposite
					// status.
					if (setWeilanSdiu) {
						carInfo.getLocation().electronicFenceStatus = 1;
					} else {
						carInfo.getLocation().electronicFenceStatus = swtichOnoff ? 0
								: 1;
					}
					// switchRadius is stored as it is, even though the request replaced values
					// below 5 with 50.
					carInfo.getLocation().electronicFence = switchRadius;
					changeWeilanOnOff(setWeilanSdiu);
				} else {
					UHelper.showToast(UICheLiangGuanLi.this, "修改失败");
				}
			}

			@Override
			public void onRequestFailure() {
				UHelper.showToast(UICheLiangGuanLi.this, "修改失败");
			}
		});
		
		map.put("carId", carInfo.getCarId());
		// 1开启,0关闭
		map.put("electronicFenceStatus",
				(setWeilanSdiu) ? 1 : swtichOnoff ? 0 : 1);
		// 半径小于 5 时取 50
		map.put("electronicFence", switchRadius < 5 ? 50 : switchRadius);
		// The map goes through MapUtils.map2Map before it is posted with the session token.
		manager.post(MapUtils.map2Map(map, true), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * Opens the rent editor for the shown car; the View parameter fits an android:onClick handler.
	 * Its result returns under REQUEST_ZHUJIN.
	 */
	public void zuJin(View view) {
		Intent intent = new Intent(UICheLiangGuanLi.this, ZhuJinSetActivity.class);
		intent.putExtra("type", TYPE_GUANLI);
		intent.putExtra("carinfo", carInfo);
		startActivityForResult(intent, REQUEST_ZHUJIN);
	}

	public void carDescribe(View view) {
		Intent intent = new Intent(UICheLiangGuanLi.this,
				CheLiangMiaoShuActivity.class);
		intent.putExtra("type", TYPE_GUANLI);
		intent.putExtra("carinfo", carInfo);
		startActivityForResult(intent, REQUEST_MIAOSHU);
	}

	/**
	 * Besides carinfo, it also passes the car's type id and type.
	 */
	public void youFei(View view) {
		Intent intent = new Intent(UICheLiangGuanLi.this, YouFeiActivity.class);
		intent.putExtra("type", TYPE_GUANLI);
		intent.putExtra("carinfo", carInfo);
		intent.putExtra("carTypeId", carInfo.getCarDetail().getCarTypeId());
		intent.putExtra("carType", carInfo.getCarDetail().getCarType());
		startActivityForResult(intent, REQUEST_YOUFEI);
	}

	public void takeCarType(View v) {
		Intent intent = new Intent(UICheLiangGuanLi.this,
				QuCheFangShi.class);
		intent.putExtra("type", TYPE_GUANLI);
		intent.putExtra("carinfo", carInfo);
		startActivityForResult(intent, REQUEST_TAKECARTYPE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("arg0 == " + requestCode + "arg1 == " + resultCode);
		if (requestCode == REQUEST_ZHUJIN && resultCode == RESULT_OK) {
			if (data != null) {
				// Missing extras read as 0, so the rent becomes "0.0". The doubles keep their
				// decimal, so 150 shows as 150.0.
				zujin_day = data.getDoubleExtra("zujin_day", 0) + "";
				zujin_hour = data.getDoubleExtra("zujin_hour", 0) + "";
				tv_zujin.setText(zujin_day
						+ this.getString(R.string.yuan_per_day) + "\t"
						+ zujin_hour + this.getString(R.string.yuan_per_hour));
				RentMoney rentMoney = carInfo.getRentMoney();
				rentMoney.setDay(zujin_day + "");
				rentMoney.setHour(zujin_hour + "");
				carInfo.setRentMoney(rentMoney);
				// Writes back at current so list_car matches the shown car.
				list_car.set(current, carInfo);
			}
		} else if (requestCode == REQUEST_MIAOSHU && resultCode == RESULT_OK) {
			if (data != null) {
				String miaoshu = data.getStringExtra("miaoshu");
				// An empty description is ignored, and the old one stays.
				if (!StringUtils.isEmpty(miaoshu)) {
					carInfo.setCarDesc(miaoshu);
					tv_miaoshu.setText(miaoshu + "");
					list_car.set(current, carInfo);
				}
			}
		} else if (requestCode == REQUEST_YOUFEI && resultCode == RESULT_OK) {
			if (data != null) {
				double price = data.getDoubleExtra("price", 0);
				double youhao = data.getDoubleExtra("youfei", 0);
				int PetroUseType = data.getIntExtra("PetroUseType", 0);
				Gas gas = carInfo.getGas();
				gas.setGasPrice(price);
				gas.setGasType(PetroUseType);
				gas.setGasConsume(youhao);
				carInfo.setGas(gas);
				list_car.set(current, carInfo);

				// Same per-km formula as setData: price 7.5 and consumption 8 display 0.6.
				double total = DecimalUtils.mul(youhao, price);
				tv_youfei.setText(DecimalUtils.div(total, 100.0) + ""
						+ this.getString(R.string.yuan_per_km));
			}
		} else if (requestCode == REQUEST_TAKECARTYPE && resultCode == RESULT_OK) {
			if (data != null) {
				// -1 marks a missing type, which leaves the choice unchanged.
				int type = data.getIntExtra("type", -1);
				if (type != -1) {
					carInfo.setGetCarType(type);
					list_car.set(current, carInfo);

					if (type == 0) {
						tv_quche_fangshi
								.setText(UICheLiangGuanLi.this
										.getString(R.string.zizhu_quche));
					} else {
						tv_quche_fangshi
								.setText(UICheLiangGuanLi.this
										.getString(R.string.dangmian_jiaoche));
					}
				}
			}
		} else if (requestCode == REQUEST_CALENDAR && resultCode == RESULT_OK) {
			if (data != null) {
				String ds = data.getStringExtra("diableDay");
				// The literal string "null" is treated like an empty one, so nothing is updated.
				if (!StringUtils.isEmpty(ds) && !"null".equals(ds)) {
					ArrayList<DiableDay> list_diable = new ArrayList<DiableDay>();
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(ds);
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element is a JSON object with from and to strings. A parse
							// error stops the loop and keeps the entries parsed so far, and that
							// partial list is still applied.
							JSONObject jo = new JSONObject(
									jsonArray.getString(i));
							DiableDay diableDay = new DiableDay();
							diableDay.setTo(jo.getString("to"));
							diableDay.setFrom(jo.getString("from"));
							list_diable.add(diableDay);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Refreshes the week strip in place with the same week lists and the new
					// disabled days.
					carInfo.setDiableDay(list_diable);
					dateAdapter.setList(list_zhou);
					dateAdapter.setListDate(list_time);
					dateAdapter.setCar(carInfo);
					dateAdapter.notifyDataSetChanged();
				}

			}
		} else {
			if (requestCode == REQUEST_LOCATiON && resultCode == RESULT_OK) {
				if (data != null) {
					String address = data.getStringExtra("address");
					String lng = data.getStringExtra("lng");
					String lat = data.getStringExtra("lat");
					// Changes the car's existing Location and Point in place, so both must be
					// non-null.
					Location location = carInfo.getLocation();
					Point point = location.getPoint();
					point.setLat(lat);
					point.setLng(lng);
					location.setPoint(point);
					location.setAddress(address);
					carInfo.setLocation(location);
					tv_address.setText(address + "");
				}
			} else if (requestCode == WEILAN_LOCATION) {
				if (data == null) {
					int r = (int) carInfo.getLocation().electronicFence;
					switchRadius = r < 5 ? 50 : r;
				} else {
					switchRadius = data.getIntExtra("switchRadius", 50);
					updataCarInfo(true);
				}
			}
		}
	}

}
