/*
 * Shows one delivery location on a map. onCreate reads a mode from the intent and takes the point
 * and address either from a serialized car record (mode 1) or from lat, lng and address string
 * extras (modes 2 and 3). It then builds the views and places a marker. In modes 1 and 3 the
 * camera is then refitted to include the device's last known location, with a zoom chosen from the
 * distance between the two points. The MapView's pause, resume and destroy calls follow the
 * activity lifecycle.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.MyLocation;
import cn.teldevio.project.utils.StringUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 交车地点信息 地图显示
 */
public class DisplayJiaocheDidianActivity extends UIParent implements
		View.OnClickListener {
	private ImageView img_left;
	private TextView tv_middle;
	private TextView tv_ditu_dang;
	private TextView tv_ditu_zujin;
	private TextView tv_ditu_chename;
	private TextView tv_ditu_getcartype;
	private CarInfo mCarInfo;
	private ImageView im_carImage;
	private InfoWindow mInfoWindow;
	private Marker mMarker;
	private Marker mCarMarker;
	private Button mButton;
	private String mAddress;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng mLatLng;
	public static final int MODE_CHELIANG_XIANGQING = 1;
	public static final int MODE_CHEZHU_DINGDAN = 2;
	public static final int MODE_ZUKE_DINGDAN = 3;
	/**
	 * Defaults to 1 when the intent has no "mode" extra; it decides where the point comes from and
	 * whether the device location is added.
	 */
	private int mMode;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_location);

		mMode = getIntent().getIntExtra("mode", 1);
		if(mMode==MODE_CHELIANG_XIANGQING){
			mCarInfo = (CarInfo) getIntent().getSerializableExtra("info");
			// A car record without an id closes the screen before any view is built, so no map is
			// created.
			if (StringUtils.isEmpty(mCarInfo.getCarId())) {
				finish();
				return;
			}
			mLatLng = new LatLng(Double.parseDouble(mCarInfo.getLocation()
					.getPoint().getLat()), Double.parseDouble(mCarInfo
					.getLocation().getPoint().getLng()));
			mAddress = mCarInfo.getLocation().getAddress();
		}else if (mMode== MODE_ZUKE_DINGDAN||mMode== MODE_CHEZHU_DINGDAN){
			// Coordinates arrive as strings and are parsed here; a non-numeric value throws before
			// initView runs.
			double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
			double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
			mLatLng =new LatLng(lat, lng);
			mAddress = getIntent().getStringExtra("address");
			
		}
		// initView must run before displayJiaocheDidian because the latter uses mBaiduMap, and the
		// title needs mAddress to be set already.
		initView();
		displayJiaocheDidian();
	}

	private void initView() {

		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		img_left.setOnClickListener(this);
		tv_middle.setText(mAddress);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	/*
	 * 显示交车信息
	 */
	public void displayJiaocheDidian() {
		// Anchor (0.4, 1) puts the bottom edge of the icon on the point, 40% in from the icon's
		// left.
		OverlayOptions oo = new MarkerOptions().position(mLatLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.zhongxindian))
				.perspective(false)
				.anchor(0.4f, 1f);
		
		mCarMarker = (Marker) (mBaiduMap.addOverlay(oo));
		// 不支持拖动
		mCarMarker.setDraggable(false);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mLatLng);
		mBaiduMap.animateMapStatus(update);
		// Zoom 17 is the view kept when the device location is not shown or not yet known;
		// displayMyLocation may replace it.
		MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(17f);
		mBaiduMap.animateMapStatus(zoom);
		//车辆详情、客户订单我的位置显示
		if(mMode==MODE_CHELIANG_XIANGQING||mMode==MODE_ZUKE_DINGDAN){
			displayMyLocation();
		}
	}

	/**
	 * getZoomLevel returns MAX_ZOOM minus an index into SCALES, so with 17 scales the result runs
	 * from 19 down to 3.
	 */
	private static final int MAX_ZOOM = 19;
	
	//比例尺
	private static final int[] SCALES = new int[] { 20, 50, 100, 200, 500,
			1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000,
			1000000, 2000000 };

	private void displayMyLocation() {
		MyLocation location = LBSManager.getMyLocation();
		// Without a finished fix the method returns early, leaving the zoom 17 view centered on
		// the marker.
		if (location.isLocationDone()) {
			mBaiduMap.setMyLocationEnabled(true);
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLat())
					.longitude(location.getLng())
					.build();
			mBaiduMap.setMyLocationData(data);
		} else {
			return;
		}
		// This local shadows the field; from here this.mLatLng is the delivery point and mLatLng
		// is the device position.
		LatLng mLatLng = location.getLatLng();

		double d = DistanceUtil.getDistance(this.mLatLng, mLatLng);
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		//自身位置
		builder.include(mLatLng);
		//地图中心位置
		builder.include(this.mLatLng);
		//地图范围坐标位置
		LatLngBounds bounds = builder.build();
		//移动到范围中心
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds, 200, 200);
		mBaiduMap.animateMapStatus(u);
		
		//自身位置在缩放范围之内
		MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(getZoomLevel(d));
		// The bounds animation centers both points with 200 padding, then this zoom, derived from
		// their distance in meters, replaces the zoom the bounds chose.
		mBaiduMap.animateMapStatus(zoom);
	}
	/**
	 * 
	 * @param d
	 * @return 19~3
	 */
	private float getZoomLevel(double d){
		// Picks the SCALES entry nearest to a quarter of the distance, and a tie keeps the
		// earlier, closer-in entry. Example: d = 2000 m gives q = 500, nearest index 4, zoom 19 -
		// 4 = 15; d = 0 gives index 0 and zoom 19.
		int q =  (int) (d/4);
		int p = 0;
		int m = Math.abs(SCALES[0]-q);
		for(int i =1;i<SCALES.length;i++){
			if(Math.abs(SCALES[i]-q)<m){
				p=i;
				m = Math.abs(SCALES[i]-q);
			}
		}
		int z = MAX_ZOOM-p;
		return z;
	}

	@Deprecated
	private void initOverlay(LatLng p, String meitian_qian, String carid) {
		// add marker overlay
		mButton = new Button(getApplicationContext());
		mButton.setText("￥" + meitian_qian);
		mButton.setTag(carid);
		mButton.setBackgroundResource(R.drawable.mark_unclick);
		// The marker icon is a bitmap snapshot of the button, so a later change to the button only
		// shows after fromView is called again.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(mButton);
		OverlayOptions ooA = new MarkerOptions().position(p).icon(bitmap)
				.zIndex(9).draggable(true);
		mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		mMarker.setTitle(carid);
	}

	@Deprecated
	public void setMarkerBackground(boolean select, String tag) {

		// Needs initOverlay to have run first, since that sets mButton and mMarker; the tag
		// argument is not read.
		if (select) {
			mButton.setBackgroundResource(R.drawable.mark_click);
		} else {
			mButton.setBackgroundResource(R.drawable.mark_unclick);
		}

		mButton.setTextColor(getResources().getColor(R.color.white));
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(mButton);
		mMarker.setIcon(bitmap);
	}

	@Override
	protected void onPause() {
		// These calls forward the activity's pause, resume and destroy to the MapView.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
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
