/*
 * Hosts the home screen: a left sliding menu fragment sits behind a main content fragment, and the
 * activity also handles location. On creation it may check for updates, then copies the stored
 * coordinates and token from the application object into the session. It then builds the menu,
 * creates a reverse geocoder with itself as listener, starts location and loads the cached user.
 * Every location, whether a real fix or the fixed default, goes through onReceiveLocation into a
 * reverse geocode. The geocode callback refreshes LBSManager and saves the resolved latitude,
 * longitude and city back on the application.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.activity.home.LeftMenuFragment;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.fragment.MainFragment;
import cn.teldevio.chesudi.utils.UpdateApp;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主页面，首页其他界面以Fragment的方式嵌入到其中。
 */
public class MainActivity extends SlidingFragmentActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    /**
     * 百度反地址解析
     */
    GeoCoder mGeoCoder = null;

    /**
     * Created anew by each startLocation call and stays null until location is started, which is
     * why onPause and onDestroy check it before use.
     */
    public LocationClient mLocationClient = null;
    /**
     * Last location passed to onReceiveLocation, kept so the reverse geocode callback can pair the
     * resolved address with the coordinates that produced it.
     */
    private BDLocation mTempLocation;
    /**
     * Set from the "type" extra in onNewIntent; 10 closes the menu with animation, 11 closes it
     * without, and other values leave it as is.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.needToCheckUpdate()) {
            //检查更新
            UpdateApp updateApp = new UpdateApp();
            updateApp.bbgx(MainActivity.this, false);
        }
        //获取经纬度
        String latitude = ((ClientApp) getApplication()).getLatitude();
        String longitude = ((ClientApp) getApplication()).getLongitude();
        // Both strings must be non-empty before Double.valueOf parses them; a stored value that is
        // not a number would throw NumberFormatException here.
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            //设置到session中
            SessionManager.getInstance().setLatitude(Double.valueOf(latitude));
            SessionManager.getInstance().setLongitude(Double.valueOf(longitude));
        }
        //将获取的登录后的token也保存到session中
        SessionManager.getInstance().setToken(((ClientApp) getApplication()).getToKen());
        //设置侧滑菜单
        initSlidingMenu();
        //初始化反地址解析
        mGeoCoder = GeoCoder.newInstance();
        // The geocoder and its listener must be ready before locationInMainActivity runs, because
        // the default-location path calls onReceiveLocation synchronously and that method uses
        // mGeoCoder at once.
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        //开始定位
        locationInMainActivity();
        // Fills the session user that onResume checks before uploading the push registration ID;
        // onResume runs after onCreate, so the first resume already sees it.
        getUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared first, so the city list, scene list and location are refreshed only
        // once per return from the background, not on every start.
        if (ClientApp.wasInBackground) {
            ClientApp.wasInBackground = false;
            //获取城市列表
            LBSManager.getCityListFromHttp();
            //获取租车场景列表
            ZucheSceneManager.getZucheSceneListFromHttp();
            locationInMainActivity();
        }
    }

    private SlidingMenu sm;
    private MainFragment main_menu_fragment;
    private LeftMenuFragment left_menu_fragment;

    /**
     * Returns false for a null context or when there is no active network; otherwise returns
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sm != null) {
            // Read only once the sliding menu exists, since both branches act on sm.
            type = intent.getIntExtra("type", 0);
            if (type == 10) {
                sm.showContent();  // 关闭侧滑菜单
            } else if (type == 11) {
                sm.showContent(false);  // 不带动画地关闭侧滑菜单
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offline dialog appears on every resume while there is no network; its settings
        // button opens system settings and its cancel button only dismisses it.
        if (!isNetworkConnected(this)) {
            final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
            View view = LayoutInflater.from(this).inflate(R.layout.network_tishi_dialog, null);
            TextView tv_set = (TextView) view.findViewById(R.id.tv_set);
            tv_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }

        // Skipped while no user is in the session, so the push ID is only sent for a user loaded
        // by getUserInfo.
        if (SessionManager.getInstance().getUser() != null) {
            //获取个人信息成功后再进行上传，方便判断用户登录状态，发推送消息
            loadUpID2Client();
        }
    }

    /**
     * 上传极光推送注册ID到服务器
     */
    public void loadUpID2Client() {
        String id = JPushInterface.getRegistrationID(this);
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=user/clientInfo");
        RFRequestManager manager = new RFRequestManager();
        // No loading dialog is shown because this runs on every resume with a user; success only
        // logs the message and failure is ignored.
        callBack.setLoadingDialogEnable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestSuccess(RFResponse res) {
                LogUtils.i("极光推送 成功 ？--->>" + res.getString("result", "msg"));
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        LogUtils.i("极光推送 Id = " + id);
        map.put("registrationId", id);
        map.put("from", 2);
        // Posts the registration ID and a constant "from" of 2, converted by MapUtils.map2Map,
        // with the session token.
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭定位
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes cached files whose names contain "_cling.jpg" from the disk cache directory on a
        // separate thread, so file I/O does not run on the main thread during teardown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = SessionManager.getInstance().getDiskCachePath();
                File dir = new File(path);
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.contains("_cling.jpg");
                        }
                    });
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }).start();
        //销毁定位
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        // Unregistering is done apart from stopping, so a client already stopped in onPause still
        // drops this activity as its listener.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
    }

    /**
     * 初始化侧滑菜单
     */
    private void initSlidingMenu() {
        // 设置左边滑动菜单的视图界面
        setBehindContentView(R.layout.left_menu_fragment);
        // The fragment goes into the container inflated by setBehindContentView just above;
        // commitAllowingStateLoss lets the commit go through even if state was already saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        left_menu_fragment = new LeftMenuFragment();
        ft.replace(R.id.left_menu_fragment, left_menu_fragment);
        ft.commitAllowingStateLoss();
        // 设置其他属性...
        sm = getSlidingMenu();
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);  // 设置为全屏滑动
        sm.setMode(SlidingMenu.LEFT);
        // 设置中间界面的视图
        setContentView(R.layout.main_menu_fragment);
        main_menu_fragment = new MainFragment();
        // 给主界面的Fragment传参数
        Bundle bundle = new Bundle();
        main_menu_fragment.setArguments(bundle);
        // The main fragment receives an empty argument bundle.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_fragment, main_menu_fragment).commit();

        if (type == 1) {
            LogUtils.i("******************************\n");
        }

        // 菜单打开时的监听器
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // Each time the menu finishes opening, the left menu fragment rechecks the user
                // status, so login changes show without rebuilding it.
                left_menu_fragment.checkUserStatus();
            }
        });
        // 关闭侧滑菜单的监听器
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always
     * exceed the 2000 ms window.
     */
    private long fristTime = 0;

    /** 按两下返回按钮关闭程序 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the menu showing, back falls through to default handling. Otherwise a back press
        // outside the window shows a toast and records the time, and a second press inside it
        // resets the filters and finishes. Example: a press at 10000 shows the toast; a press at
        // 11500 gives 1500, not above 2000, so the activity finishes; a press at 13000 instead
        // gives 3000 and only shows the toast again.
        if (sm == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (sm.isMenuShowing()) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - fristTime > 2000) {
                        UHelper.showToast(this, R.string.press_back_again_finish);
                        fristTime = secondTime;
                        return true;
                    }
                    //清空之前选择的筛选条件
                    ZucheSceneManager.resetAllShaixuans();
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Opens the menu if it is closed and closes it if it is open.
     */
    public void showLeftMenu() {
        getSlidingMenu().toggle();
    }

    /**
     * true restores full-screen swiping over the content; false turns swiping over the content
     * off, so the menu can then only be opened through calls such as showLeftMenu.
     */
    public void changeTouchMode(boolean b) {
        if (b) {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * The default location is fed in at once, so the geocoding and LBSManager get a value before
     * the user answers. The negative button saves true and starts real location; the positive
     * button saves false and feeds the default again.
     */
    private void initBaiDuLocation() {
        setDefaultBDLocation();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.location_tip));
        builder.setNegativeButton(getString(R.string.tongyi), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ClientApp) getApplication()).saveYunXuDingWei(true);
                startLocation();
            }
        });
        builder.setPositiveButton(getString(R.string.butongyi), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ClientApp) getApplication()).saveYunXuDingWei(false);
                setDefaultBDLocation();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a BDLocation with fixed coordinates and sends it down the same onReceiveLocation path
     * as a real fix.
     */
    private void setDefaultBDLocation() {
        BDLocation bd = new BDLocation();
        bd.setLatitude(31.240888);
        bd.setLongitude(121.481575);
        onReceiveLocation(bd);
    }

    /** *************************************百度定位 */
    private void startLocation() {
        // Each call builds a new client, applies the options and registers this activity as
        // listener, and only then starts it.
        mLocationClient = new LocationClient(getApplicationContext());
        this.InitLocation();
        // 注册 LocationListener 监听器
        mLocationClient.registerLocationListener(this);
        if (null != mLocationClient) {
            mLocationClient.start();
        } else {
            Log.d("LocSDK4", "locClient is null or not started");
        }
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode, bd09ll coordinates and GPS on; these options are set before the
        // client is started.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setOpenGps(true);//打开GPS
        mLocationClient.setLocOption(option);
    }

    /**
     * *****************************************地址解析结果回调
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        String address = null;
        String city = null;
        // On a null result or an error, address and city stay null and LBSManager is still
        // refreshed with them; on success the first POI name, if any, replaces the formatted
        // address.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            address = result.getAddress();
            if (result.getAddressDetail() != null) {
                city = result.getAddressDetail().city;
            }
            List<PoiInfo> pois = result.getPoiList();
            if (Utils.isNonEmptyList(pois)) {
                address = pois.get(0).name;
            }
        }
        // After the refresh, the latitude, longitude and city now held by LBSManager are saved on
        // the application.
        LBSManager.refreshMyLocation(mTempLocation, address, city);
        ((ClientApp) getApplication()).saveLocation(LBSManager.getMyLocation().getLat(),
                LBSManager.getMyLocation().getLng(), LBSManager.getMyLocation().getCity());
    }

    // 显示云检索详情结果
    public void onGetDetailSearchResult(DetailSearchResult result, int error) {
        // A null result is ignored; otherwise a toast shows the POI title, or the status when
        // there is no POI info.
        if (result != null) {
            if (result.poiInfo != null) {
                Toast.makeText(getApplicationContext(), result.poiInfo.title, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "status:" + result.status, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Stored before the geocode request so onGetReverseGeoCodeResult can pass these
        // coordinates to LBSManager.
        mTempLocation = location;
        LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
        // 反Geo搜索
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    /**
     * 主页Activity中的百度定位
     */
    public void locationInMainActivity() {
        // When the application reports isLocation false, the dialog with a default location is
        // shown; otherwise real location starts straight away.
        if (!((ClientApp) getApplication()).isLocation()) {
            initBaiDuLocation();
        } else {
            startLocation();
        }
    }


    public void getUserInfo() {
        String res = ((ClientApp) getApplication()).getRes();
        // An empty cached response or the literal text "null" skips parsing. Otherwise
        // result.userInfo is read into a User, and on a JSON error the trace is printed and the
        // session user is left unchanged.
        if (!StringUtils.isEmpty(res) && !"null".equals(res)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(res);
                LogUtils.i(jsonObject.toString());
                User user = JSONUtils.getRFEntity(jsonObject, "result", "userInfo", new User());
                SessionManager.getInstance().setUser(user);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i(" res == null ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data intent goes to the application's address callback, whatever the
        // request or result code.
        if (data != null)
            ((ClientApp) getApplication()).addAddressCallBack(data);
    }

}
