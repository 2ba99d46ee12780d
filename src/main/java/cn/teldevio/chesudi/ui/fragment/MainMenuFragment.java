/*
 * Runs the home screen. It shows a pull-to-refresh list of rental cars, with an ad banner on top,
 * and a map of car price markers that the user can switch to. City, latitude and longitude are
 * kept in fields and saved to the "LocalPrefs" preferences, so they come back on the next start.
 * The static city list and selected city are shared with other classes. On each resume the
 * fragment reloads the ads, the menu badge and the rapid-rental status. onCreateView must run
 * before onActivityCreated, because the list reload and initMap both use the inflated content view
 * and the filter bar that initView sets up.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.adapter.CarListAdapter;
import cn.teldevio.chesudi.adapter.XuanZeCityAdapter;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.adbanner.AdBannerView;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.Ad;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CarDetailActivity;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.LatLingTempUtil;
import cn.teldevio.chesudi.utils.Utils;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * A fragment that also serves as click listener, location callback receiver and push-message
 * listener. It reaches outside itself only through the hosting MainActivity, the ClientApp
 * application object and the shared singletons it calls.
 */
@Deprecated
public class MainMenuFragment extends ParentFragment implements
        View.OnClickListener, ClientApp.LocationSucceedcallBack, DataCenter.JGPushMessage {

    private Button button;

    private ImageView show_left_menu;

    private ImageView img_map;

    private PullToRefreshListView listView;

    private List<Ad> mAdList;

    private AdBannerView mAdBannerView;

    private LinearLayout mapLinearLayout;

    private TextView tv_ditu_chename;

    private TextView tv_ditu_zujin;

    private TextView tv_ditu_dang;

    private TextView tv_ditu_getcartype;

    public TextView tv_chengshi;

    private RelativeLayout shouye_layout;

    private LinearLayout layout_chengshi;

    private View mContentView;

    private View view;
    private GridView gridView;

    private XuanZeCityAdapter cityAdapter;

    private CarListAdapter carListAdapter;

    private PopupWindow popupWindow;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    public static ArrayList<Citys> sCityList;

    private Animation animationin;

    private Animation animationout;

    private View view_ditu;

    private ImageView im_carImage;

    /**
     * Holds the marker added most recently, whether it is the own-position marker or a car marker;
     * each overlay call overwrites it.
     */
    private Marker markerA;

    private InfoWindow mInfoWindow;

    @ViewInject(R.id.fragment_main_menu_jisu_zuche)
    private Button mJisuZuche;

    @ViewInject(R.id.fragment_main_menu_list_empty)
    private LinearLayout mListEmpty;

    /**
     * The map target and zoom level when a gesture starts. When the gesture finishes they are
     * compared with the end values to decide whether the cars must be fetched again.
     */
    private LatLng start_LatLng;

    private LatLng end_LatLng;

    private float startZoom;

    private float endZoom;

    /**
     * Request code for the ad web page. When that page returns, the ad list is loaded again.
     */
    private final int REQUEST_CODE_WEB_VIEW = 1;

    private String mCityId = "";

    private String mCityName;

    private String lng;

    private String lat;

    /**
     * Zero-based page index for the car list. getNew resets it to 0 and loadMore moves it forward.
     */
    private int page = 0;

    /**
     * Backs the car list adapter. getNew replaces it with the server's first page, loadMore
     * appends later pages to it, and row clicks read car ids from it.
     */
    private ArrayList<TuiJianCars> list_carlist = new ArrayList<TuiJianCars>();

    /**
     * The cars now drawn on the map. When a marker is tapped, its title (a car id) is looked up
     * here.
     */
    private ArrayList<TuiJianCars> map_cars = new ArrayList<TuiJianCars>();

    /**
     * Kept in step with markers: initOverlay appends one button and one marker together, so index
     * i in one list matches index i in the other. setMarkerBackground relies on this.
     */
    private ArrayList<Button> btns = new ArrayList<Button>();

    private ArrayList<Marker> markers = new ArrayList<Marker>();

    private SearchCondition searchCondition;

    /**
     * True while the map is being dragged or zoomed. A map fetch that is still pending or arriving
     * during the gesture is then ignored, so markers for a stale area are not drawn.
     */
    private boolean abandresult = false;
    private long lastRefalsh;

    /**
     * True between onResume and onPause.
     */
    private boolean flag = true;

    private boolean isRefresh = false;

    /**
     * Runs on the thread that created the fragment. What 2 carries a map fetch radius in
     * kilometres as a Long in obj and is sent after a delay, so a new gesture can cancel it. What
     * 3 updates the rapid-rental button text after its status request finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (SessionManager.getInstance().isLogin()) {
                        isNetworkConnected(getActivity());
                    }
                    break;
                case 2:
                    if (isAdded()) {
                        if (!abandresult) {
                            // The radius was worked out from the map projection when the gesture
                            // ended. The fetch is centred on end_LatLng, which was set in the same
                            // callback.
                            long radius = (Long) msg.obj;
                            getTuiJianCars(end_LatLng.latitude + "",
                                    end_LatLng.longitude + "", true, radius);
                        }
                    }
                    break;

                case 3:
                    setJisuZucheButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @OnClick(R.id.fragment_main_menu_zuche_kuaijie)
    private void kuaijieZuche(View view) {
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_search");
        Intent intent = new Intent(getActivity(), ShaixuanActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.fragment_main_menu_jisu_zuche)
    private void jisuZuche(View view) {
        // The flag tells the status callback to go on to the next rapid-rental screen once fresh
        // status arrives, instead of acting on possibly stale state.
        mClickedJisuButton = true;
        getJisuStatusFromHttp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.main_menu_layout, null);
        // Fills the shared city list before initView, which matches the saved city name against
        // it.
        getCityList();
        mContentView.findViewById(R.id.loacation_my_address).setOnClickListener(this);
        // Must be opened before initView, which reads the saved city, coordinates and
        // selected-city JSON from these preferences.
        mSharedPrefs = getActivity().getSharedPreferences("LocalPrefs", getActivity().MODE_PRIVATE);
        animationout = AnimationUtils.loadAnimation(getActivity(), R.anim.push_buttom_out);
        animationin = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        // Binds the @ViewInject fields and @OnClick handlers to the inflated layout. The later
        // request callbacks use the empty-list placeholder bound here.
        ViewUtils.inject(this, mContentView);
        initView();
        ((ClientApp) getActivity().getApplication()).addLocationCallBack(this);
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "home_home_visit");
        getAdList();
        return mContentView;
    }

    // 检测网络是否可用
    public boolean isNetworkConnected(Context context) {
        // Returns false when the context is null or the platform reports no active network;
        // otherwise it returns that network's availability.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Called from onActivityCreated. All map listeners below read and write the shared fields: the
     * gesture fields, the abandresult flag, the map_cars list and the reusable info-window view.
     */
    private void initMap() {
        mMapView = (MapView) mContentView.findViewById(R.id.map);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus status = new MapStatus.Builder().zoom(16).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        // 初始化我所在的地址的位置显示图标
        initMyWeizhi();

        // lat comes from the preferences or a chosen city, so when it is set the location layer
        // starts at the current city centre.
        if (!TextUtils.isEmpty(lat)) {
            displayUserLocation(mBaiduMap, Double.parseDouble(lat), Double.parseDouble(lng));
        }
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Starting a gesture cancels any fetch still waiting in the 200 ms delay, and it
                // marks responses in flight to be dropped.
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
                // A target of 0,0 is taken as no real position, and no fetch is made. Otherwise a
                // fetch is scheduled if the centre moved or, with the same centre, if the zoom
                // changed. Example: a pinch from zoom 15 to 16 with the same target still reloads
                // cars for the larger or smaller area.
                if (end_LatLng.latitude != 0 && end_LatLng.longitude != 0) {
                    if (start_LatLng.latitude != end_LatLng.latitude
                            || start_LatLng.longitude != end_LatLng.longitude) {
                        long sr = getRadius(end_LatLng);
                        Message msg = handler.obtainMessage(2);
                        msg.obj = sr;
                        // The 200 ms delay acts as a debounce. A gesture that starts within that
                        // time removes message 2, so only the last stop causes a request.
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
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                abandresult = true;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping a marker cancels a pending area fetch, so the markers are not cleared
                // while the info window opens.
                handler.removeMessages(2);
                LatLng ll = marker.getPosition();
                String m = marker.getTitle();
                // Only car markers have a title, which is the car id. The own-position marker has
                // none, so tapping it is consumed and no window opens.
                if (!TextUtils.isEmpty(m)) {
                    final LatLng llInfo = new LatLng(ll.latitude, ll.longitude);
                    for (int i = 0; i < map_cars.size(); i++) {
                        final TuiJianCars info = map_cars.get(i);
                        if (marker.getTitle().equals(info.getCarId())) {

                            // 车型设置给tv
                            tv_ditu_chename.setText(info.getCarTypeName());
                            // 按天收租金
                            tv_ditu_zujin.setText("￥" + info.getRentMoney() + "/天");
                            // 取车方式
                            switch (info.getTakeway()) {
                                case 0:
                                    tv_ditu_getcartype.setText("自动取车");
                                    break;
                                case 1:
                                    tv_ditu_getcartype.setText("当面取车");
                                    break;
                            }

                            // 车挡
                            switch (info.getChangespeedType()) {
                                case 0:
                                    tv_ditu_dang.setText("手动挡");
                                    break;
                                case 1:
                                    tv_ditu_dang.setText("自动档");
                                    break;
                            }

                            // Images are loaded only for a real URL string. The server can send
                            // the literal text "null", so that is checked as well as null and
                            // empty. The bitmap is capped at 120 by 120 to fit the small info
                            // window.
                            if (info.getCarImage() != null && !"null".equals(info.getCarImage())
                                    && !"".equals(info.getCarImage())) {
                                BitmapDisplayConfig configStyle = new BitmapDisplayConfig();
                                configStyle.setBitmapMaxSize(new BitmapSize(120, 120));
                                BitmapHelper.getBaseBitmapUtils().display(im_carImage,
                                        info.getCarImage(), configStyle,
                                        new BitmapLoadCallBack<View>() {

                                            @Override
                                            public void onLoadCompleted(View view,
                                                                        String url, Bitmap bitmap,
                                                                        BitmapDisplayConfig config,
                                                                        BitmapLoadFrom from) {
                                                im_carImage.setImageBitmap(bitmap);
                                            }

                                            @Override
                                            public void onLoadFailed(View view, String url,
                                                                     Drawable drawable) {
                                            }
                                        });
                            }
                            // Marks this car's price bubble as selected and clears the highlight
                            // on every other bubble.
                            setMarkerBackground(true, info.getCarId());
                            // A new click handler is attached on each tap, so the shared info view
                            // always opens the car tapped last. Opening details also removes the
                            // highlight and closes the window.
                            view_ditu.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(),
                                            CarDetailActivity.class);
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

                    // 信息窗口显示在marker上方
                    DisplayMetrics metrics = new DisplayMetrics();
                    // Moves the window up by 45 dp so it sits above the marker icon, not over it.
                    // Example: at density 2.0 the offset is -90 px.
                    int yOffset = -(int) (45 * getActivity().getResources().getDisplayMetrics().density);

                    mInfoWindow = new InfoWindow(view_ditu, llInfo, yOffset);
                    mBaiduMap.showInfoWindow(mInfoWindow);

                    return true;
                }
                return true;
            }
        });

    }

    /**
     * Returns the search radius in whole kilometres, at least 1. It mirrors the screen origin
     * through the target's screen point, so the two points span a box centred on the target. Half
     * the distance between them is the distance from centre to corner. Example: a 7400 m span
     * gives 3.7 km; 3.7 × 10 + 5 = 42, and integer division by 10 gives 4. A 1500 m span gives
     * 0.75, then 12, then 0, which is raised to 1.
     */
    protected long getRadius(LatLng latLng) {
        Point t = mBaiduMap.getProjection().toScreenLocation(latLng);
        Point t1 = new Point(0, 0);
        LatLng lat1 = mBaiduMap.getProjection().fromScreenLocation(t1);
        Point t2 = new Point(t.x * 2, t.y * 2);
        LatLng lat2 = mBaiduMap.getProjection().fromScreenLocation(t2);
        long s = (long) (((DistanceUtil.getDistance(lat1, lat2)) / 2.00 / 1000.0) * 10 + 5) / 10;
        if (s <= 1) {
            s = 1;
        }

        return s;
    }

    /**
     * Fetches the cars for the map area and redraws all markers. Without a map view it does
     * nothing, and when the map cannot be obtained it returns early. The isMapLoad flag is not
     * read in this method.
     */
    private void getTuiJianCars(String lat, String lng, final boolean isMapLoad, long radius) {
        if (mMapView != null) {
            if (mBaiduMap == null) {
                mBaiduMap = mMapView.getMap();
                if (mBaiduMap == null) {
                    return;
                }
            }
            final int i = list_carlist.size();
            RFRequestManager manager = RFRequestManager.getInstance();
            HashMap<String, Object> map = new HashMap<String, Object>();
            RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                    "https://api.carshare.example/index.php?r=car/getCarMapList");

            // Falls back to the coordinates that getCityList pairs with city id "1" when the
            // position is missing, empty or the literal text "null".
            if (lng != null && !"".equals(lng) && lat != null && !"".equals(lat)
                    && !"null".equals(lng) && !"null".equals(lat)) {
                map.put("getCarLng", lng);
                map.put("getCarLat", lat);
            } else {
                map.put("getCarLng", "121.481575");
                map.put("getCarLat", "31.240888");
            }

            // Rounds the float zoom to the nearest whole level. Example: 15.6 becomes (156 + 5) /
            // 10 = 16.1, then 16. And 15.4 becomes 15.9, then 15.
            map.put("mapLevel", (int) ((mBaiduMap.getMapStatus().zoom * 10 + 5) / 10));

            map.put("getCarRang", radius);

            // A blocking loading dialog is shown only in map mode, when the list layout is hidden.
            // In list mode the fetch runs quietly in the background.
            if (shouye_layout.getVisibility() == View.GONE) {
                callBack.setLoadingDialogEnable(true);
            } else {
                callBack.setLoadingDialogEnable(false);
            }
            callBack.setOnRFRequestListener(new RFRequestListener() {

                @Override
                public void onRequestSuccess(RFResponse res) {
                    // A response that arrives while a gesture is in progress is dropped. Its area
                    // no longer matches the screen, and the finished gesture will schedule a fresh
                    // fetch.
                    if (abandresult) {
                        abandresult = false;
                        return;
                    }

                    if (isAdded()) {
                        if (res.getBoolean("status")) {
                            ArrayList<TuiJianCars> list = (ArrayList) res.getList("result", "list",
                                    new TuiJianCars());
                            if (list == null) {
                                return;
                            }
                            if (mBaiduMap != null) {
                                // clear removes every overlay, including the own-position marker,
                                // so that marker is added again at once. The parallel button and
                                // marker lists are emptied, so their indexes start again from the
                                // new results.
                                mBaiduMap.clear();
                                initMyWeizhi();
                            }
                            if (markers != null) {
                                markers.clear();
                            }
                            if (btns != null) {
                                btns.clear();
                            }
                            map_cars.clear();
                            map_cars.addAll(list);
                            long t1 = System.currentTimeMillis();
                            // Cars whose pickup coordinates are missing, empty or the text "null"
                            // get no marker. They remain in map_cars, so map_cars indexes can
                            // differ from the button and marker indexes.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getGetcarlat() == null
                                        || "".equals(list.get(i).getGetcarlat())
                                        || "null".equals(list.get(i).getGetcarlat())
                                        || list.get(i).getGetcarlng() == null
                                        || "".equals(list.get(i).getGetcarlng())
                                        || "null".equals(list.get(i).getGetcarlng())) {
                                    continue;
                                }
                                initOverlay(
                                        new LatLng(Double.parseDouble(list.get(i).getGetcarlat()),
                                                Double.parseDouble(list.get(i).getGetcarlng())),
                                        "￥" + list.get(i).getRentMoney(), list.get(i).getCarId(), i);
                            }
                            long t2 = System.currentTimeMillis();
                            Log.w("initOverlay", t2 - t1 + "");
                        } else {
                            if (res.getJSONObject("result") != null
                                    && !"".equals(res.getJSONObject("result"))
                                    && !"null".equals(res.getJSONObject("result"))) {
                                // A result code of 0 clears the stored user info and opens the
                                // login screen. The server message is shown as a toast in every
                                // error case that has a result object.
                                if (res.getInt("result", "code") == 0) {
                                    ((ClientApp) getActivity().getApplicationContext())
                                            .clearUserInfo();
                                    // 重新回到登录界面
                                    startActivity(new Intent(getActivity(), UILogin.class));
                                }
                                UHelper.showToast(getActivity(),
                                        res.getString("result", "msg"));
                            }
                        }
                        abandresult = false;
                    }
                }

                @Override
                public void onRequestFailure() {
                    abandresult = false;
                }

                @Override
                public void onRequestStart() {
                    abandresult = false;
                }
            });
            manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
        }

    }

    /**
     * Redraws every car marker. Only the marker whose button tag equals the given car id gets the
     * selected background, and only when select is true. A marker icon is a bitmap snapshot taken
     * from the button, so changing the button alone changes nothing on the map. Each button is
     * styled again and its icon rebuilt through fromView.
     */
    public void setMarkerBackground(boolean select, String tag) {

        for (int i = 0; i < btns.size(); i++) {
            Button b = btns.get(i);
            if (b.getTag().toString().equals(tag)) {
                if (select) {
                    b.setBackgroundResource(R.drawable.mark_click);
                } else {
                    b.setBackgroundResource(R.drawable.mark_unclick);
                }

            } else {

                b.setBackgroundResource(R.drawable.mark_unclick);
            }
            b.setTextColor(getResources().getColor(R.color.white));
            b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.6f);
            if (b != null) {
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(b);
                if (markers.size() > i - 1) {
                    markers.get(i).setIcon(bitmap);
                }
            }
        }
    }

    /**
     * Builds an off-screen price button tagged with the car id and renders it into the marker
     * icon. The marker title is set to the same id so marker taps can find the car. The button and
     * the marker are appended together to keep the two lists aligned.
     */
    private void initOverlay(LatLng latLng, String meitian_qian, String carid, int i) {
        button = new Button(getActivity().getApplicationContext());
        button.setText(meitian_qian);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.6f);
        button.setTag(carid);
        button.setBackgroundResource(R.drawable.mark_unclick);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btns.add(button);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(button);
        OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9)
                .draggable(false);
        markerA = (Marker) (mBaiduMap.addOverlay(ooA));
        markerA.setTitle(carid);
        markers.add(markerA);
    }

    /**
     * Adds the own-position marker at the session location when both its latitude and longitude
     * are positive. Otherwise it uses the fallback coordinates also used for city id "1". It must
     * be called again after every map clear.
     */
    private void initMyWeizhi() {
        LatLng latlng = null;
        if (SessionManager.getInstance().getLatitude() > 0.0
                && SessionManager.getInstance().getLongitude() > 0.0) {
            double latitude = SessionManager.getInstance().getLatitude();
            double longitude = SessionManager.getInstance().getLongitude();
            latlng = new LatLng(latitude, longitude);
        } else {
            latlng = new LatLng(31.240888, 121.481575);
        }

        ImageView view = new ImageView(getActivity().getApplicationContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setImageResource(R.drawable.my_location);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
        OverlayOptions ooA = new MarkerOptions().position(latlng).icon(bitmap).zIndex(9)
                .draggable(true);
        markerA = (Marker) (mBaiduMap.addOverlay(ooA));
    }

    /**
     * Feeds a fixed position to the map's location layer in FOLLOWING mode and then disables the
     * layer again, following the same steps as displayUserLocation.
     */
    public void displayShangHai(BaiduMap baiduMap) {

        baiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().accuracy(100)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(31.227).longitude(121.481).build();
        baiduMap.setMyLocationData(locData);

        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        baiduMap.setMyLocationConfigeration(configuration);
        baiduMap.setMyLocationEnabled(false);

    }

    /**
     * Puts the given latitude and longitude into the map's location layer, with accuracy 100 and
     * direction 100, in FOLLOWING mode. The null argument selects the default location icon. When
     * the map field is still null, as during initView before initMap runs, the map is taken from
     * the content view.
     */
    public void displayUserLocation(BaiduMap baiduMap, double latitude, double longitude) {
        if (baiduMap == null) {
            baiduMap = ((MapView) mContentView.findViewById(R.id.map)).getMap();
        }
        LogUtils.i("定位地点显示 :  纬度  == " + latitude + " 经度 == " + longitude);
        baiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().accuracy(100)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(latitude).longitude(longitude).build();
        baiduMap.setMyLocationData(locData);

        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        baiduMap.setMyLocationConfigeration(configuration);
        baiduMap.setMyLocationEnabled(false);
    }

    /**
     * The map view is given the fragment's pause, resume and destroy events, which the map SDK
     * expects from its host.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

        flag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        flag = true;
        // Each resume reloads the ads, the menu badge and the rapid-rental status, and registers
        // for push messages. onDestroy unregisters the listener.
        getAdList();
        getUserStatus();
        getJisuStatusFromHttp();
        DataCenter.getInstance(getActivity()).registerJGPushNotice(this);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataCenter.getInstance(getActivity()).unregisterJGPushNotice(this);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Must run in this order. The filter bar is set up first, because saveChangedCity near the end
     * calls getNew, which updates the filter labels. The info-window view is inflated once here
     * and reused for every marker tap.
     */
    private void initView() {
        searchCondition = new SearchCondition();
        searchCondition.init(getActivity(), mContentView);
        view_ditu = LayoutInflater.from(getActivity()).inflate(R.layout.item_mark, null);
        tv_ditu_chename = (TextView) view_ditu.findViewById(R.id.tv_ditu_chename);
        tv_ditu_zujin = (TextView) view_ditu.findViewById(R.id.tv_ditu_zujin);
        tv_ditu_dang = (TextView) view_ditu.findViewById(R.id.tv_ditu_dang);
        tv_ditu_getcartype = (TextView) view_ditu.findViewById(R.id.tv_ditu_getcartype);
        im_carImage = (ImageView) view_ditu.findViewById(R.id.im_carImage);
        layout_chengshi = (LinearLayout) mContentView.findViewById(R.id.layout_chengshi);
        tv_chengshi = (TextView) mContentView.findViewById(R.id.tv_chengshi);
        layout_chengshi = (LinearLayout) mContentView.findViewById(R.id.layout_chengshi);
        shouye_layout = (RelativeLayout) mContentView.findViewById(R.id.shouye_layout);
        show_left_menu = (ImageView) mContentView.findViewById(R.id.show_left_menu1);
        mContentView.findViewById(R.id.show_left_menu).setOnClickListener(this);
        img_map = (ImageView) mContentView.findViewById(R.id.img_map);
        mapLinearLayout = (LinearLayout) mContentView.findViewById(R.id.linearlayout_map);
        listView = (PullToRefreshListView) mContentView.findViewById(R.id.listView);

        carListAdapter = new CarListAdapter(getActivity());

        mCityName = mSharedPrefs.getString("CityName", null);
        mCityId = mSharedPrefs.getString("CityId", null);
        lng = mSharedPrefs.getString("lng", "121.481575");
        lat = mSharedPrefs.getString("lat", "31.240888");
        // Gson returns null for an empty string, so on a first run the selected city starts as
        // null and is worked out below.
        sSelectedCity = new Gson().fromJson(mSharedPrefs.getString("SelectedCity", ""), Citys.class);

        // There are three cases. With no saved city name the default city is used. With a name but
        // no stored city object, the shared list is searched by name, and if no entry matches a
        // city is built from the saved id, name and coordinates. With both present nothing
        // changes. saveChangedCity then writes the result back and loads the list.
        if (Utils.isBlankString(mCityName)) {
            setDefaultCity();
        } else if (sSelectedCity == null) {
            if (sCityList != null) {
                for (int i = 0; i < sCityList.size(); i++) {
                    if (mCityName.equals(sCityList.get(i).getCityName())) {
                        sSelectedCity = sCityList.get(i);
                        break;
                    }
                }
            }
            if (sSelectedCity == null) {
                sSelectedCity = new Citys(mCityId, mCityName, lng, lat);
            }
        }
        saveChangedCity();

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_item_car_list,
                listView, false);
        mAdBannerView = (AdBannerView) header.findViewById(R.id.header_item_car_list_adbannerview);
        mAdBannerView.setAdList(new ArrayList<Ad>());
        mAdBannerView.setOnAdItemClickListener(new AdBannerView.OnAdItemClickListener() {
            @Override
            public void onAdItemClick(int position) {
                // getAdList sets mAdList to null while it reloads, so a banner tap during that
                // time is ignored.
                if (mAdList == null) {
                    return;
                }
                Ad ad = mAdList.get(position);
                Intent intent = new Intent(getActivity(), WebViewAcitivity.class);
                intent.putExtra("url", ad.getHrefUrl());
                intent.putExtra("title", ad.getTitle());
                startActivityForResult(intent, REQUEST_CODE_WEB_VIEW);
            }
        });

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        header.setLayoutParams(params);

        // The header with the ad banner, and the frame layout, are registered with the sliding
        // menu. The activity's addIgnoredView1 takes these views.
        listView.getRefreshableView().addHeaderView(header);
        ((MainActivity) getActivity()).getSlidingMenu().addIgnoredView1(header);
        ((MainActivity) getActivity()).getSlidingMenu()
                .addIgnoredView1(mContentView.findViewById(R.id.framelayout));

        listView.setAdapter(carListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_carclick");
                Intent intent = new Intent(getActivity(), CarDetailActivity.class);
                // Uses the row id rather than the position, because in a list with header views
                // the position also counts those headers.
                intent.putExtra("carid", list_carlist.get((int) id).getCarId());
                intent.putExtra("carType", list_carlist.get((int) id).getCarTypeName());
                intent.putExtra("addressId", list_carlist.get((int) id).addressId);
                startActivity(intent);
            }
        });
        // Starts with pull-down only. The list responses switch to BOTH only while the server
        // reports that more pages exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the ads and the first page, and asks the activity to find the
                // location again. A fix then comes back through locationSucceed.
                getAdList();
                getNew();
                ((MainActivity) getActivity()).locationInMainActivity();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }

        });

        img_map.setOnClickListener(this);
        show_left_menu.setOnClickListener(this);

        layout_chengshi.setOnClickListener(this);
        // The "map" tag means the list is showing and the button offers the map. switchMapOrList
        // flips the tag.
        img_map.setTag("map");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page of the list and then sets up the map, which needs the content view
        // built in onCreateView.
        lastRefalsh = System.currentTimeMillis();
        getNew();
        initMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WEB_VIEW) {
            getAdList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passing true shows the empty-list placeholder and false hides it.
     */
    private void noData(boolean isdata) {
        if (isdata) {
            mListEmpty.setVisibility(View.VISIBLE);
        } else {
            mListEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the car list from page 0 with the current city and filters. The cityId is sent only
     * when it is not blank, and the location is sent only when lat is set. The distance and price
     * parameters are sent only when those filters are chosen. Sort is always sent.
     */
    private void getNew() {
        searchCondition.changeConditionShow();
        page = 0;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=car/getSearchList");
        if (Utils.isNonBlankString(mCityId)) {
            map.put("cityId", mCityId);
        }
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                listView.onRefreshComplete();
                Log.w("CarShare", "reslist.size()");

                if (res.getBoolean("status")) {
                    // On success the list field is replaced by the response list and handed to the
                    // adapter. When the response has no list, the list is emptied and the empty
                    // placeholder is shown.
                    ArrayList<TuiJianCars> reslist = (ArrayList) res
                            .getList("result", "list", new TuiJianCars());
                    if (reslist != null) {
                        noData(false);
                        list_carlist.clear();
                        list_carlist = reslist;
                        if (!res.getBoolean("result", "hasMore")) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        list_carlist.clear();
                        noData(true);
                    }
                    carListAdapter.setList(list_carlist);
                    carListAdapter.notifyDataSetChanged();

                } else {
                    // An error status or a failed request empties the list and shows the
                    // placeholder. An error with code 0 also logs the user out and opens the login
                    // screen.
                    list_carlist.clear();
                    carListAdapter.setList(list_carlist);
                    carListAdapter.notifyDataSetChanged();
                    noData(true);
                    if (res.getJSONObject("result") != null
                            && !"".equals(res.getJSONObject("result"))
                            && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
                            // 重新回到登录界面
                            startActivity(new Intent(getActivity(), UILogin.class));
                        }
                        UHelper.showToast(getActivity(), res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                listView.onRefreshComplete();
                list_carlist.clear();
                carListAdapter.setList(list_carlist);
                carListAdapter.notifyDataSetChanged();
                noData(true);
            }

            @Override
            public void onRequestStart() {

            }
        });
        if (!TextUtils.isEmpty(lat)) {

            map.put("lng", lng);
            map.put("lat", lat);
            map.put("getCarLng", lng);
            map.put("getCarLat", lat);

        }
        Log.w("cityId", mCityId + ":" + lng + ":" + lat);
        if (searchCondition.hasCarRang()) {
            map.put("getCarRang", searchCondition.getCarRang());
        }

        map.put("sort", searchCondition.getCarsort());

        if (searchCondition.hasPriceRang()) {
            map.put("priceMin", searchCondition.getpriceMin());
            map.put("priceMax", searchCondition.getpriceMax());
        }
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * The page counter moves forward before the request and goes back on an error status or a
     * failed request, so a later pull-up asks for the same page again. Example: page 0, a pull-up
     * sends page 1, and a failure sets it back to 0.
     */
    private void loadMore() {
        page++;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=car/getSearchList");
        callBack.setLoadingDialogEnable(false);
        if (mCityId != null && !"".equals(mCityId) && !"null".equals(mCityId)) {
            map.put("cityId", mCityId);
        }
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                listView.onRefreshComplete();
                if (res.getBoolean("status")) {
                    ArrayList<TuiJianCars> reslist = (ArrayList) res.getList("result", "list",
                            new TuiJianCars());
                    if (reslist != null) {
                        // Paging stays on only while hasMore is true. A missing list turns pull-up
                        // off.
                        if (!res.getBoolean("result", "hasMore")) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // New pages are appended to the existing list, which keeps its earlier
                        // rows.
                        list_carlist.addAll(reslist);
                        carListAdapter.setList(list_carlist);
                        carListAdapter.notifyDataSetChanged();
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    page--;
                    if (res.getJSONObject("result") != null
                            && !"".equals(res.getJSONObject("result"))
                            && !"null".equals(res.getJSONObject("result"))) {
                        // Code 0 opens the login screen and a toast shows the server message. This
                        // path does not clear the stored user info.
                        if (res.getInt("result", "code") == 0) {
                            startActivity(new Intent(getActivity(), UILogin.class));
                        }
                        UHelper.showToast(getActivity(), res.getString("result", "msg"));
                    }
                }

            }

            @Override
            public void onRequestFailure() {
                listView.onRefreshComplete();
                page--;
            }

            @Override
            public void onRequestStart() {

            }
        });
        if (!TextUtils.isEmpty(lat)) {
            map.put("lng", lng);
            map.put("lat", lat);
            map.put("getCarLng", lng);
            map.put("getCarLat", lat);

        }
        if (searchCondition.hasCarRang()) {
            map.put("getCarRang", searchCondition.getCarRang());
        }

        map.put("sort", searchCondition.getCarsort());
        if (searchCondition.hasPriceRang()) {
            map.put("priceMin", searchCondition.getpriceMin());
            map.put("priceMax", searchCondition.getpriceMax());
        }
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Sends a request with no parameters besides the session token, so it has nothing to post
     * until a session exists. It turns the menu icon red when the renter or owner role has pending
     * items.
     */
    private void getUserStatus() {
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    User userInfo = res.getRFEntityObj("result", "userInfo", new User());
                    boolean b = false;
                    if (userInfo != null) {
                        if (userInfo.getRenter() != null) {
                            // Adds notice and order counts for each role. Example: renter 0 + 0
                            // and owner 1 + 0 make the owner total positive, so the icon turns
                            // red. Absent roles count as nothing.
                            int temp = userInfo.getRenter().noticeNo + userInfo.getRenter().orderNo;
                            if (temp > 0) {
                                b = true;
                            }
                        }
                        if (userInfo.getOwner() != null) {
                            int temp = userInfo.getOwner().noticeNo + userInfo.getOwner().orderNo;
                            if (temp > 0) {
                                b = true;
                            }
                        }
                    }

                    if (b) {
                        show_left_menu.setImageResource(R.drawable.caidan_bg_selector_red);
                    } else {
                        show_left_menu.setImageResource(R.drawable.caidan_bg_selector);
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
        manager.post(map, callBack, SessionManager.getInstance().getToken());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both menu ids open the left menu and record the same statistics event.
            case R.id.show_left_menu:
            case R.id.show_left_menu1:
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_menu");
                ((MainActivity) getActivity()).showLeftMenu();
                break;
            case R.id.layout_chengshi:

                showCitysList();
                break;
            case R.id.img_map:

                switchMapOrList();
                break;
            case R.id.loacation_my_address:
                goToMyLocation();
                break;
        }

    }

    /**
     * Centres the location layer on the session position only when its latitude is not zero.
     * Otherwise it does nothing.
     */
    private void goToMyLocation() {
        double latitude = SessionManager.getInstance().getLatitude();
        double longitude = SessionManager.getInstance().getLongitude();
        if (latitude != 0) {
            displayUserLocation(mBaiduMap, latitude, longitude);
        }

    }

    /**
     * The popup, grid and adapter are built once and reused. showCitysList sets the popup to null
     * after a toggle dismiss, so it is built again the next time. The adapter receives the city
     * list held at build time.
     */
    private void showPopupWindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.xuanze_chengshi_dialog, null);
            gridView = (GridView) view.findViewById(R.id.gv_chengshi);
            cityAdapter = new XuanZeCityAdapter(getActivity());
            if (sCityList != null) {
                cityAdapter.setCitys(sCityList);
            }
            gridView.setAdapter(cityAdapter);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Citys cityObject = sCityList.get(position);
                // Choosing a city with a different id than the selected one resets the search
                // filter through ZucheSceneManager. Choosing the same city keeps it.
                if (sSelectedCity != null
                        && !cityObject.getCityID().equalsIgnoreCase(sSelectedCity.getCityID())) {
                    ZucheSceneManager.resetShaixuan(100);
                }
                lng = cityObject.getLng();
                lat = cityObject.getLat();
                String city = cityObject.getCityName();
                mSharedPrefs.edit().putString("lat", lat).putString("lng", lng).commit();
                // If the chosen city is the one the device is located in, the location layer shows
                // the device position and the in-city flag is set. Otherwise the layer shows the
                // city's own coordinates and the flag is cleared.
                if (city.equals(LBSManager.getMyLocation().getCity())) {
                    double latitude = SessionManager.getInstance().getLatitude();
                    double longitude = SessionManager.getInstance().getLongitude();
                    displayUserLocation(mBaiduMap, latitude, longitude);
                    sLocationInSelectedCity = true;
                } else {
                    displayUserLocation(mBaiduMap, Double.parseDouble(lat),
                            Double.parseDouble(lng));
                    sLocationInSelectedCity = false;
                }

                isRefresh = false;
                // Saves the city, reloads the ads and reloads the list. The popup is then closed.
                switchToNewCity(cityObject);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Tells other screens whether the device position lies in the selected city. City choices and
     * location callbacks set it.
     */
    public static boolean sLocationInSelectedCity;

    /**
     * The city the screen is showing, shared with other classes. It is also saved as JSON in the
     * preferences and restored by initView.
     */
    public static Citys sSelectedCity;

    private SharedPreferences mSharedPrefs;

    public void getAdList() {
        // Cleared before the request so banner taps are ignored until the new list arrives. If the
        // request fails, it stays null.
        mAdList = null;
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(ClientApp.sContext,
                "https://api.carshare.example/index.php?r=ad/getAdList");
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Ads are asked for by the selected city's id when there is one. Otherwise the request
        // carries no city. It is posted without the session token.
        if (sSelectedCity != null) {
            map.put("cityId", sSelectedCity.getCityID());
        }
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    Type LIST_TYPE = new TypeToken<List<Ad>>() {
                    }.getType();
                    try {
                        // The result's list field is parsed with Gson into Ad objects. A JSON
                        // error is logged and leaves mAdList null.
                        String jsonList = res.getJsonData().getJSONObject("result")
                                .getString("list");
                        List<Ad> list = new Gson().fromJson(jsonList, LIST_TYPE);
                        mAdList = list;
                        if (Utils.isNonEmptyList(list)) {
                            LogUtils.e("获得广告数量为：" + list.size());
                        } else {
                            LogUtils.e("获得广告数量为0");
                        }
                        setAdBannerView();
                    } catch (JSONException e) {
                        e.printStackTrace();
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
        manager.post(MapUtils.map2Map(map), callBack);
    }

    /**
     * An empty or null list hides the banner and gives it an empty list. Otherwise the banner
     * shows the loaded ads.
     */
    private void setAdBannerView() {
        if (Utils.isEmptyList(mAdList)) {
            mAdBannerView.setAdList(new ArrayList<Ad>());
            mAdBannerView.setVisibility(View.GONE);
        } else {
            mAdBannerView.setAdList(mAdList);
            mAdBannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so other screens can also fill the shared list. An empty list is filled from the
     * cached JSON and, failing that, from four fixed entries. A refresh from the server is then
     * always requested. A non-empty reply replaces the list and is cached for the next start.
     */
    public static void getCityList() {
        if (Utils.isEmptyList(sCityList)) {
            SharedPreferences prefs = ClientApp.sContext.getSharedPreferences("LocalPrefs",
                    ClientApp.sContext.MODE_PRIVATE);
            Type LIST_TYPE = new TypeToken<List<Citys>>() {
            }.getType();
            sCityList = new Gson().fromJson(prefs.getString("CityList", ""), LIST_TYPE);
            if (Utils.isEmptyList(sCityList)) {
                ArrayList<Citys> fixed = new ArrayList<Citys>();
                fixed.add(new Citys("1", "上海", "121.481575", "31.240888"));
                fixed.add(new Citys("2", "北京", "116.405419", "39.915378"));
                fixed.add(new Citys("3", "广州", "113.263956", "23.155142"));
                fixed.add(new Citys("4", "深圳", "114.065863", "22.549664"));
                sCityList = fixed;
            }
        }
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(ClientApp.sContext,
                "https://api.carshare.example/index.php?r=city/getCity");
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {

                    ArrayList<Citys> list = (ArrayList) res.getList("result", "data", new Citys());
                    if (Utils.isNonEmptyList(list)) {
                        sCityList = list;
                        SharedPreferences prefs = ClientApp.sContext.getSharedPreferences(
                                "LocalPrefs", ClientApp.sContext.MODE_PRIVATE);
                        prefs.edit().putString("CityList", new Gson().toJson(sCityList)).commit();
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
        manager.post(MapUtils.map2Map(map), callBack);
    }

    private void showCitysList() {
        if (Utils.isNonEmptyList(sCityList)) {
            // Acts as a toggle: a second tap closes the popup and throws it away. Nothing happens
            // while the city list is empty.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                showPopupWindow(layout_chengshi);
                ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),
                        "Home_cityselect");
            }
        }

    }

    /**
     * Switching to the map passes false to the activity's changeTouchMode, shows the map container
     * and slides the list out. Switching back shows the list again, slides it in, and hides the
     * map when the animation ends.
     */
    private void switchMapOrList() {
        String tag = (String) img_map.getTag();
        if ("map".equals(tag)) {
            ((MainActivity) getActivity()).changeTouchMode(false);
            img_map.setTag("list");
            img_map.setImageResource(R.drawable.shouye_lie);
            mapLinearLayout.setVisibility(View.VISIBLE);
            changeShowStyle(true);
            ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_map");
        } else {
            ((MainActivity) getActivity()).changeTouchMode(true);
            shouye_layout.setVisibility(View.VISIBLE);
            changeShowStyle(false);
            img_map.setTag("map");
            img_map.setImageResource(R.drawable.ditu);
            ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_list");

        }
    }

    private void changeShowStyle(final boolean b) {
        if (b) {
            // The listener is attached right after startAnimation. That works because the
            // animation only begins running on a later frame.
            shouye_layout.startAnimation(animationout);
            animationout.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (b) {
                        shouye_layout.setVisibility(View.GONE);
                        // When the list is hidden, the map is filled once with the current city
                        // position. This happens only if no cars have been drawn yet. Later loads
                        // come from the map gestures.
                        if (map_cars.size() <= 0) {
                            long sr = getRadius(mBaiduMap.getMapStatus().target);
                            getTuiJianCars(lat, lng, false, sr);
                        }

                    }

                }
            });
        } else {
            shouye_layout.startAnimation(animationin);
            animationin.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!b) {
                        mapLinearLayout.setVisibility(View.GONE);
                    }

                }
            });
        }

    }

    /**
     * x is the latitude and y the longitude. A fix with a coordinate of zero or less is ignored.
     */
    @Override
    public void locationSucceed(double x, double y) {
        if (x > 0.0 && y > 0.0) {
            displayUserLocation(mBaiduMap, x, y);
        }
    }

    @Override
    public void locationSucceed(final double x, final double y, String city) {
        if (Utils.isNonBlankString(city)) {
            String c = city;
            // Cuts the city name at its first "市". Example: "上海市" becomes "上海", which matches the
            // names in the city list.
            if (c.indexOf("市") != -1) {
                c = c.substring(0, c.indexOf("市"));
            }
            SessionManager.getInstance().setCurrCityName(c);
            handleCity(c, x, y);
        } else {
            // With no city name in the fix, a reverse geocode finds one. The coder is destroyed
            // inside its callback. A missing result or an empty city skips the city check and
            // simply reloads the list.
            final GeoCoder mSearch = GeoCoder.newInstance();
            LatLng ptCenter = new LatLng(x, y);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    mSearch.destroy();
                    if (result != null && result.getAddressDetail() != null) {
                        String temp = result.getAddressDetail().city;
                        if (TextUtils.isEmpty(temp)) {
                            getNew();
                        } else {
                            Log.w("onGetReverseGeoCodeResult", "" + temp);
                            if (temp.contains("市")) {
                                temp = temp.substring(0, temp.indexOf("市"));
                            }
                            SessionManager.getInstance().setCurrCityName(temp);
                            handleCity(temp, x, y);

                        }
                    } else {
                        getNew();
                    }
                }

                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {

                }

            });
        }
    }

    /**
     * @param locationCity 新用户根据定位的城市
     */
    private void handleCity(String locationCity, final double x, final double y) {

        // A blank city shows a long toast and stops. The list is not reloaded in this case.
        if (!Utils.isNonBlankString(locationCity)) {
            Toast.makeText(getActivity(), "gps地址解析，无法获得城市", Toast.LENGTH_LONG).show();
            return;
        }

        // The prompt path runs when the located city differs from the saved name or from the
        // selected city, or when no city is selected. Otherwise the device position is taken as
        // the list origin and the list is reloaded.
        if (!locationCity.equals(mCityName) || sSelectedCity == null
                || !(locationCity.equals(sSelectedCity.getCityName()))) {
            boolean inYunyinCity = false;
            if (sCityList == null) {
                sCityList = new ArrayList<Citys>();
                Citys c1 = new Citys("1", "上海", "121.481575", "31.240888");
                Citys c2 = new Citys("2", "北京", "116.405419", "39.915378");
                Citys c3 = new Citys("3", "广州", "113.263956", "23.155142");
                Citys c4 = new Citys("4", "深圳", "114.065863", "22.549664");

                sCityList.add(c1);
                sCityList.add(c2);
                sCityList.add(c3);
                sCityList.add(c4);
            }

            for (int i = 0; i < sCityList.size(); i++) {
                final Citys cityObject = sCityList.get(i);
                if (locationCity.equals(cityObject.getCityName())) {
                    inYunyinCity = true;
                    long current = System.currentTimeMillis();
                    long lastPrompt = mSharedPrefs.getLong("LastPrompt", 0);

                    // Asks at most once per interval. Within it the list is reloaded quietly.
                    // Example: with the last prompt 3 hours ago, 10,800,000 ms is less than
                    // 86,400,000 ms, so there is no dialog.
                    if ((current - lastPrompt) < PROMOT_INTERVAL) {
                        getNew();
                    } else {
                        mSharedPrefs.edit().putLong("LastPrompt", current).commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("您的定位城市为：" + locationCity + "，是否切换？");
                        builder.setNegativeButton("不切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sLocationInSelectedCity = false;
                                getNew();

                            }
                        });
                        // Accepting makes the device position the current coordinates, both in the
                        // fields and in the session. It then switches city, which saves everything
                        // and reloads.
                        builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 切换到定位地址成功
                                displayUserLocation(mBaiduMap, x, y);
                                isRefresh = false;
                                lng = y + "";
                                lat = x + "";

                                SessionManager.getInstance().setLatitude(Double.parseDouble(lat));
                                SessionManager.getInstance().setLongitude(Double.parseDouble(lng));
                                sLocationInSelectedCity = true;
                                switchToNewCity(cityObject);
                            }
                        });
                        builder.create().show();
                    }
                    break;
                }
            }
            // A located city that is not in the list clears the in-city flag. No dialog is shown
            // and nothing is reloaded.
            if (!inYunyinCity) {
                sLocationInSelectedCity = false;
            }
        } else {
            sLocationInSelectedCity = true;
            displayUserLocation(mBaiduMap, x, y);
            isRefresh = false;
            lng = y + "";
            lat = x + "";
            SessionManager.getInstance().setLatitude(Double.parseDouble(lat));
            SessionManager.getInstance().setLongitude(Double.parseDouble(lng));
            getNew();
        }
    }

    /**
     * Each key is committed on its own. The list reload at the end sends the city id and
     * coordinates stored here.
     */
    private void saveChangedCity() {
        tv_chengshi.setText(mCityName);
        mSharedPrefs.edit().putString("CityName", mCityName).commit();
        mSharedPrefs.edit().putString("CityId", mCityId).commit();
        mSharedPrefs.edit().putString("lat", lat).commit();
        mSharedPrefs.edit().putString("lng", lng).commit();
        mSharedPrefs.edit().putString("SelectedCity", new Gson().toJson(sSelectedCity)).commit();
        getNew();
    }

    /**
     * Sets the hard-coded name, id "1" and coordinates. It takes the id and city object from the
     * list entry with the same name when there is one. It stores the position in the session and
     * shows it on the map. During initView the map field is still null, so displayUserLocation
     * looks up the map view itself.
     */
    private void setDefaultCity() {
        mCityName = "上海";
        mCityId = "1";
        lng = "121.481575";
        lat = "31.240888";
        if (sCityList != null) {
            for (int i = 0; i < sCityList.size(); i++) {
                if (mCityName.equals(sCityList.get(i).getCityName())) {
                    mCityId = sCityList.get(i).getCityID();
                    sSelectedCity = sCityList.get(i);
                    break;
                }
            }
        } else {
            sSelectedCity = new Citys(mCityId, mCityName, lng, lat);
        }
        double x = Double.parseDouble(lat);
        double y = Double.parseDouble(lng);
        SessionManager.getInstance().setLatitude(Double.parseDouble(lat));
        SessionManager.getInstance().setLongitude(Double.parseDouble(lng));
        displayUserLocation(mBaiduMap, x, y);
    }

    /**
     * The fields are set before the ad request, so the ads use the new city id. saveChangedCity
     * then saves them and reloads the list.
     */
    private void switchToNewCity(Citys cityObject) {
        mCityName = cityObject.getCityName();
        mCityId = cityObject.getCityID();
        sSelectedCity = cityObject;
        getAdList();
        saveChangedCity();
    }

    /**
     * Gets a city name from the coordinates with LatLingTempUtil and shows it. Each list entry
     * with that name updates the city id and reloads the list.
     */
    protected void adjustProper(double x, double y) {
        String temp = LatLingTempUtil.getCityName((float) x, (float) y);
        tv_chengshi.setText(temp);
        SessionManager.getInstance().setCurrCityName(temp);

        for (int i = 0; i < sCityList.size(); i++) {
            if (temp.equals(sCityList.get(i).getCityName())) {
                mCityId = sCityList.get(i).getCityID();
                getNew();
            }
        }
    }

    @Override
    public void handlerJGPushMessage(int type, Object data) {
        // Only push type 1 is handled: it refreshes the notice badge on the menu icon.
        if (type == 1) {
            getUserStatus();
        }
    }

    /**
     * An inner class, so it reads the fragment's resources and the filter state. The row that
     * matches the saved index for the open filter is drawn in the highlight color; the other rows
     * are white.
     */
    public class ConditionAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater layoutInflater;
        int selectColor;
        int notselectColor;

        public ConditionAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectColor = getResources().getColor(R.color.blue_light);
            notselectColor = getResources().getColor(R.color.white);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.condition_popup_item, null);
            }
            TextView v = (TextView) convertView.findViewById(R.id.select_show);
            v.setText(getItem(position));
            if (checkLastSelect(position)) {
                v.setTextColor(selectColor);
            } else {
                v.setTextColor(notselectColor);
            }

            return convertView;
        }

        private boolean checkLastSelect(int position) {
            boolean z = false;
            // conditionType is set by showConditionPopup before the adapter is shown. It decides
            // which saved index the position is compared with. Any other type leaves every row
            // unselected.
            switch (searchCondition.conditionType) {
                case 0:
                    if (searchCondition.distanceIndex == position) {
                        z = true;
                    } else {
                        z = false;
                    }
                    break;
                case 1:
                    if (searchCondition.priceIndex == position) {
                        z = true;
                    } else {
                        z = false;
                    }

                    break;
                case 2:
                    if (searchCondition.distanceOrderIndex == position) {
                        z = true;
                    } else {
                        z = false;
                    }

                    break;
            }

            return z;
        }
    }

    ;

    /**
     * Holds the current city and the located city as pairs of name, id and coordinates.
     * inOwnerCity starts true.
     */
    class LocationLocalHander {
        String currentCity;
        String currentCityId;
        LatLng currentLocation;
        String locationCity;
        String locationCityId;
        LatLng locationLatlng;
        boolean inOwnerCity = true;
    }

    /**
     * Holds the three list filters as indexes into their label arrays. Index 0 of distance and
     * price means no filter. The getters turn each index into the request value.
     */
    class SearchCondition {
        private List<String> mDistance;

        private List<String> mPrice;

        private List<String> mDistanceOrder;

        private LinearLayout mSearchCondition;

        private TextView mDistanceTV;

        private ImageView mDistanceIV;

        private View mDistanceSelectShowIV;

        private TextView mPriceTV;

        private ImageView mPriceIV;

        private View mPriceSelectShowIV;

        private TextView mDistanceOrderTV;

        private ImageView mDistanceOrderIV;

        private View mDistanceOrderSelectShowIV;

        private View distanceView;

        private PopupWindow mConditionPopup;
        private View.OnClickListener conditionClick;
        private int distanceIndex = 0;

        private int priceIndex = 0;

        private int distanceOrderIndex = 0;
        private int conditionType = 0;

        /**
         * Closes every filter header: hides the open markers, points all arrows down, and shows
         * the chosen label for each filter.
         */
        void changeConditionShow() {
            mDistanceSelectShowIV.setVisibility(View.INVISIBLE);
            mPriceSelectShowIV.setVisibility(View.INVISIBLE);
            mDistanceOrderSelectShowIV.setVisibility(View.INVISIBLE);
            mDistanceIV.setImageResource(R.drawable.arrow_down);
            mPriceIV.setImageResource(R.drawable.arrow_down);
            mDistanceOrderIV.setImageResource(R.drawable.arrow_down);
            setShowCondition(distanceIndex, mDistance, mDistanceTV);
            setShowCondition(priceIndex, mPrice, mPriceTV);
            setShowCondition(distanceOrderIndex, mDistanceOrder, mDistanceOrderTV);

        }

        boolean hasPriceRang() {
            return priceIndex != 0;
        }

        boolean hasCarRang() {
            return distanceIndex != 0;
        }

        /**
         * Maps the price index to the upper bound sent as priceMax, with getpriceMin giving the
         * lower bound. Example: index 2 sends 151 to 300. Indexes above 4 give 0 for both.
         */
        public int getpriceMax() {
            int max = 0;
            switch (priceIndex) {
                case 0:
                    max = 0;
                    break;
                case 1:
                    max = 150;
                    break;
                case 2:
                    max = 300;
                    break;
                case 3:
                    max = 500;
                    break;
                case 4:
                    max = 1000;
                    break;
                default:
                    break;
            }
            return max;
        }

        public int getpriceMin() {
            int min = 0;
            switch (priceIndex) {
                case 0:
                    min = 0;
                    break;
                case 1:
                    min = 0;
                    break;
                case 2:
                    min = 151;
                    break;
                case 3:
                    min = 301;
                    break;
                case 4:
                    min = 501;
                    break;
                default:
                    break;
            }
            return min;
        }

        /**
         * Index 0 sends sort 2 and index 1 sends sort 1. Any other index keeps the default 2.
         */
        int getCarsort() {
            int sort = 2;
            switch (distanceOrderIndex) {
                case 0:
                    sort = 2;
                    break;
                case 1:
                    sort = 1;
                    break;
            }
            return sort;
        }

        /**
         * Maps the distance index to the getCarRang value. Example: index 3 sends 4. Index 0 is
         * never sent, because hasCarRang is false for it.
         */
        int getCarRang() {
            int distance = 0;
            switch (distanceIndex) {
                case 0:
                    distance = 0;
                    break;
                case 1:
                    distance = 1;
                    break;
                case 2:
                    distance = 2;
                    break;
                case 3:
                    distance = 4;
                    break;
                case 4:
                    distance = 5;
                    break;
            }
            return distance;
        }

        /**
         * An index past the end of the labels falls back to the first label, which avoids an index
         * error.
         */
        private void setShowCondition(int distanceIndex, List<String> mDistance, TextView mDistanceTV) {
            if (distanceIndex >= mDistance.size()) {
                mDistanceTV.setText(mDistance.get(0));
            } else {
                mDistanceTV.setText(mDistance.get(distanceIndex));
            }

        }

        /**
         * The popup view and window are built once and reused, while a new adapter is made for the
         * chosen filter each time. Tapping a row saves the index for the open filter and closes
         * the popup, whose dismiss listener redraws the headers. It then reloads the list from
         * page 0.
         */
        void showConditionPopup(int conditionType) {
            if (isAdded()) {
                if (distanceView == null) {
                    distanceView = ((LayoutInflater) getActivity().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.condition_popup, null);
                }
                ListView listview = (ListView) distanceView.findViewById(R.id.listview);
                ConditionAdapter adapter;
                switch (conditionType) {
                    case 0:
                        adapter = new ConditionAdapter(getActivity(), 0, mDistance);
                        break;
                    case 1:
                        adapter = new ConditionAdapter(getActivity(), 0, mPrice);
                        break;
                    case 2:
                        adapter = new ConditionAdapter(getActivity(), 0, mDistanceOrder);
                        break;
                    default:
                        adapter = new ConditionAdapter(getActivity(), 0, mDistance);
                        break;
                }
                this.conditionType = conditionType;
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (searchCondition.conditionType) {
                            case 0:
                                searchCondition.distanceIndex = position;
                                break;
                            case 1:
                                searchCondition.priceIndex = position;
                                break;
                            case 2:
                                searchCondition.distanceOrderIndex = position;
                                break;
                        }
                        if (searchCondition.mConditionPopup != null) {
                            searchCondition.mConditionPopup.dismiss();
                        }
                        MainMenuFragment.this.getNew();
                    }
                });
                if (mConditionPopup == null) {
                    mConditionPopup = new PopupWindow(distanceView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                mConditionPopup.setFocusable(true);
                mConditionPopup.setOutsideTouchable(true);
                mConditionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SearchCondition.this.changeConditionShow();
                    }
                });
                mConditionPopup.setBackgroundDrawable(new BitmapDrawable());
                mConditionPopup.showAsDropDown(mSearchCondition);
            }

        }

        /**
         * Must run before changeConditionShow, which uses the label lists and header views set
         * here. Tapping a header points its arrow up, shows its marker and opens that filter's
         * popup.
         */
        void init(Context context, View v) {
            mDistance = Arrays.asList(context.getResources().getStringArray(R.array.distance_condition));
            mPrice = Arrays.asList(context.getResources().getStringArray(R.array.price_condition));
            mDistanceOrder = Arrays.asList(context.getResources().getStringArray(
                    R.array.distance_order_condition));
            conditionClick = new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (arg0.getId()) {
                        case R.id.distance_condition:
                            mDistanceSelectShowIV.setVisibility(View.VISIBLE);
                            mDistanceIV.setImageResource(R.drawable.arrow_up);
                            showConditionPopup(0);

                            break;
                        case R.id.price_condition:
                            mPriceIV.setImageResource(R.drawable.arrow_up);
                            mPriceSelectShowIV.setVisibility(View.VISIBLE);
                            showConditionPopup(1);
                            break;
                        case R.id.distanceorder_condition:
                            mDistanceOrderIV.setImageResource(R.drawable.arrow_up);
                            mDistanceOrderSelectShowIV.setVisibility(View.VISIBLE);
                            showConditionPopup(2);
                            break;
                    }

                }
            };
            mSearchCondition = (LinearLayout) v.findViewById(R.id.select_condi);
            mDistanceTV = (TextView) v.findViewById(R.id.distance_show);
            mDistanceIV = (ImageView) v.findViewById(R.id.distance_icon);
            mDistanceSelectShowIV = v.findViewById(R.id.distance_condition_icon);

            mPriceTV = (TextView) v.findViewById(R.id.price_show);
            mPriceIV = (ImageView) v.findViewById(R.id.price_icon);
            mPriceSelectShowIV = v.findViewById(R.id.price_condition_icon);

            mDistanceOrderTV = (TextView) v.findViewById(R.id.distanceorder_show);
            mDistanceOrderIV = (ImageView) v.findViewById(R.id.distanceorder_icon);
            mDistanceOrderSelectShowIV = v.findViewById(R.id.distanceorder_condition_icon);

            v.findViewById(R.id.distance_condition).setOnClickListener(conditionClick);
            v.findViewById(R.id.price_condition).setOnClickListener(conditionClick);
            v.findViewById(R.id.distanceorder_condition).setOnClickListener(conditionClick);
        }

    }

    /**
     * Set by the rapid-rental button. It is cleared when the status reply arrives or the request
     * fails, so a later status refresh on resume does not navigate by itself.
     */
    private boolean mClickedJisuButton;

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, which fits in an int before it is
     * widened to long.
     */
    private static final long PROMOT_INTERVAL = 24 * 3600 * 1000;

    /**
     * Loads the rapid-rental status with a loading dialog shown. Every reply updates the button
     * text through handler message 3. A reply that follows a button tap then opens the right next
     * screen.
     */
    private void getJisuStatusFromHttp() {
        LogUtils.e("刷新极速租车的状态");
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=notice/hasteRentalStatus");
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    // 极速租车根据接口重新分析状态
                    int noticeNum = res.getInt("result", "noticeNum");
                    int noticeSendNum = res.getInt("result", "noticeSendNum");
                    int toTime = res.getInt("result", "toTime");
                    JisuZucheStatus.getInstance().setStatusNumber(noticeNum, noticeSendNum, toTime);
                    // A successful status marks a rental in progress unless toTime is negative. An
                    // error status resets the shared state.
                    JisuZucheStatus.getInstance().setJisuZhong(true);
                    if (toTime < 0) {
                        JisuZucheStatus.getInstance().setJisuZhong(false);
                    }
                } else {
                    // 重置状态
                    JisuZucheStatus.getInstance().reset();
                }

                Message msg = handler.obtainMessage(3);
                handler.sendMessage(msg);
                if (mClickedJisuButton) {
                    mClickedJisuButton = false;
                    goJisuZucheNext();
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
                mClickedJisuButton = false;
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * Shows one of two labels, depending on whether the shared status marks a rental in progress.
     */
    private void setJisuZucheButton() {
        if (JisuZucheStatus.getInstance().jisuZucheZhong) {
            mJisuZuche.setText("正在租车");
        } else {
            mJisuZuche.setText("极速租车");
        }
    }

    /**
     * A rental in progress sends the user to its in-progress screen through JisuZucheStatus.
     * Otherwise the rapid-rental filter screen opens.
     */
    private void goJisuZucheNext() {
        if (JisuZucheStatus.getInstance().jisuZucheZhong) {
            JisuZucheStatus.getInstance().jumpInZuchezhong(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), JisuShaixuanActivity.class);
            startActivity(intent);
        }
    }
}
