/*
 * Shows a car's current position as a marker on a Baidu map and keeps polling the server for it
 * while the screen is in the foreground. onResume calls getCarPosition, which posts the car id
 * and/or order id. Each handled reply, success or error, schedules mRefreshRunnable to call
 * getCarPosition again after REFRESH_INTERVAL, and onPause and onDestroy cancel that pending call.
 * mFirstLoad is shared by the request and display code: it turns on the loading dialog, the error
 * toasts and the initial zoom, and it is cleared once a position has parsed and been displayed.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

/**
 * 车辆实时位置：在地图上显示车辆（装有盒子）当前的位置。
 * Intent 中 "carid"（车辆管理）或 "orderid"（车主订单详情）二选一，按它向服务端请求车辆位置；
 * 界面显示期间每 30 秒刷新一次。
 */
public class DisplayCheliangShishiWeizhiActivity extends UIParent implements View.OnClickListener {

	/**
	 * 位置刷新间隔（毫秒）
	 */
	private static final long REFRESH_INTERVAL = 30 * 1000;

	private ImageView img_left;
	private TextView tv_middle;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The single marker currently on the map, kept so that a refresh can remove it before adding
	 * the new one.
	 */
	private Marker mCarMarker;

	/**
	 * Either id may be null; the request sends whichever is non-blank, and both if both are given.
	 */
	private String mCarId;
	private String mOrderId;
	/**
	 * 第一次加载显示加载圈并把地图移到车辆位置，之后的刷新只移动标记
	 */
	private boolean mFirstLoad = true;

	/**
	 * Created with the activity on the main thread, so the Handler posts to the main looper and
	 * the refresh runs there.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			getCarPosition();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_location);

		mCarId = getIntent().getStringExtra("carid");
		mOrderId = getIntent().getStringExtra("orderid");

		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		img_left.setOnClickListener(this);
		tv_middle.setText("车辆实时位置");
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 没有车辆也没有订单时无从查询
		if (!Utils.isNonBlankString(mCarId) && !Utils.isNonBlankString(mOrderId)) {
			// finish only asks for the activity to close, and onCreate still returns normally,
			// which is why onResume checks isFinishing before requesting.
			UHelper.showToast(this, "缺少车辆信息，无法查看车辆位置");
			finish();
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		if (!isFinishing()) {
			// Each return to the foreground fetches at once instead of waiting out the interval.
			getCarPosition();
		}
	}

	@Override
	protected void onPause() {
		// Removing the queued refresh stops polling while the screen is hidden.
		mHandler.removeCallbacks(mRefreshRunnable);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRefreshRunnable);
		mMapView.onDestroy();
		super.onDestroy();
	}

	// 获取车辆的实时位置
	private void getCarPosition() {
		// Cancels any queued refresh first, so that a resume-triggered call and a timer call never
		// leave two refreshes pending.
		mHandler.removeCallbacks(mRefreshRunnable);

		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this, RFConstant.URN_ORDER_GETCARPOSITION);
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (Utils.isNonBlankString(mCarId)) {
			map.put("carId", mCarId);
		}
		if (Utils.isNonBlankString(mOrderId)) {
			map.put("orderId", mOrderId);
		}
		// After the first successful display, later refreshes run without a loading dialog.
		callBack.setLoadingDialogEnable(mFirstLoad);
		// 定时刷新失败时不打扰用户
		callBack.setErrorToastEnable(mFirstLoad);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// A reply arriving after the activity started finishing is ignored, and no further
				// refresh is scheduled.
				if (isFinishing()) {
					return;
				}
				if (res.getBoolean("status")) {
					String lat = res.getString("result", "lat");
					String lng = res.getString("result", "lng");
					String address = res.getString("result", "address");
					LogUtils.i("车辆位置 lat == " + lat + " lng == " + lng);
					try {
						// parseDouble throws on a null or non-numeric lat or lng, which lands in
						// the catch. mFirstLoad then stays true, so the next refresh again shows
						// the dialog and toasts.
						displayCarPosition(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), address);
						// Cleared only after displayCarPosition returns, so that call still sees
						// the first load and applies the initial zoom.
						mFirstLoad = false;
					} catch (Exception e) {
						// 服务端没有给出有效的坐标
						if (mFirstLoad) {
							UHelper.showToast(DisplayCheliangShishiWeizhiActivity.this, "暂时无法获取车辆位置");
						}
					}
				} else {
					// Code 0 clears the stored user and opens the login screen, but the next
					// refresh is still scheduled below.
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						startActivity(new Intent(DisplayCheliangShishiWeizhiActivity.this, UILogin.class));
					}
					if (mFirstLoad) {
						UHelper.showToast(DisplayCheliangShishiWeizhiActivity.this, res.getString("result", "msg"));
					}
				}
				mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
			}

			@Override
			public void onRequestFailure() {
				if (!isFinishing()) {
					// Network failures also keep polling, so a temporary outage can recover on a
					// later refresh.
					mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
				}
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/*
	 * 在地图上标出车辆位置
	 */
	private void displayCarPosition(LatLng latLng, String address) {
		// 刷新时去掉旧的标记再按新位置添加
		if (mCarMarker != null) {
			mCarMarker.remove();
		}
		// anchor(0.4f, 1f) puts the icon's bottom edge, slightly left of its center, on the
		// coordinate; perspective(false) keeps the icon at a fixed size.
		OverlayOptions oo = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.zhongxindian))
				.perspective(false)
				.anchor(0.4f, 1f);
		mCarMarker = (Marker) mBaiduMap.addOverlay(oo);
		mCarMarker.setDraggable(false);

		// 有地址时在标记上方显示
		if (Utils.isNonBlankString(address) && !"null".equals(address)) {
			TextView addressView = new TextView(this);
			addressView.setText(address);
			addressView.setTextColor(0xFF333333);
			addressView.setBackgroundColor(0xFFFFFFFF);
			addressView.setPadding(12, 8, 12, 8);
			// Lifts the address bubble 45dp above the point so it sits over the marker icon; at
			// density 2.0 this is -90 pixels.
			int yOffset = (int) (-45 * getResources().getDisplayMetrics().density);
			mBaiduMap.showInfoWindow(new InfoWindow(addressView, latLng, yOffset));
		} else {
			// A blank or literal "null" address hides any bubble left over from an earlier
			// refresh.
			mBaiduMap.hideInfoWindow();
		}

		// Every display recenters the map on the car; only while mFirstLoad is still set does it
		// also zoom to level 17.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		if (mFirstLoad) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17f));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		default:
			break;
		}
	}
}
