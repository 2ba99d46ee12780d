/*
 * Lets the owner choose a car handover point as the center of a Baidu map, shows its
 * reverse-geocoded address, and returns both to the caller. initLocation sets mLatLng and mAddress
 * before the map is built, because the map's first target is mLatLng. After that, three paths
 * change this shared pair: the map stopping at a new center, a reverse-geocode reply, and a search
 * result from QucheWeizhiActivity2. Confirming requires a non-blank address and returns it with
 * the coordinates as strings.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.util.LogUtils;

/**
 * 设置交车地点：地图中心点即交车地点，拖动地图或搜索地址来选择，确定后返回。
 * Intent 中 "carInfo" 为车辆信息，地图先以车辆当前的地点为中心（没有时为我的位置）。
 * 返回 RESULT_OK，Intent 中 "address"、"lat"、"lng" 均为字符串；直接返回时没有数据。
 */
public class SetTakeCarLocation extends UIParent implements View.OnClickListener,
		OnGetGeoCoderResultListener {

	/**
	 * Request code for the address search screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_SEARCH = 1;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView mAddressTextView;
	/**
	 * Reverse geocoder whose replies arrive in onGetReverseGeoCodeResult; it is released in
	 * onDestroy.
	 */
	private GeoCoder mGeoCoder;

	// 当前选择的交车地点
	private LatLng mLatLng;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_take_car_location);

		((TextView) findViewById(R.id.include_title_title)).setText("交车地点");
		findViewById(R.id.include_title_back).setOnClickListener(this);
		findViewById(R.id.set_take_car_location_search).setOnClickListener(this);
		findViewById(R.id.set_take_car_location_ok).setOnClickListener(this);
		mAddressTextView = (TextView) findViewById(R.id.set_take_car_location_address);

		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);

		// Must run before the map status is set below, which reads mLatLng as its target.
		initLocation();

		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(mLatLng).zoom(17).build()));
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 地图停在已选的地点（如搜索后移动过去）时保留已有的地址
				if (status.target == null || (status.target.latitude == mLatLng.latitude
						&& status.target.longitude == mLatLng.longitude)) {
					// The test is exact coordinate equality: after a search moves the map to the
					// chosen point, the finish callback sees the same target and keeps the
					// searched address instead of clearing it.
					return;
				}
				// 地图停下后，中心点就是新的交车地点
				mLatLng = status.target;
				// The old address no longer matches the new center, so it is cleared and the text
				// is blanked until the geocoder replies; confirming is refused in the meantime.
				mAddress = null;
				showAddress();
				// The asynchronous reply fills mAddress through onGetReverseGeoCodeResult.
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
			}
		});

		// Shows the address taken from the car or from my location, if there is one.
		showAddress();
		// 车辆还没有地址时按中心点查询
		if (!Utils.isNonBlankString(mAddress)) {
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
		}
	}

	// 以车辆当前的交车地点为初始值，没有时用我的位置
	private void initLocation() {
		// CarInfo arrives as a Serializable extra; a null value or a missing location leaves both
		// fields to the fallback below.
		CarInfo carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
		if (carInfo != null && carInfo.getLocation() != null) {
			mAddress = carInfo.getLocation().getAddress();
			if (carInfo.getLocation().getPoint() != null) {
				try {
					// A null or non-numeric coordinate string throws and leaves mLatLng null, so
					// the fallback to my location applies.
					mLatLng = new LatLng(Double.parseDouble(carInfo.getLocation().getPoint().getLat()),
							Double.parseDouble(carInfo.getLocation().getPoint().getLng()));
				} catch (Exception e) {
					LogUtils.i("车辆没有有效的坐标");
				}
			}
		}
		// (0, 0) also counts as no coordinate. The fallback replaces the address too, so a car
		// with an address but no usable point starts at my location with my address.
		if (mLatLng == null || (mLatLng.latitude == 0 && mLatLng.longitude == 0)) {
			mLatLng = LBSManager.getMyLocation().getLatLng();
			mAddress = LBSManager.getMyLocation().getAddress();
		}
		// A literal "null" string counts as no address, which makes onCreate request a reverse
		// geocode for the starting center.
		if ("null".equals(mAddress)) {
			mAddress = null;
		}
	}

	private void showAddress() {
		if (Utils.isNonBlankString(mAddress)) {
			mAddressTextView.setText(mAddress);
		} else {
			mAddressTextView.setText("");
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup keeps whatever address is currently shown.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		mAddress = result.getAddress();
		showAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finish();
			break;
		case R.id.set_take_car_location_search:
			// The search screen opens in owner-handover mode, starting from my city and the
			// current address.
			Intent intent = new Intent(this, QucheWeizhiActivity2.class);
			intent.putExtra(QucheWeizhiActivity2.KEY_MODE, QucheWeizhiActivity2.MODE_CHEZHU_JIAOCHE);
			intent.putExtra(QucheWeizhiActivity2.KEY_INIT_CITY, LBSManager.getMyLocation().getCity());
			intent.putExtra(QucheWeizhiActivity2.KEY_INIT_ADDRESS, mAddress);
			startActivityForResult(intent, REQUEST_CODE_SEARCH);
			break;
		case R.id.set_take_car_location_ok:
			// Blocks confirming while no address is known, including the gap between a map move
			// and the geocoder's reply.
			if (!Utils.isNonBlankString(mAddress)) {
				UHelper.showToast(this, "请选择交车地点");
				return;
			}
			Intent data = new Intent();
			data.putExtra("address", mAddress);
			// Coordinates are returned as decimal strings; for example, 31.23 becomes "31.23".
			data.putExtra("lat", mLatLng.latitude + "");
			data.putExtra("lng", mLatLng.longitude + "");
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
			try {
				// Both strings must parse before anything is assigned, so a bad result leaves the
				// current point and address unchanged.
				LatLng latLng = new LatLng(Double.parseDouble(data.getStringExtra("lat")),
						Double.parseDouble(data.getStringExtra("lng")));
				mLatLng = latLng;
				mAddress = data.getStringExtra("address");
				showAddress();
				// Moving the map here leads to onMapStatusChangeFinish, which returns early when
				// the new center equals mLatLng and so keeps the searched address.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			} catch (Exception e) {
				LogUtils.e("搜索返回的坐标无效");
			}
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the geocoder together with the map view.
		mGeoCoder.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
