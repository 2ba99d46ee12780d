/*
 * Shows recommended cars as price markers on a Baidu map and reloads them whenever the user pans
 * or zooms. onResume first requests cars around the device location with radius 5, and later
 * around the last map centre and radius. When a gesture ends, getRadius turns the visible area
 * into kilometres and a delayed handler message (what 2, 200 ms) calls getTuiJianCars. The shared
 * flag abandresult is set while the map moves, so queued reloads and responses that arrive
 * meanwhile are dropped. Each accepted response clears the map, redraws the user marker and adds
 * one button-based marker per car. Subclasses supply the request parameters, the title and the
 * location used to position the map.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must implement buildMap and setTitle. They may override getLat and getLng, which
 * goToMyLocation uses during onCreate, so any state those need must be set before super.onCreate.
 */
public abstract class CarsInMapBaseActivity extends UIParent {

    // 布局中的控件
    @ViewInject(value = R.id.map)
    MapView        mMapView;
    @ViewInject(value = R.id.include_title_title)
    TextView       mTitle;

    // 数据
    BaiduMap            mBaiduMap;
    InfoWindow          mInfoWindow;
    /**
     * Holds the full list from the last response, including cars skipped for lacking coordinates,
     * so its indexes need not match markers or btns.
     */
    ArrayList<TuiJianCars> map_cars  = new ArrayList<TuiJianCars>();
    /**
     * initOverlay appends to btns and markers together, so index i in both refers to the same car;
     * setMarkerBackground relies on this pairing.
     */
    ArrayList<Button>      btns      = new ArrayList<Button>();
    ArrayList<Marker>      markers   = new ArrayList<Marker>();
    /**
     * Holds the map centre at the end and at the start of the last gesture;
     * onMapStatusChangeFinish compares them to decide whether a reload is needed.
     */
    LatLng              end_LatLng;
    LatLng              start_LatLng;
    float               startZoom, endZoom;
    /**
     * True while a gesture is in progress. The handler skips queued reloads and onRequestSuccess
     * discards results while it is set.
     */
    boolean             abandresult = false;
    /**
     * Holds the search radius in whole kilometres from the last getRadius call; onResume reuses
     * it.
     */
    long                radius;
    /**
     * Holds the map zoom rounded to an integer; buildMap sends it in the request.
     */
    int                 mMapLevel;

    View      view_ditu;
    TextView  tv_ditu_chename, tv_ditu_zujin, tv_ditu_dang, tv_ditu_cheling;
    ImageView im_carImage;

    /**
     * 地图中心点变动后，按新的中心点重新加载车辆
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 2 carries the radius computed when a gesture finished. It is ignored if
                // a new gesture started in the 200 ms before delivery.
                case 2:
                    if (!abandresult)
                    {
                        // msg.obj was set from a long, so it arrives boxed as a Long.
                        radius = (Long) msg.obj;
                        getTuiJianCars(end_LatLng.latitude + "", end_LatLng.longitude + "", true, radius);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /* ---------------click responsors------------------- */
    @OnClick(
            value = R.id.include_title_back)
    private void back(View v)
    {
        finish();
    }

    @OnClick(
            value = R.id.loacation_my_address)
    private void location(View v)
    {
        goToMyLocation();
    }

    /**
     * The order matters. Views are found first, then the info-window view is inflated so marker
     * clicks can fill it, and only then is the map set up, because onResume needs mBaiduMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_around);
        initViews();
        initViewListeners();
        initMarkerView();
        initMap();
    }


    /**
     * @title initViews
     * @description 初始化视图
     */
    private void initViews()
    {
        mTitle = (TextView) findViewById(R.id.include_title_title);
        mMapView = (MapView) findViewById(R.id.map);
    }


    /**
     * @title initViewListeners
     * @description 初始化事件监听器
     */
    private void initViewListeners()
    {
        findViewById(R.id.include_title_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.loacation_my_address).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                goToMyLocation();
            }
        });
    }

    private void initMarkerView()
    {
        view_ditu = LayoutInflater.from(CarsInMapBaseActivity.this).inflate(R.layout.item_mark, null);
        tv_ditu_chename = (TextView) view_ditu.findViewById(R.id.tv_ditu_chename);
        tv_ditu_zujin = (TextView) view_ditu.findViewById(R.id.tv_ditu_zujin);
        tv_ditu_dang = (TextView) view_ditu.findViewById(R.id.tv_ditu_dang);
        im_carImage = (ImageView) view_ditu.findViewById(R.id.im_carImage);
        tv_ditu_cheling = (TextView) view_ditu.findViewById(R.id.tv_ditu_cheling);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setTitle();
        mMapView.onResume();
        // end_LatLng stays null until the first gesture ends, so the first load uses the device
        // position and a fixed radius of 5 km. Later resumes reload the area the user last viewed.
        if (end_LatLng == null)
        {
            getTuiJianCars(LBSManager.getMyLocation().getLat() + "", LBSManager.getMyLocation().getLng() + "", false, 5);
        }
        else
        {
            getTuiJianCars(end_LatLng.latitude + "", end_LatLng.longitude + "", true, radius);
        }
    }

    @Override
    protected void onPause()
    {
        // MapView needs the activity's lifecycle events forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Sets zoom 16, draws the user marker and positions the map, then installs the gesture and
     * marker listeners that drive reloads and the info window.
     */
    private void initMap()
    {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus.Builder builder = new MapStatus.Builder().zoom(16);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        showMyLocation();
        goToMyLocation();

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                    @Override
                    public void onMapStatusChangeStart(MapStatus mapStatus) {
                        start_LatLng = mapStatus.target;
                        startZoom = mapStatus.zoom;
                        abandresult = true;
                        handler.removeMessages(2);
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        end_LatLng = mapStatus.target;
                        endZoom = mapStatus.zoom;
                        abandresult = false;
                        Log.w("onMapStatusChangeFinish", "onMapStatusChangeFinish");
                        // A centre with exactly zero latitude or longitude is treated as not yet
                        // positioned, and no reload is scheduled.
                        if (end_LatLng.latitude == 0 || end_LatLng.longitude == 0) {
                            return;
                        }
                        // A reload is scheduled only if the centre moved or the zoom changed. The
                        // 200 ms delay lets a quickly following gesture cancel it through
                        // removeMessages.
                        if (start_LatLng.latitude != end_LatLng.latitude || start_LatLng.longitude != end_LatLng.longitude) {
                            long sr = getRadius(end_LatLng);
                            Message msg = handler.obtainMessage(2);
                            msg.obj = sr;
                            handler.sendMessageDelayed(msg, 200);
                        } else {
                            if (endZoom != startZoom) {
                                long sr = getRadius(end_LatLng);
                                Message msg = handler.obtainMessage(2);
                                msg.obj = sr;
                                handler.sendMessageDelayed(msg, 200);
                            }
                        }
                    }

                    @Override
                    public void onMapStatusChange(MapStatus mapStatus) {
                        // Setting the flag on every intermediate frame keeps responses from being
                        // applied while the map is still moving.
                        abandresult = true;
                    }
                });

mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                handler.removeMessages(2);
                final LatLng ll = marker.getPosition();
                String title = marker.getTitle();
                // Only car markers have a title (the car id set in initOverlay). The user-location
                // marker has none, so the click is consumed without showing a window.
                if (!TextUtils.isEmpty(title)) {
                    LatLng llInfo = new LatLng(ll.latitude, ll.longitude);
                    // view_ditu is a single shared view. Each click rewrites its texts, image and
                    // click listener for the car whose id matches the marker title.
                    for (int i = 0; i < map_cars.size(); i++) {
                        final TuiJianCars info = map_cars.get(i);
                        if (marker.getTitle().equals(info.getCarId())) {
                            tv_ditu_chename.setText(info.getCarTypeName());
                            tv_ditu_zujin.setText("\uffe5" + info.getRentMoney() + "/天");
                            tv_ditu_cheling.setText(info.carAge + "年");
                            // A gear type other than 0 or 1 leaves the label text from the
                            // previous car.
                            switch (info.getChangespeedType()) {
                            case 0:
                                tv_ditu_dang.setText("手动挡");
                                break;
                            case 1:
                                tv_ditu_dang.setText("自动档");
                                break;

                            default:
                                break;
                            }

                            // An image is loaded only for a non-null, non-empty URL that is not
                            // the text "null". Otherwise the image view keeps whatever it showed
                            // before.
                            if (info.getCarImage() != null && !("null").equals(info.getCarImage()) && !("").equals(info.getCarImage())) {
                                BitmapDisplayConfig configStyle = new BitmapDisplayConfig();
                                configStyle.setBitmapMaxSize(new BitmapSize(120, 120));
                                BitmapHelper.getBaseBitmapUtils().display(
                                        im_carImage,
                                        info.getCarImage(), configStyle,
                                        new BitmapLoadCallBack<View>() {

                                            @Override
                                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                            }

                                            @Override
                                            public void onLoadCompleted(View container, String uri,
                                                    Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                                                im_carImage.setImageBitmap(bitmap);
                                            }
                                        });

                            }
                            // Highlights this car's marker and resets all others to the unselected
                            // background.
                            setMarkerBackground(true, info.getCarId());
                            // Tapping the info window opens the car detail screen with the car id,
                            // type name and address id, then restores the marker and closes the
                            // window.
                            view_ditu.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 跳转到车辆详情界面
                                    Intent intent = new Intent(CarsInMapBaseActivity.this, CarDetailActivity.class);
                                    intent.putExtra("carid", info.getCarId());
                                    intent.putExtra("carType", info.getCarTypeName());
                                    intent.putExtra("addressId", info.addressId);
                                    startActivity(intent);
                                    setMarkerBackground(false, info.getCarId());
                                    mBaiduMap.hideInfoWindow();
                                }
                            });
                        }
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    // The window is offset by -45 dp converted to pixels. For example, at density
                    // 2.0 the offset is -90 px.
                    int yOffset = (int) (-45 * getResources().getDisplayMetrics().density);
                    mInfoWindow = new InfoWindow(view_ditu, llInfo, yOffset);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * 在地图上标出我的位置
     */
    private void showMyLocation()
    {
        // Renders the location drawable into a bitmap descriptor and places it at the device
        // position from LBSManager. getTuiJianCars calls this again after each map clear, because
        // clear removes every overlay.
        ImageView view = new ImageView(CarsInMapBaseActivity.this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageResource(R.drawable.my_location);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
        OverlayOptions overlayOptions = new MarkerOptions()
                .position(LBSManager.getMyLocation().getLatLng())
                .icon(bitmap)
                .draggable(false);
        mBaiduMap.addOverlay(overlayOptions);
        mBaiduMap.addOverlay(overlayOptions);
    }


    /**
     * @title getTuiJianCars
     * @description 通过网络获取地图上的车辆数据，并生成overlay
     */
    protected void getTuiJianCars(String latitude, String longtitude, final boolean isMapLoad, final long rad)
    {
    	// Rounds the current zoom to the nearest integer. For example, zoom 15.6 gives (156 + 5) /
    	// 10 = 16.1, which truncates to 16, and zoom 15.4 gives 15.9, which truncates to 15.
    	mMapLevel = (int)((mBaiduMap.getMapStatus().zoom*10 + 5)/10);
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = buildMap(latitude, longtitude, rad);
        RFRequestCallBack callBack = null;
        // The endpoint depends on the concrete subclass: the scene screen uses its own list, and
        // every other subclass uses the recommended list.
        if (this instanceof CarsInMapSceneActivity) {
        	callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=car/sceneMapList");
        }else{
        	callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=car/recommendCarMapList");
        }
        
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener()
        {
            @Override
            public void onRequestSuccess(RFResponse res)
            {
                // A gesture started after this request, so the result describes an outdated area.
                // It is dropped and the flag is reset.
                if (abandresult)
                {
                    abandresult = false;
                    return;
                }

                if (res.getBoolean("status"))
                {
                    ArrayList<TuiJianCars> list = (ArrayList) res.getList("result", "list", new TuiJianCars());
                    if (list == null)
                    {
                        return;
                    }

                    // clear removes every overlay, including the user marker, so that marker is
                    // redrawn before the car markers.
                    if (mBaiduMap != null)
                    {
                        mBaiduMap.clear();
                        showMyLocation();
                    }
                    if (markers != null)
                    {
                        markers.clear();
                    }
                    if (btns != null)
                    {
                        btns.clear();
                    }
                    map_cars.clear();
                    map_cars.addAll(list);

                    long start = System.currentTimeMillis();
                    // Cars whose latitude or longitude is null, empty or the text "null" get no
                    // marker, but they stay in map_cars.
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (list.get(i).getGetcarlat() == null || ("").equals(list.get(i).getGetcarlat()) || ("null").equals(list.get(i).getGetcarlat()))
                        {
                            continue;
                        }
                        else if (list.get(i).getGetcarlng() == null || ("").equals(list.get(i).getGetcarlng()) || ("null").equals(list.get(i).getGetcarlng()))
                        {
                            continue;
                        }
                        initOverlay(
                                new LatLng(Double.parseDouble(list.get(i).getGetcarlat()), Double.parseDouble(list.get(i).getGetcarlng())),
                                "\uffe5" + list.get(i).getRentMoney(), list.get(i).getCarId(), i);
                    }
                    long end = System.currentTimeMillis();
                    Log.w("initOverlay", (end - start) + "");

                }
                else
                {
                    // On failure, the server message is shown as a toast only when a result object
                    // is present.
                    Object object = res.getJSONObject("result");
                    if (object != null && !("").equals(object) && !("null").equals(object))
                    {
                        @SuppressWarnings ("unused")
                        int code = res.getInt("result", "code");
                        String msg = res.getString("result", "msg");
                        UHelper.showToast(CarsInMapBaseActivity.this, msg);
                    }
                }
                abandresult = false;
            }

            @Override
            public void onRequestFailure()
            {
                abandresult = false;
            }

            @Override
            public void onRequestStart()
            {
                // The flag is reset when the request starts, so only gestures made after that
                // point cause its result to be dropped.
                abandresult = false;
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Returns the request parameters for a centre and a radius in kilometres. Subclasses may also
     * read mMapLevel, which getTuiJianCars sets just before calling this.
     */
    abstract HashMap<String, Object> buildMap(String latitude, String longtitude, long radius);

    abstract protected void setTitle();

    /**
     * Gives the point goToMyLocation moves the map to. By default this is the device position.
     */
    protected double getLat() {
        return LBSManager.getMyLocation().getLat();
    }

    protected double getLng() {
        return LBSManager.getMyLocation().getLng();
    }

    /**
     * Reflects the top-left screen corner through the centre to get the opposite corner. Half the
     * distance between the two corners, in km, is rounded to the nearest integer with a minimum of
     * 1. For example, d = 7000 m gives r = 35 and (35 + 5) / 10 = 4, while d = 600 m gives 0,
     * which becomes 1.
     */
    protected long getRadius(LatLng latLng)
    {
        Projection p = mBaiduMap.getProjection();
        Point cp = p.toScreenLocation(latLng);
        Point p1 = new Point(0, 0);
        LatLng l = p.fromScreenLocation(p1);
        Point p2 = new Point(cp.x * 2, cp.y * 2);
        LatLng l2 = p.fromScreenLocation(p2);
        double d = DistanceUtil.getDistance(l, l2);
        double r = (double) (d / 2 / 1000) * 10;
        long ll = (long) ((r + 5) / 10);
        if (ll <= 1) {
            return 1;
        }
        return ll;
    }

    /**
     * Marker icons are bitmap snapshots of their buttons, so after restyling each button its icon
     * is rebuilt and set on the marker at the same index. Only the button tagged with carid can be
     * shown as selected.
     */
    public void setMarkerBackground(boolean isChoose, String carid) {
        for (int i = 0; i < btns.size(); i++) {
            Button button = btns.get(i);
            if (button.getTag().toString().equals(carid)) {
                if (isChoose) {
                    button.setBackgroundResource(R.drawable.mark_click);
                } else {
                    button.setBackgroundResource(R.drawable.mark_unclick);
                }
            }else{
                button.setBackgroundResource(R.drawable.mark_unclick);
            }
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.6f);
            if (button!=null) {
                BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromView(button);
                if (markers.size()>i-1) {
                    markers.get(i).setIcon(bitmap1);
                }
            }
        }
    }


    /**
     * Builds a white-text price button tagged with the car id and snapshots it as the marker icon.
     * The marker title holds the car id so onMarkerClick can look up the car.
     */
    private void initOverlay(LatLng latlon, String meitian_qian, String carid, int i)
    {
        Button button = new Button(CarsInMapBaseActivity.this);
        button.setText(meitian_qian);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.6f);
        button.setTextColor(0xFFFFFFFF);
        button.setTag(carid);
        button.setBackgroundResource(R.drawable.mark_unclick);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btns.add(button);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(button);
        OverlayOptions overlayOptions = new MarkerOptions()
                .position(latlon)
                .icon(bitmap)
                .draggable(false);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        marker.setTitle(carid);
        markers.add(marker);
    }

    /* ---------------定位------------------- */
    private void goToMyLocation()
    {
        // Feeds the location layer the point from getLat and getLng with a fixed direction of 100.
        // The layer is in FOLLOWING mode, so the map moves to that point before the layer is
        // switched off again.
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(LBSManager.getMyLocation().getRadius())
                        // 方向，顺时针0-360
                .direction(100).latitude(getLat())
                .longitude(getLng()).build();
        mBaiduMap.setMyLocationData(locData);
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        mBaiduMap.setMyLocationConfigeration(configuration);
        mBaiduMap.setMyLocationEnabled(false);
    }

}
