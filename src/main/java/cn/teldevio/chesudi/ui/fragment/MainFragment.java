/*
 * Runs the home screen: an ad banner, a city picker, a hint bar with the count of nearby cars,
 * four rental scene entries, a status tile for the jisu rental request, and a first-run guide
 * overlay. onCreateView injects the views, loads ads and registers for location callbacks;
 * onResume refreshes ads, the menu badge and the jisu status, and registers for push messages.
 * Location results are compared with the city selected in LBSManager, which may prompt a switch at
 * most once per 24 hours, and then setHintView decides whether to fetch the nearby car count.
 * While a jisu request is in progress, a 5-second CountDownTimer keeps re-fetching its status
 * until onPause cancels it. The shared state is LBSManager's selected city and location flag, the
 * JisuZucheStatus singleton and mAdList.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.activity.home.Cling;
import cn.teldevio.chesudi.adapter.XuanZeCityAdapter;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.adbanner.AdBannerView;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.Ad;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheScene;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CarsInMapAroundActivity;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.SceneZucheActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.user.RegisterStep1Activity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Receives location results from ClientApp and push messages from DataCenter; both feed back into
 * the hint bar, the menu badge and the city selection below.
 */
public class MainFragment extends ParentFragment implements ClientApp.LocationSucceedcallBack, DataCenter.JGPushMessage {

    /**
     * Request code for the ad web view; onActivityResult reloads the ads when this code comes
     * back.
     */
    public static final int REQUEST_CODE_WEB_VIEW = 301;
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, the minimum gap between two city-switch
     * prompts, measured against the "LastPrompt" preference.
     */
    private static final long PROMOT_INTERVAL = 24 * 60 * 60 * 1000;//提示用户时间间隔
    /**
     * In seconds; the timer below runs for 5 × 1000 = 5000 ms and ticks every 1000 ms.
     */
    private static final int JISU_REFRESH_TIMER = 5;

    /**
     * The grid, the popup, its root view and the adapter are created together on the first
     * showPopupWindow call and reused until showCitysList sets popupWindow back to null.
     */
    private GridView mCityGridView;
    private PopupWindow popupWindow;
    private View view;
    private XuanZeCityAdapter cityAdapter;

    @ViewInject(R.id.fragment_main_chengshi_text)
    public TextView mSelectedCityTextView;

    @ViewInject(R.id.fragment_main_chengshi_layout)
    private LinearLayout layout_chengshi;

    @ViewInject(R.id.fragment_main_hint_layout)
    private LinearLayout mHintLayout;

    @ViewInject(R.id.fragment_main_hint)
    private TextView mHintTextView;
    @ViewInject(R.id.fragment_main_adbannerview)
    private AdBannerView mAdBannerView;

    /**
     * Set to null by getAdList while a load is in flight, so banner clicks are ignored until the
     * response arrives; after that it holds the parsed ads or a single Ad.EMPTY placeholder.
     */
    private List<Ad> mAdList = null;

    @ViewInject(R.id.fragment_main_jisu_zuche_icon)
    private ImageView mJisuZucheIcon;

    @ViewInject(R.id.fragment_main_jisu_zuche_status)
    private TextView mJisuZucheStatus;

    @ViewInject(R.id.fragment_main_jisu_zuche_msg)
    private TextView mJisuZucheMsg;

    /**
     * 点击了极速租车的按钮？
     */
    private boolean mClickedJisuButton = false;

    /**
     * 右上角的菜单图标
     */
    @ViewInject(R.id.fragment_main_icon_menu)
    private ImageView mMenuImageView;


    // ----------------------
    // 极速租车页面的倒计时部分
    // ---------------------|
    CountDownTimer mJisuStatusTimer = new CountDownTimer(JISU_REFRESH_TIMER * 1000, 1000) {

        // The ticks are unused; only onFinish matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Silent refresh with no loading dialog and no error toast. Its response handler
            // restarts this timer while the request is still in progress, which forms the polling
            // loop.
            getJisuStatusFromHttp(false);
        }

    };


    /**
     * Inflates and injects the layout, prepares the banner, subscribes to location results, starts
     * the first ad load, shows the selected city and decides whether the first-run guide overlay
     * is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "home_home_visit");

        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied against the container.
        View root = inflater.inflate(R.layout.fragment_main, null);
        // Must run before initAdBannerView and the setText calls below, because they use the
        // injected fields.
        ViewUtils.inject(this, root);
        // The banner starts with an empty list so it has content before getAdList's response
        // arrives.
        initAdBannerView();
        ((ClientApp) getActivity().getApplication()).addLocationCallBack(this);

        // ---------------
        getAdList();
        // ---------------

        mSelectedCityTextView.setText(LBSManager.getSelectedCity()
                .getCityName());

        // If LBSManager already marks the location as inside the selected city, this also starts
        // the nearby car count request.
        setHintView();

        //-----------------新手指导
        if (isAdded()) {
            // The guide flag lives in the "guard_step" preferences under the key "1.5.1" and
            // defaults to false, so the guide shows until something stores true there.
            boolean b = getActivity().getSharedPreferences("guard_step", Context.MODE_PRIVATE)
                    .getBoolean("1.5.1", false);

            // While the guide shows, the sliding menu's touch mode is set to none so swipes cannot
            // open the menu under the overlay.
            if (!b) {
                //显示新手指导
                SlidingMenu smenu = ((MainActivity) getActivity()).getSlidingMenu();
                // 禁止滑动
                smenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

                // The overlay gets the content root and the menu before it is made visible and
                // initialised.
                Cling cling = (Cling) root.findViewById(R.id.cling_pp);
                cling.setContentView(root);
                cling.setMenu(smenu);
                cling.setVisibility(View.VISIBLE);
                cling.init();
            } else {
                // Guide already seen: the overlay still receives the root but is hidden.
                Cling c = (Cling) root.findViewById(R.id.cling_pp);
                c.setContentView(root);
                c.setVisibility(View.GONE);
            }
        }

        return root;
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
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
     * Cancelling here stops the 5-second status polling while the screen is not in front; onResume
     * starts a fresh fetch.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 取消自动去获得极速状态的定时刷新
        mJisuStatusTimer.cancel();
    }


    /**
     * Each resume re-fetches the ads, the menu badge state and the jisu status, and registers the
     * push listener that onDestroy removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // ─── 刷新广告视图 ────────────────────
        getAdList();
        // Silent request that only changes the menu icon's badge.
        getUserStatus();

        // 初始状态的时候，立马去获得一下极速租车的信息
        getJisuStatusFromHttp(true);

        // -------------------------------
        // 注册极光的推送监听
        // -------------------------------
        DataCenter.getInstance(getActivity()).registerJGPushNotice(this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Removes the push listener registered in onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DataCenter.getInstance(getActivity()).unregisterJGPushNotice(this);
    }

    /**
     * Clicks map the banner position into mAdList. Only ads whose href passes Utils.isValidUrl
     * open a web view, and it is started for a result so the ads reload on return.
     */
    private void initAdBannerView() {
        mAdBannerView.setAdList(new ArrayList<Ad>());
        mAdBannerView.setOnAdItemClickListener(new AdBannerView.OnAdItemClickListener() {
            @Override
            public void onAdItemClick(int position) {
                // mAdList is null while getAdList is waiting for its response.
                if (mAdList == null) {
                    return;
                }
                Ad ad = mAdList.get(position);
                if (Utils.isValidUrl(ad.getHrefUrl())) {
                    // start a web view activity
                    Intent intent = new Intent(getActivity(), WebViewAcitivity.class);
                    intent.putExtra("url", ad.getHrefUrl());
                    intent.putExtra("title", ad.getTitle());
                    startActivityForResult(intent, REQUEST_CODE_WEB_VIEW);
                }
            }
        });
        ((MainActivity) getActivity()).getSlidingMenu().addIgnoredView(mAdBannerView);
    }

    /**
     * setSceneView reads getView(), which is only available after onCreateView has returned, so it
     * runs here instead of in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSceneView();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 启动 WebViewActivity 后回来刷新数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the web view's request code is handled here; every other code goes to the
        // superclass.
        if (requestCode == REQUEST_CODE_WEB_VIEW) {
            // 刷新广告视图
            getAdList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Posts with the session token and no parameters. On a true "status", the menu icon turns red
     * when the renter or owner part has any notices or orders; on a false status or a failure the
     * icon is left as it was.
     */
    private void getUserStatus() {
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=user/getUserStatus");
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setErrorToastEnable(false);
        callBack.setLoadingDialogVisiable(false);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    User userInfo = res.getRFEntityObj("result", "userInfo", new User());
                    boolean b = false;
                    if (userInfo != null) {
                        if (userInfo.getRenter() != null) {
                            // Example: noticeNo 0 plus orderNo 2 gives 2 > 0, so the red icon is
                            // used.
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
                    // Either role having a positive sum is enough for the red icon.
                    if (b) {
                        mMenuImageView.setImageResource(R.drawable.caidan_bg_selector_red);
                    } else {
                        mMenuImageView.setImageResource(R.drawable.caidan_bg_selector);
                    }
                }
            }

            @Override
            public void onRequestFailure() {
            }
        });
        manager.post(map, callBack, SessionManager.getInstance().getToken());
    }


    @OnClick(R.id.buttom_dituzhaoche_main)
    private void ditu(View v) {
        Intent mapIntent = new Intent(getActivity(), CarsInMapAroundActivity.class);
        startActivity(mapIntent);
    }

    /**
     * The flag is set before the fetch so the response handler navigates onward instead of only
     * refreshing the tile and the timer.
     */
    @OnClick(R.id.fragment_main_jisu_zuche)
    private void jisuZuche(View v) {
        mClickedJisuButton = true;
        getJisuStatusFromHttp(true);
    }


    /**
     * 加盟车主按钮
     *
     * @param v
     */
    @OnClick(R.id.fragment_main_tag_jiameng)
    private void jiameng(View v) {

        // Logged-out users go to registration with the type "main"; logged-in users go straight to
        // adding a car.
        if (!SessionManager.getInstance().isLogin()) {
            Intent registerIntent = new Intent(getActivity(), RegisterStep1Activity.class);
            registerIntent.putExtra("type", "main");
            startActivity(registerIntent);
            return;
        }

        Intent intentJiameng = new Intent(getActivity(), CarAddActivity.class);
        startActivity(intentJiameng);

    }

    @OnClick(R.id.fragment_main_chengshi_layout)
    private void chengshi(View v) {
        showCitysList();
    }

    @OnClick(R.id.fragment_main_icon_menu)
    private void showMenu(View v) {
        ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Home_menu");
        ((MainActivity) getActivity()).showLeftMenu();
    }

    @OnClick(R.id.fragment_main_tag_shaixuan)
    private void shaixuan(View v) {
        Intent intentShaixuan = new Intent(getActivity(), ShaixuanActivity.class);
        // The filter screen receives the scene id 100 in the "SCENEID" extra.
        intentShaixuan.putExtra("SCENEID", 100);
        startActivity(intentShaixuan);
    }

    /**
     * The scene values 1 to 4 in these four handlers match the indices setSceneView uses for the
     * names, descriptions and icons.
     */
    @OnClick(R.id.fragment_main_scene_1)
    private void shouzuLingyuan(View v) {
        Intent intent = new Intent(getActivity(), SceneZucheActivity.class);
        intent.putExtra("scene", 1);
        startActivity(intent);
    }

    @OnClick(R.id.fragment_main_scene_2)
    private void tejiaYouxuan(View v) {
        Intent intent = new Intent(getActivity(), SceneZucheActivity.class);
        intent.putExtra("scene", 2);
        startActivity(intent);
    }

    @OnClick(R.id.fragment_main_scene_3)
    private void shangwuJiedai(View v) {
        Intent intent = new Intent(getActivity(), SceneZucheActivity.class);
        intent.putExtra("scene", 3);
        startActivity(intent);
    }

    @OnClick(R.id.fragment_main_scene_4)
    private void lvxingYueye(View v) {
        Intent intent = new Intent(getActivity(), SceneZucheActivity.class);
        intent.putExtra("scene", 4);
        startActivity(intent);
    }


    /**
     * 弹出城市选择窗口
     */
    private void showPopupWindow(View parent) {
        // The popup and its adapter are built only once per popup instance, and the adapter gets
        // the city list as it is at that moment.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // 引入窗口布局
            view = inflater.inflate(R.layout.xuanze_chengshi_dialog, null);
            mCityGridView = (GridView) view.findViewById(R.id.gv_chengshi);
            cityAdapter = new XuanZeCityAdapter(getActivity());
            cityAdapter.setCitys(LBSManager.getCityList());
            mCityGridView.setAdapter(cityAdapter);
            // 新建弹出窗口口
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 设置弹出窗口的焦点
        popupWindow.setFocusable(true);
        // 设置为可以点击除了pop之外的
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops down below the city selector layout it is anchored to.
        popupWindow.showAsDropDown(parent);

        // The listener is set again on every show. The position indexes LBSManager.getCityList()
        // at click time, so that list must keep the same order as the one given to the adapter.
        mCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                    long id) {
                // Picking a city updates the selection and the label, reloads the ads for the new
                // cityId and recomputes the hint bar.
                Citys cityObject = LBSManager.getCityList().get(position);
                LBSManager.setSelectedCity(cityObject);
                mSelectedCityTextView.setText(cityObject.getCityName());
                getAdList();
                setHintView();

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }


    /**
     * Clears mAdList and posts type 2, plus the selected city's cityId when one is set, without a
     * session token. Success, parse failure and request failure all end in setAdBannerView.
     */
    public void getAdList() {

        mAdList = null;

        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(ClientApp.sContext,
                "https://api.carshare.example/index.php?r=ad/getAdList");
        callBack.setErrorToastEnable(false);
        callBack.setLoadingDialogVisiable(false);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", 2);

        if (LBSManager.getSelectedCity() != null) {
            map.put("cityId", LBSManager.getSelectedCity().getCityID());
        }

        callBack.setLoadingDialogEnable(false);

        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // 广告图片
                if (res.getBoolean("status")) {
                    // 解析广告图片
                    final Type LIST_TYPE = new TypeToken<List<Ad>>() {
                    }.getType();

                    try {
                        // The ads are read from result.list as a JSON string and converted by Gson
                        // into a List<Ad>.
                        String jsonList = res.getJsonData().getJSONObject("result").getString("list");

                        List<Ad> list = new Gson().fromJson(jsonList, LIST_TYPE);
                        mAdList = list;

                        // An empty list gets the Ad.EMPTY placeholder so the banner still has one
                        // item to show.
                        if (Utils.isNonEmptyList(list)) {
                            LogUtils.d("获得广告数量为：" + list.size());
                        } else {
                            LogUtils.d("获得广告数量为0");
                            mAdList.add(Ad.EMPTY);
                        }

                        setAdBannerView();

                    } catch (JSONException e) {
                        // 即使从服务器上获得的数据有问题，也要显示空的广告banner
                        setAdBannerView();
                    }

                }
            }

            // mAdList is still null at this point, so setAdBannerView falls back to the
            // placeholder.
            @Override
            public void onRequestFailure() {
                // 即使从服务器上获得的数据有问题，也要显示空的广告banner
                setAdBannerView();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack);

    }

    /**
     * Both branches leave the banner visible. A null or empty mAdList is replaced with a new list
     * holding only Ad.EMPTY, so a click at position 0 finds an item.
     */
    private void setAdBannerView() {
        if (Utils.isEmptyList(mAdList)) {
            // 初始化为空的广告
            mAdList = new ArrayList<Ad>();
            mAdList.add(Ad.EMPTY);
            mAdBannerView.setAdList(mAdList);
            mAdBannerView.setVisibility(View.VISIBLE);
        } else {
            mAdBannerView.setAdList(mAdList);
            mAdBannerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示城市列表
     */
    private void showCitysList() {
        // Acts as a toggle. Closing also discards the popup, so the next open builds a new adapter
        // with the current city list.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            showPopupWindow(layout_chengshi);
            ((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),
                    "Home_cityselect");
        }
    }

    /**
     * The two-argument location callback is ignored; only the variant that carries a city name
     * acts.
     */
    @Override
    public void locationSucceed(double x, double y) {

    }

    @Override
    public void locationSucceed(double x, double y, String city) {
        // A blank city shows a long toast and changes no state.
        if (Utils.isBlankString(city)) {
            Toast.makeText(getActivity(), "gps地址解析，无法获得城市", Toast.LENGTH_LONG).show();
        } else {
            String c = city;

            // Cuts the name at the first city-suffix character. Example: "AB市" and "AB市X" both
            // become "AB". The result is stored as the current city name before it is matched.
            if (c.indexOf("市") != -1) {
                c = c.substring(0, c.indexOf("市"));
            }

            SessionManager.getInstance().setCurrCityName(c);
            handleLocationWithCity(c, x, y);

        }
    }

    /**
     * 在有了城市之后
     *
     * @param locationCity
     * @param x
     * @param y
     */
    private void handleLocationWithCity(String locationCity, final double x,
                                        final double y) {

        // Located city equals the selected one: set the in-city flag, refresh the hint, and store
        // x as latitude and y as longitude. The string round trip returns the same double values.
        if (locationCity.equals(LBSManager.getSelectedCity().getCityName())) {
            LBSManager.setLocationInSelectedCity(true);

            setHintView();

            SessionManager.getInstance().setLatitude(
                    Double.parseDouble(new StringBuilder(String.valueOf(x)).toString()));
            SessionManager.getInstance().setLongitude(
                    Double.parseDouble(new StringBuilder(String.valueOf(y)).toString()));
            return;
        }
        // Otherwise the located city is looked up in the operating city list.
        boolean inYunyinCity = false;

        final List<Citys> cityList = LBSManager.getCityList();

        // 检查作为GPS定位的地址是不是这里已经开通的城市
        final SharedPreferences prefs = ClientApp.sContext.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);

        // Only the first city whose name matches is handled, because of the break after its
        // dialog.
        for (int i = 0; i < cityList.size(); i++) {
            final Citys cityObject1 = cityList.get(i);

            if (locationCity.equals(cityObject1.getCityName())) {
                inYunyinCity = true;

                // 今天是不是已经提示了？
                long current = System.currentTimeMillis();
                long lastPrompt = prefs.getLong("LastPrompt", 0);

                // Example: a prompt 10 hours ago gives 36,000,000 < 86,400,000, so the method
                // returns here and skips both the flag update and setHintView below.
                if (current - lastPrompt < PROMOT_INTERVAL) {
                    return;
                }

                // The timestamp is committed before the dialog shows, so a prompt counts even if
                // it is declined.
                prefs.edit().putLong("LastPrompt", current).commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("您的定位城市为：" + locationCity + "，是否切换？");

                // 不切换
                builder.setNegativeButton("不切换",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Declining only clears the in-city flag; the hint bar is
                                // refreshed only when the next setHintView call runs.
                                LBSManager.setLocationInSelectedCity(false);
                            }
                        });

                // 切换
                builder.setPositiveButton("切换",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Switching updates the selection, label, location flag, ads and
                                // hint bar.
                                LBSManager.setSelectedCity(cityObject1);
                                // The captured cityObject1 is the matched operating city, not the
                                // city that was selected before.
                                mSelectedCityTextView.setText(cityObject1.getCityName());
                                LBSManager.setLocationInSelectedCity(true);

                                getAdList();
                                setHintView();
                            }
                        });

                builder.create().show();

                // A match leaves inYunyinCity true, so the in-city flag keeps its previous value
                // until one of the dialog buttons sets it.
                break;

            }
        }

        // The located city is not an operating city, so the flag is cleared and the hint bar is
        // hidden below.
        if (inYunyinCity == false) {
            LBSManager.setLocationInSelectedCity(false);
        }

        setHintView();

    }

    /**
     * 处理一些极光推送的消息
     */
    @Override
    public void handlerJGPushMessage(int type, Object data) {
        // Only message type 1 is handled, and it refreshes the menu badge; all other types are
        // ignored.
        if (type == 1) {
            getUserStatus();
        }
    }

    /**
     * showLoadig controls both the loading dialog and the error toast. It is true for resume and
     * button clicks and false for timer refreshes.
     */
    private void getJisuStatusFromHttp(boolean showLoadig) {

        LogUtils.v("刷新极速租车的状态");

        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=notice/hasteRentalStatus");
        callBack.setErrorToastEnable(false);
        callBack.setLoadingDialogVisiable(false);

        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(showLoadig);

        // This overrides the setErrorToastEnable(false) call above, so the toast follows
        // showLoadig.
        callBack.setErrorToastEnable(showLoadig);

        callBack.setOnRFRequestListener(new RFRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                // A true "status" stores noticeNum, noticeSendNum and toTime, and marks the
                // request in progress unless toTime is negative. Example: toTime -1 leaves it not
                // in progress. A false status resets the singleton.
                if (res.getBoolean("status")) {
                    int noticeNum = res.getInt("result", "noticeNum");
                    int noticeSendNum = res.getInt("result", "noticeSendNum");
                    int toTime = res.getInt("result", "toTime");

                    JisuZucheStatus.getInstance().setStatusNumber(noticeNum,
                            noticeSendNum, toTime);
                    JisuZucheStatus.getInstance().setJisuZhong(true);

                    if (toTime < 0) { // 超时
                        JisuZucheStatus.getInstance().setJisuZhong(false);
                    }

                } else {
                    JisuZucheStatus.getInstance().reset();
                }

                // The tile is redrawn from the singleton before any navigation or timer decision.
                setJisuZucheViews();

                // A user click navigates once and clears the flag without starting the timer.
                // Otherwise an in-progress request restarts the timer, and the cancel call first
                // ensures only one countdown runs.
                if (mClickedJisuButton) {
                    mClickedJisuButton = false;
                    goJisuZucheNext();
                } else {
                    if (JisuZucheStatus.getInstance().jisuZucheZhong) {
                        // 开始启动定时器
                        mJisuStatusTimer.cancel();
                        mJisuStatusTimer.start();
                    }
                }

            }

            @Override
            public void onRequestFailure() {
                // On failure the click intent is dropped and the timer is started whether or not a
                // request is in progress, so another silent fetch follows 5 seconds later.
                mClickedJisuButton = false;
                mJisuStatusTimer.start();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    /**
     * 去设置极速页面的视图
     */
    private void setJisuZucheViews() {
        // In progress: show the number of owners who have accepted, or a waiting message when
        // there are none. Otherwise show the idle title and message. The icon is switched to match
        // either way.
        if (JisuZucheStatus.getInstance().jisuZucheZhong) {
            mJisuZucheStatus.setText("正在租车");
            // 有车主接了吧
            int count = JisuZucheStatus.getInstance().noticeNum;
            if (count > 0) {
                mJisuZucheMsg.setVisibility(View.VISIBLE);
                String msg = "已有 " + count + " 位车主接单";
                SpannableString ss = new SpannableString(msg);
                int RED = Color.parseColor("#ffff5000");
                // The prefix text holds no digits, so the first match of the number string is the
                // count itself. Example: count 12 gives end = start + 2, and both digits get the
                // color and the 20 dip size.
                int start = msg.indexOf("" + count);
                int end = start + ("" + count).length();
                ss.setSpan(new ForegroundColorSpan(RED), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mJisuZucheMsg.setText(ss);
            } else {
                mJisuZucheMsg.setVisibility(View.VISIBLE);
                mJisuZucheMsg.setText("正在等待车主答复");
            }
            setJisuZucheIcon(true);

        } else {
            mJisuZucheStatus.setText("极速租车");
            mJisuZucheMsg.setVisibility(View.VISIBLE);
            mJisuZucheMsg.setText("分分钟租到车");
            // 还要改变一下图标
            setJisuZucheIcon(false);
        }
    }

    /**
     * The bottom margin is 23 in both states; the right margin is 30 while in progress and 7 when
     * idle, both converted by Utils.getPx. setLayoutParams is needed so the changed margins take
     * effect.
     */
    private void setJisuZucheIcon(boolean jisuZuchezhong) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mJisuZucheIcon
                .getLayoutParams();

        if (jisuZuchezhong) {
            // 如果是极速租车中的状态
            mJisuZucheIcon.setImageResource(R.drawable.main_jisuzuche_zhong);
            params.bottomMargin = Utils.getPx(23);
            params.rightMargin = Utils.getPx(30);

        } else {
            // 如果是图标
            params.bottomMargin = Utils.getPx(23);
            params.rightMargin = Utils.getPx(7);
            mJisuZucheIcon.setImageResource(R.drawable.main_jisuzuche);
        }
        mJisuZucheIcon.setLayoutParams(params);
    }


    /**
     * An in-progress request is handed to JisuZucheStatus.jumpInZuchezhong; otherwise the jisu
     * filter screen opens.
     */
    private void goJisuZucheNext() {

        if (JisuZucheStatus.getInstance().jisuZucheZhong) {
            JisuZucheStatus.getInstance().jumpInZuchezhong(getActivity());
        } else {
            // 还没进行极速租车
            Intent intent = new Intent(getActivity(), JisuShaixuanActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 在有城市的情况下刷新一下车辆信息
     */
    private void setHintView() {
        // The hint bar shows, and the nearby car count is requested, only when LBSManager marks
        // the location as inside the selected city; otherwise the bar is hidden and no request is
        // made.
        LogUtils.v("设置提示栏的时候，城市的状态是：" + LBSManager.getDebugString());
        if (LBSManager.isLocationInSelectedCity()) {
            mHintLayout.setVisibility(View.VISIBLE);
            getCarsAround();
        } else {
            mHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the selected cityId, the current lat/lng from LBSManager and a distance of "5", with
     * the session token.
     */
    private void getCarsAround() {

        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cityId", LBSManager.getSelectedCity().getCityID());
        map.put("lat", LBSManager.getMyLocation().getLat());
        map.put("lng", LBSManager.getMyLocation().getLng());
        map.put("distance", "5");

        RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
                "https://api.carshare.example/index.php?r=car/nearbyCarNum");
        callBack.setErrorToastEnable(false);
        callBack.setLoadingDialogVisiable(false);

        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                // On success the count is shown as plain text in the hint.
                if (res.getBoolean("status")) {
                    int count = res.getInt("result", "num");
                    mHintTextView.setText(count + "");
                } else {
                    UHelper.showToast(getActivity(), res.getString("result", "msg"));
                    // A result code of 0 clears the stored user info and opens the login screen,
                    // after the server message has been shown as a toast.
                    int code = res.getInt("result", "code");
                    if (code == 0) {
                        ((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getActivity(), UILogin.class));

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

        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance()
                .getToken());

    }

    /**
     * 设置四个租车场景的名称、描述和图标
     */
    private void setSceneView() {

        // Fills the name, description and icon for scenes 1 to 4 in four identical blocks; the
        // icons load asynchronously through BitmapHelper from each scene's icon value.
        View root = getView();
        ZucheScene scene = ZucheSceneManager
                .getZucheScene(1);
        ((TextView) root.findViewById(R.id.fragment_main_scene_1_name))
                .setText(scene.getName());
        ((TextView) root.findViewById(R.id.fragment_main_scene_1_desc))
                .setText(scene.getDesc());

        ImageView icon = (ImageView) root
                .findViewById(R.id.fragment_main_scene_1_icon);
        BitmapHelper.getBaseBitmapUtils().display(icon, scene.getIcon());

        scene = ZucheSceneManager.getZucheScene(2);
        ((TextView) root.findViewById(R.id.fragment_main_scene_2_name))
                .setText(scene.getName());
        ((TextView) root.findViewById(R.id.fragment_main_scene_2_desc))
                .setText(scene.getDesc());

        icon = (ImageView) root.findViewById(R.id.fragment_main_scene_2_icon);
        BitmapHelper.getBaseBitmapUtils().display(icon, scene.getIcon());

        scene = ZucheSceneManager.getZucheScene(3);
        ((TextView) root.findViewById(R.id.fragment_main_scene_3_name))
                .setText(scene.getName());
        ((TextView) root.findViewById(R.id.fragment_main_scene_3_desc))
                .setText(scene.getDesc());

        icon = (ImageView) root.findViewById(R.id.fragment_main_scene_3_icon);
        BitmapHelper.getBaseBitmapUtils().display(icon, scene.getIcon());

        scene = ZucheSceneManager.getZucheScene(4);
        ((TextView) root.findViewById(R.id.fragment_main_scene_4_name))
                .setText(scene.getName());
        ((TextView) root.findViewById(R.id.fragment_main_scene_4_desc))
                .setText(scene.getDesc());

        icon = (ImageView) root.findViewById(R.id.fragment_main_scene_4_icon);
        BitmapHelper.getBaseBitmapUtils().display(icon, scene.getIcon());
    }

}
