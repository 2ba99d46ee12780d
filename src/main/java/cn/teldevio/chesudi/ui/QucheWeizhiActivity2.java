/*
 * Lets the user pick a place, either from a saved history list, from live keyword suggestions, or
 * from a city POI search shown on a Baidu map, and returns the choice to the caller through the
 * activity result. Three mutually exclusive panels are switched by showQucheHistory,
 * showSuggestion and showMapAndSearch: typing in mKeyWords fires suggestion requests, and tapping
 * a suggestion or the search button starts a POI search whose callback fills the result list and
 * map markers. Every final choice goes through saveQucheWeizhi, which prepends it to the history
 * stored as JSON in SharedPreferences, and then through setReturnResult, which finishes the
 * activity. The mode extra picks the hint, the footer text and which preference key holds the
 * history.
 */
package cn.teldevio.chesudi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.AdressAdapter2;
import cn.teldevio.chesudi.adapter.QucheHistoryAdapter;
import cn.teldevio.chesudi.adapter.SuggestionAdapter;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.QucheWeizhi;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QucheWeizhiActivity2 extends UIParent implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

    /**
     * Intent extra keys read once in init; a blank city becomes the fallback city, and a blank
     * address is replaced from the current location or left empty.
     */
    public static final String KEY_INIT_CITY = "initCity";
    public static final String KEY_INIT_ADDRESS = "initAddress";

    /**
     * The mode extra defaults to MODE_ZUKE_QUCHE; each of the three values maps to its own history
     * key, so histories for the modes never mix.
     */
    public static final String KEY_MODE = "mode";
    public static final int MODE_ZUKE_QUCHE = 1;
    public static final int MODE_CHEZHU_JIAOCHE = 2;
    public static final int MODE_CHEZHU_HEZI = 3;
    /**
     * Caps the stored history length and is also reused as the page size of each POI search.
     */
    private static final int MAX_HISTORY = 20;

    private String mInitAddress;
    private String mInitCity;
    private String mLocationCity;
    @ViewInject(R.id.search_map)
    private MapView map;
    @ViewInject(R.id.search_key_delete)
    private ImageView mDeleteSearchContent;
    @ViewInject(R.id.history_listview)
    private ListView mHistoryListView;
    @ViewInject(R.id.suggestion_listview)
    private ListView mSuggestionListView;
    private BaiduMap mBaiduMap;

    private PoiSearch mPoiSearch;

    private SuggestionSearch mSuggestionSearch;

    /**
     * In-memory copy of the stored history for the current mode; saveQucheWeizhi edits it and
     * serializes the whole list back, so it must be loaded before any save.
     */
    private List<QucheWeizhi> mLocalHistory;
    /**
     * Search results that have coordinates; marker indexes and list positions both refer into this
     * list, so it is replaced only when a new successful result arrives.
     */
    private ArrayList<PoiInfo> mAvailableSearchList;
    private QucheHistoryAdapter mQucheHistoryAdapter;
    private AdressAdapter2 mSearchAdapter;
    private SuggestionAdapter mSuggestionAdapter;
    /**
     * Set when a suggestion is tapped and cleared by the search button; onGetPoiResult uses it to
     * return at once when a tapped suggestion resolves to exactly one place.
     */
    private SuggestionResult.SuggestionInfo mDirectChooseSuggestion;
    private int mMode;

    private InfoWindow mInfoWindow;

    @ViewInject(R.id.search_key)
    private EditText mKeyWords;
    @ViewInject(R.id.search_listview)
    private ListView mSearchListview;
    @ViewInject(R.id.search_layout)
    LinearLayout mSearchLayout;

    /**
     * Page number sent with every POI search; it stays 0 here, so only the first page is
     * requested.
     */
    private int mSearchIndex = 0;

    @OnClick(R.id.back)
    private void back(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        finish();
    }

    @OnClick(R.id.search_key_delete)
    private void clearSearchContent(View v) {
        mKeyWords.setText("");
    }

    @OnClick(R.id.search)
    private void search(View v) {
        // Clearing mDirectChooseSuggestion makes the result callback always show the map and list
        // for a typed search, even when only one place comes back.
        hideSoftKeyboard();

        mDirectChooseSuggestion = null;
        final String key = mKeyWords.getText().toString().trim();
        // Searches the typed keyword in mInitCity, asking for page mSearchIndex with up to
        // MAX_HISTORY results; the answer arrives asynchronously in onGetPoiResult.
        mPoiSearch.searchInCity(new PoiCitySearchOption().keyword(key).pageCapacity(MAX_HISTORY).city(mInitCity).pageNum(mSearchIndex));

        showMapAndSearch();
    }

    @OnItemClick(R.id.history_listview)
    public void chooseHistory(AdapterView<?> parent, View view, int position, long id) {
        // The adapter items are the objects from mLocalHistory, so saving moves the tapped entry
        // to the front instead of adding a copy.
        QucheWeizhi chooseWeizhi = (QucheWeizhi) parent.getAdapter().getItem(position);
        saveQucheWeizhi(chooseWeizhi);
        setReturnResult(chooseWeizhi);
    }

    @OnItemClick(R.id.suggestion_listview)
    public void chooseSuggestion(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();

        // Remembering the tapped suggestion lets onGetPoiResult skip the map when the search gives
        // a single usable place.
        mDirectChooseSuggestion = (SuggestionResult.SuggestionInfo) parent.getAdapter().getItem(position);
        final String key = mDirectChooseSuggestion.key;
        String city = mDirectChooseSuggestion.city;
        // Suggestions without a city fall back to mInitCity so the search always has a city to
        // search in.
        if (!Utils.isNonBlankString(city)) {
            city = mInitCity;
        }

        // setText fires the text watcher, which switches to the suggestion panel and requests
        // suggestions; showMapAndSearch runs afterwards, so the search panel is what ends up
        // visible.
        mKeyWords.setText(key);
        mPoiSearch.searchInCity(new PoiCitySearchOption().keyword(key).pageCapacity(MAX_HISTORY).city(city).pageNum(mSearchIndex));

        showMapAndSearch();
    }

    @OnItemClick(R.id.search_listview)
    public void chooseSearchResult(AdapterView<?> parent, View view, int position, long id) {
        // Marks the tapped row as selected before the activity closes, then converts the POI,
        // saves it to history and returns it.
        mSearchAdapter.setSelected(position);
        mSearchAdapter.notifyDataSetChanged();

        PoiInfo chooseWeizhi = (PoiInfo) mSearchAdapter.getItem(position);
        final QucheWeizhi buildQucheWeizhi = buildQucheWeizhi(chooseWeizhi);
        saveQucheWeizhi(buildQucheWeizhi);
        setReturnResult(buildQucheWeizhi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qucheweizhi2);
        ViewUtils.inject(this);
        init();
    }

    /**
     * Delegates to LBSManager; true means the device location may serve as the default address.
     */
    private boolean useLocationAddress() {
        return LBSManager.isLocationInSelectedCity();
    }

    /**
     * The order of steps matters: displayMyLocation fills mKeyWords before the text watcher is
     * attached, so the initial address starts no suggestion request, and the watcher needs
     * mSuggestionAdapter and mSuggestionSearch, which exist only later in this method.
     */
    private void init() {
        mMode = getIntent().getIntExtra(KEY_MODE, MODE_ZUKE_QUCHE);
        if (mMode == MODE_CHEZHU_HEZI) {
            mKeyWords.setHint("您的预约安装地址");
        }
        mInitCity = getIntent().getStringExtra(KEY_INIT_CITY);
        mInitAddress = getIntent().getStringExtra(KEY_INIT_ADDRESS);
        mLocationCity = LBSManager.getMyLocation().getCity();
        LogUtils.v("入口参数：initCity：" + mInitCity + "， initAddress：" + mInitAddress + "，定位城市：" + mLocationCity);
        // 如果城市为空，初始化到上海
        if (!Utils.isNonBlankString(mInitCity)) {
            mInitCity = "上海";
        }
        // Address choice: a non-blank intent address is kept; otherwise the located address is
        // used when the location is in the selected city, with a placeholder message when that
        // address is blank; otherwise the box starts empty.
        if (Utils.isBlankString(mInitAddress)) {
            // 使用定位地址
            if (useLocationAddress()) {
                mInitAddress = LBSManager.getMyLocation().getAddress();
                if (!Utils.isNonBlankString(mInitAddress)) {
                    mInitAddress = "暂时未能获得您的当前位置";
                }
            } else {
                mInitAddress = "";
            }
        }

        mBaiduMap = map.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);

        displayMyLocation();

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        mKeyWords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                final String key = s.toString();
                // Non-blank text shows the delete icon and the suggestion panel and queries
                // suggestions in mInitCity; empty text hides the icon and reloads history, which
                // also picks between the history and map panels.
                if (Utils.isNonBlankString(key)) {
                    mDeleteSearchContent.setVisibility(View.VISIBLE);
                    // 显示suggestion列表，隐藏history列表
                    showSuggestion();

                    // The adapter gets the current key before the request goes out, since the
                    // results arrive later in onGetSuggestionResult.
                    mSuggestionAdapter.setKey(key);
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(key).city(mInitCity));
                } else {
                    // 不显示suggestion，只显示history列表
                    mDeleteSearchContent.setVisibility(View.GONE);
                    loadQucheHistory();
                }
            }
        });
        mKeyWords.requestFocus();

        // The footer clears the stored history for the current mode and reloads it; with nothing
        // stored, loadQucheHistory switches to the map panel.
        View footer = getLayoutInflater().inflate(R.layout.item_quche_weizhi_footer, null);
        final TextView title = (TextView) footer.findViewById(R.id.item_quche_weizhi_footer_title);
        if (mMode == MODE_CHEZHU_JIAOCHE) {
            title.setText("清空历史交车地点");
        } else if (mMode == MODE_ZUKE_QUCHE) {
            title.setText("清空历史取车地点");
        } else if (mMode == MODE_CHEZHU_HEZI) {
            title.setText("清空历史地址");
        }
        mHistoryListView.addFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearQucheWeizhi();
                loadQucheHistory();
            }
        });

        mLocalHistory = new ArrayList<>();
        mQucheHistoryAdapter = new QucheHistoryAdapter();
        mHistoryListView.setAdapter(mQucheHistoryAdapter);

        mSuggestionAdapter = new SuggestionAdapter();
        mSuggestionListView.setAdapter(mSuggestionAdapter);
        // Touching the suggestion list hides the keyboard; returning false lets the list still
        // scroll and receive item clicks.
        mSuggestionListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        mAvailableSearchList = new ArrayList<>();
        mSearchAdapter = new AdressAdapter2();
        // Row 0 starts as the selected search result until the user taps another row.
        mSearchAdapter.setSelected(0);
        mSearchListview.setAdapter(mSearchAdapter);
        // The final call decides the opening panel: the history list if any history is stored,
        // otherwise the map and search panel.
        loadQucheHistory();
    }

    /**
     * Reads the JSON history for the current mode and rebuilds mLocalHistory and its adapter; with
     * an unknown mode no key is read and jsonString stays null.
     */
    private void loadQucheHistory() {
        mLocalHistory.clear();
        SharedPreferences sp = getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        String jsonString = null;
        if (mMode == MODE_CHEZHU_JIAOCHE) {
            jsonString = sp.getString("JiaocheHistory", "");
        } else if (mMode == MODE_ZUKE_QUCHE) {
            jsonString = sp.getString("QucheHistory", "");
        } else if (mMode == MODE_CHEZHU_HEZI) {
            jsonString = sp.getString("HeziHistory", "");
        }

        Type ListType = new TypeToken<List<QucheWeizhi>>() {
        }.getType();
        List<QucheWeizhi> qucheWeizhis = new Gson().fromJson(jsonString, ListType);
        QucheWeizhi.format(qucheWeizhis);

        // A null or empty parse result counts as no history, and the map and search panel is shown
        // instead of an empty list.
        if (Utils.isNonEmptyList(qucheWeizhis)) {
            mLocalHistory.addAll(qucheWeizhis);
            mQucheHistoryAdapter.build(mLocalHistory);

            showQucheHistory();
        } else {
            // 本地没有历史，直接显示map
            showMapAndSearch();
        }
    }

    /**
     * Converts a search POI into a history entry, cutting the city name at its first "市", so a
     * city of "上海市" is stored as "上海"; a null city or one without "市" is kept as is.
     */
    private QucheWeizhi buildQucheWeizhi(PoiInfo info) {
        String cityString = info.city;
        if (info.city != null && info.city.contains("市")) {
            cityString = info.city.substring(0, info.city.indexOf("市"));
        }
        final QucheWeizhi buildQucheWeizhi = new QucheWeizhi(info.location.latitude, info.location.longitude, info.name, info.address,
                cityString);
        return buildQucheWeizhi;
    }

    /**
     * Returns the place name under "address", the coordinates as decimal strings under "lat" and
     * "lng", and the city name, then hides the keyboard and finishes.
     */
    private void setReturnResult(QucheWeizhi buildQucheWeizhi) {
        Intent data = new Intent();
        data.putExtra("address", buildQucheWeizhi.getName());
        data.putExtra("lat", "" + buildQucheWeizhi.getLat());
        data.putExtra("lng", "" + buildQucheWeizhi.getLng());
        data.putExtra("city", buildQucheWeizhi.getCityName());
        setResult(RESULT_OK, data);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        finish();
    }

    /**
     * 将这次用户选择的 QucheWeizhi 存入 sp
     */
    private void saveQucheWeizhi(QucheWeizhi chosenWeizhi) {
        // 将这次的weizhi加入到数组里，最多为 MAX_HISTORY 个
        if (mLocalHistory.contains(chosenWeizhi)) {
            // 去掉重复item
            mLocalHistory.remove(chosenWeizhi);
        }
        // Keeps the list at most MAX_HISTORY long: with 20 entries stored, the entry at index 19
        // is dropped and the new one is put at index 0, leaving 20.
        if (mLocalHistory.size() == MAX_HISTORY) {
            mLocalHistory.remove(MAX_HISTORY - 1);
        }

        mLocalHistory.add(0, chosenWeizhi);
        String json = new Gson().toJson(mLocalHistory);

        SharedPreferences sp = getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (mMode == MODE_CHEZHU_JIAOCHE) {
            editor.putString("JiaocheHistory", json);
        } else if (mMode == MODE_ZUKE_QUCHE) {
            editor.putString("QucheHistory", json);
        } else if (mMode == MODE_CHEZHU_HEZI) {
            editor.putString("HeziHistory", json);
        }

        // commit writes synchronously, so the stored history is up to date before setReturnResult
        // finishes the activity.
        editor.commit();
    }

    /**
     * Writes an empty string under the current mode's key; other modes' histories are untouched.
     */
    private void clearQucheWeizhi() {
        SharedPreferences sp = getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (mMode == MODE_CHEZHU_JIAOCHE) {
            editor.putString("JiaocheHistory", "");
        } else if (mMode == MODE_ZUKE_QUCHE) {
            editor.putString("QucheHistory", "");
        } else if (mMode == MODE_CHEZHU_HEZI) {
            editor.putString("HeziHistory", "");
        }

        editor.commit();
    }

    /**
     * Each of the three show methods makes exactly one of history list, suggestion list and map
     * with results visible and hides the other two.
     */
    private void showQucheHistory() {
        mHistoryListView.setVisibility(View.VISIBLE);
        mSuggestionListView.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.GONE);
    }

    private void showSuggestion() {
        mHistoryListView.setVisibility(View.GONE);
        mSuggestionListView.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
    }

    private void showMapAndSearch() {
        mHistoryListView.setVisibility(View.GONE);
        mSuggestionListView.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    public void displayMyLocation() { // 显示自己的位置
        double latitude = LBSManager.getMyLocation().getLat();
        double longitude = LBSManager.getMyLocation().getLng();
        // If either stored coordinate is zero the location counts as unknown and fixed fallback
        // coordinates are used for the location marker.
        if (latitude == 0 || longitude == 0) {
            latitude = 31.227;
            longitude = 121.481;
        }
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().accuracy(100)
        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(latitude).longitude(longitude).build();
        mBaiduMap.setMyLocationData(locData);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.carlocation);
        // FOLLOWING mode with a custom car icon draws the location marker and lets the map follow
        // it.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);

        mBaiduMap.setMyLocationConfigeration(config);
        // 根据 city 地址移动到城市中心。
        if (Utils.isNonEmptyList(LBSManager.getCityList())) {
            // Moves the camera target to the center of a listed city whose name is contained in
            // mInitCity; there is no break, so when several names match, the last one in the list
            // wins.
            for (Citys c : LBSManager.getCityList()) {
                if (mInitCity.contains(c.getCityName())) {
                    latitude = Double.parseDouble(c.getLat());
                    longitude = Double.parseDouble(c.getLng());
                }
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        mBaiduMap.animateMapStatus(u);

        // Fills the search box with the initial address; this runs before the text watcher is
        // registered in init, so it triggers no suggestion lookup.
        mKeyWords.setText(mInitAddress);
    }

    /**
     * Only the end of a map drag is handled, and it just logs the new center; panning does not
     * change the search or the chosen place.
     */
    BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapstatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapstatus) {
            LatLng latLng = mapstatus.target;
            LogUtils.i("滑动完成后的坐标为lat：" + latLng.latitude + "lng：" + latLng.longitude);
        }

        @Override
        public void onMapStatusChange(MapStatus mapstatus) {

        }
    };

    @Override
    protected void onPause() {
        // The MapView is told about pause, resume and destroy so the map follows the activity
        // lifecycle.
        map.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        map.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both search clients are released before the map view, as each was created in init with
        // this activity as its listener.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        map.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Builds one marker per POI with coordinates, using the POI's list index both as zIndex and as
     * the "index" extra so a marker can be mapped back to its POI.
     */
    private class MyPoiOverlay extends OverlayManager {
        private ArrayList<PoiInfo> mList;
        private BaiduMap mBaiduMap;

        public void setData(ArrayList<PoiInfo> list) {
            this.mList = list;
        }

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
            mBaiduMap = baiduMap;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // The marker's zIndex is its position in mList, so it picks the matching POI.
            onClick(marker.getZIndex());
            return true;
        }

        public boolean onClick(int index) {
            PoiInfo poi = mList.get(index);
            // A detail search is sent only for POIs flagged with cater details; its answer is
            // shown as a toast in onGetPoiDetailResult.
            if (poi.hasCaterDetails) {
                mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
            }
            return true;
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            List<OverlayOptions> ops = new ArrayList<>();
            if (!Utils.isEmptyList(mList)) {
                BitmapDescriptor PIN = BitmapDescriptorFactory.fromResource(R.drawable.zhongxindian);
                // POIs with no location are skipped, but the index i still counts them, so marker
                // indexes always match positions in mList.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).location == null) {
                        continue; // 注意这有地址有没经纬度的情况。
                    }
                    Bundle extra = new Bundle();
                    extra.putInt("index", i);
                    OverlayOptions op = new MarkerOptions().position(mList.get(i).location).icon(PIN).extraInfo(extra).zIndex(i);
                    ops.add(op);
                }
            }
            return ops;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {

        // A null result, a not-found error or an empty POI list clears old markers, hides the
        // result list and tells the user nothing was found.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || Utils.isEmptyList(result.getAllPoi())) {
            mBaiduMap.clear();
            mSearchListview.setVisibility(View.GONE);
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }

        mSearchListview.setVisibility(View.VISIBLE);
        // An ambiguous keyword shows a hint and hides the list; only NO_ERROR goes on to use the
        // results.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            UHelper.showToast(this, getString(R.string.zhaodao_jieguo));
            mSearchListview.setVisibility(View.GONE);
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            final ArrayList<PoiInfo> info = (ArrayList<PoiInfo>) result.getAllPoi();
            mAvailableSearchList.clear();
            // 去除没有经纬度的 poi
            mAvailableSearchList = filterUnavailablePoi(info);

            // If this search came from a tapped suggestion and exactly one place has coordinates,
            // it is saved and returned at once, so the user never sees the map.
            if (mDirectChooseSuggestion != null && mAvailableSearchList.size() == 1) {
                final QucheWeizhi buildQucheWeizhi = buildQucheWeizhi(mAvailableSearchList.get(0));
                saveQucheWeizhi(buildQucheWeizhi);
                setReturnResult(buildQucheWeizhi);
            } else {
                // 如果用户没有直接选择suggestion，则显示多个 poi
                mBaiduMap.clear();
                MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                // Tapping a marker shows a button-like InfoWindow above it with the POI name, and
                // tapping that window saves and returns the POI; the -47 passed below is the
                // window's vertical offset.
                mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker arg0) {
                        // 在选中的 Marker 上弹出可点击的 InfoWindow
                        Button pop = new Button(getApplicationContext());
                        pop.setBackgroundResource(R.drawable.popup);
                        pop.setTextColor(Color.WHITE);
                        // The index stored in the marker's extras points into
                        // mAvailableSearchList, the same list given to the overlay via setData.
                        PoiInfo poi = mAvailableSearchList.get(arg0.getExtraInfo().getInt("index"));
                        pop.setText(poi.name);

                        InfoWindow.OnInfoWindowClickListener oiwcl = new InfoWindow.OnInfoWindowClickListener() {

                            @Override
                            public void onInfoWindowClick() {
                                mBaiduMap.hideInfoWindow();
                                final QucheWeizhi buildQucheWeizhi = buildQucheWeizhi(poi);
                                saveQucheWeizhi(buildQucheWeizhi);
                                setReturnResult(buildQucheWeizhi);
                            }
                        };

                        LatLng ll = arg0.getPosition();
                        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(pop), ll, -47, oiwcl);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        return false;
                    }
                });
                overlay.setData(mAvailableSearchList);
                overlay.addToMap();
                // After the markers are added the camera zooms to fit all of them, and the list
                // shows the same POIs in the same order as the marker indexes.
                overlay.zoomToSpan();
                mSearchAdapter.build(mAvailableSearchList);
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Any error other than NO_ERROR shows the not-found toast; success shows the place's name
        // and address.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null response or missing suggestion list leaves the current suggestions on screen
        // unchanged.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }

        mSuggestionAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            // Suggestions without a key are dropped because chooseSuggestion uses the key as the
            // search keyword.
            if (info.key != null) {
                mSuggestionAdapter.add(info);
            }
        }
        mSuggestionAdapter.notifyDataSetChanged();
    }

    public final void hideSoftKeyboard() {
        // Skips hiding when nothing has focus, since the window token comes from the focused view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns a new list of the POIs that have a location, so later marker code can use
     * coordinates directly; null input gives an empty list.
     */
    private ArrayList<PoiInfo> filterUnavailablePoi(ArrayList<PoiInfo> info) {
        final ArrayList<PoiInfo> filtered = new ArrayList<>();
        if (info != null) {
            for (PoiInfo poi : info) {
                if (poi.location != null) {
                    filtered.add(poi);
                }
            }
        }
        return filtered;
    }
}
