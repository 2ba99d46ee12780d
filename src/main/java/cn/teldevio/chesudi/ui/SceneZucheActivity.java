/*
 * Shows the cars offered for one rental scene in a pull-up-to-load list, lets the user tick up to
 * 20 of them and posts them as one batch rent request. getNew rebuilds the list without a page
 * parameter whenever a filter or sort changes, and loadMore appends the next page using the same
 * parameters from buildMap. Both share tcars, index and mSelectedCount with the item click
 * handler. Three header views (ad banner, filter view, sort bar) sit above the cars, and a pinned
 * sort bar mirrors the third header once it scrolls away. Committing runs checkZukeLogin, then
 * checkZukeAuthStatus (directly or via onResume after login), then doCommit and tijiao_request.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.quickrent.CarSearchResultAdapter;
import cn.teldevio.chesudi.activity.quickrent.SortBarView;
import cn.teldevio.chesudi.activity.quickrent.SortPopupWindow;
import cn.teldevio.chesudi.activity.scenerent.ScenceZuCheSortPopupWindow;
import cn.teldevio.chesudi.customview.SimpleShaixuanView;
import cn.teldevio.chesudi.customview.adbanner.SimpleAdBannerView;
import cn.teldevio.chesudi.entity.Ad;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheScene;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 场景租车列表, 可批量选择车辆并提交邀约. */
public class SceneZucheActivity extends UIParent {

    /**
     * Item clicks only toggle a car when the position is above this value, and the sticky sort bar
     * appears once the first visible position reaches it.
     */
    private static final int THRESHOLD_MY_HEADER_COUNT = 3;

    /**
     * Used when checkZukeLogin opens the login page; onActivityResult does not handle it, because
     * the follow-up happens in onResume through mZucheBeforeLogin.
     */
    private static final int REQUEST_CODE_LOGIN = 901;
    /**
     * Used by goAd; the result falls through to the superclass in onActivityResult.
     */
    private static final int REQUEST_CODE_WEB_VIEW = 0xA;
    @ViewInject(R.id.activity_scene_zuche_listView)
    private PullToRefreshListView mListView;
    private ScenceZuCheSortPopupWindow mSortPopupWindow;

    @ViewInject(R.id.activity_scene_zuche_guide_layout)
    RelativeLayout mGuideView;

    @ViewInject(R.id.activity_scene_zuche_title)
    TextView mTitle;

    @ViewInject(R.id.activity_scene_zuche_commit)
    View mCommitLayout;
    @ViewInject(R.id.activity_scene_zuche_commit_selected_layout)
    View mCommitSelectedLayout;
    @ViewInject(R.id.activity_scene_zuche_commit_none_selected_layout)
    View mCommitNonSelectedLayout;
    @ViewInject(R.id.activity_scene_zuche_commit_selected_count)
    TextView mCommitSelectedCount;
    @ViewInject(R.id.activity_scene_zuche_empty)
    View mEmptyView;

    /**
     * Number of tcars entries with isSelect set, kept in step by the item click handler, capped at
     * 20, reset to 0 on each successful getNew and when setEmpty shows the empty view; drives
     * setCommitButton and doCommit's empty check.
     */
    private int mSelectedCount;

    /**
     * listview header ↓↓↓
     */
    SimpleAdBannerView mHeader1SimpleAdBannerView;
    SimpleShaixuanView mHeader2SimpleShaixuanView;
    /**
     * The in-list sort bar; the pinned bar gets the same choices in the popup listener, and
     * buildMap reads only the pinned bar, so both must stay in sync.
     */
    SortBarView mHeader3SortBarView;
    /**
     * sorts
     */
    private SortBarView mStickySortBarView;

    /**
     * Backing list shared with mAdapter; getNew replaces its contents, loadMore appends to it, and
     * each entry carries its own selection flag.
     */
    private ArrayList<TuiJianCars> tcars = new ArrayList<TuiJianCars>();
    private CarSearchResultAdapter mAdapter;

    /**
     * Page number sent by loadMore. getNew resets it to 0, loadMore raises it before each request
     * and lowers it on failure, so after one failed pull-up from 0 the next pull again sends page
     * 1.
     */
    private int index = 0;

    @OnClick(R.id.activity_back)
    private void back(View v) {
        finish();
    }

    @OnClick(R.id.activity_scene_zuche_guide_layout)
    private void clickGuide(View v) {
        mGuideView.setVisibility(View.GONE);
        // Stores the same "quick_rent"/"guard" flag that setCreatedViews reads, so the guide stays
        // hidden on later visits.
        getSharedPreferences("quick_rent", Context.MODE_PRIVATE)
                .edit().putBoolean("guard", true).commit();
    }

    @OnClick(R.id.activity_scene_zuche_ditu)
    private void ditu(View v) {
        Intent intent = new Intent(this, CarsInMapSceneActivity.class);
        intent.putExtra("SCENEID", mSceneId);
        startActivity(intent);
    }

    @OnClick(R.id.activity_scene_zuche_top)
    private void goTop(View v) {
        // Uses the same position as setEmpty when returning to the top.
        mListView.getRefreshableView().setSelection(1);
    }

    @OnClick(R.id.activity_scene_zuche_commit)
    private void commit(View v) {
        checkZukeLogin();
    }

    private int mSceneId;
    private boolean isRefresh = false;

    /**
     * Set when commit is tapped while logged out; onResume consumes it once so returning from a
     * successful login continues with the auth check without another tap.
     */
    private boolean mZucheBeforeLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ClientApp) getApplication()).EventTongJIActivity(this, "Car_searchlist");

        // Defaults to 100 when the intent has no "scene" extra; this id keys every
        // ZucheSceneManager lookup for title, banner, filters and request parameters.
        mSceneId = getIntent().getIntExtra("scene", 100);
        setContentView(R.layout.activity_scene_zuche);
        ViewUtils.inject(this);

        // Must follow inject because it uses injected views, and must precede getNew because
        // buildMap reads the pinned sort bar's items, which initSortBarView sets here.
        setCreatedViews();
        getNew(false);
    }

    /**
     * 由登录页返回本页面时, 若已登录则继续检查租客认证状态.
     * <p>
     * {@link #checkZukeLogin() .}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the login check so a later resume cannot trigger it again; if the user
        // came back without logging in, nothing happens until commit is tapped again.
        if (mZucheBeforeLogin) {
            mZucheBeforeLogin = false;

            if (SessionManager.getInstance().isLogin()) {
                checkZukeAuthStatus();
            }
        }
    }

    /**
     * 界面变量初始化.
     */
    private void setCreatedViews() {
        ZucheScene zs = ZucheSceneManager.getZucheScene(mSceneId);
        if (zs != null) {
            mTitle.setText(zs.getName());
        } else {
            mTitle.setText("未定义场景");
        }

        SharedPreferences p = getSharedPreferences("quick_rent", Context.MODE_PRIVATE);
        boolean b = p.getBoolean("guard", false);
        // The guide shows until clickGuide stores true; the else branch writes the same value
        // again.
        if (!b) {
            mGuideView.setVisibility(View.VISIBLE);
        } else {
            mGuideView.setVisibility(View.GONE);
            p.edit().putBoolean("guard", true).commit();
        }

        mAdapter = new CarSearchResultAdapter(this, 0, tcars);
        // Only pulling from the bottom is enabled, which triggers loadMore; onPullDownToRefresh
        // just restores this mode and loads nothing.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        addListViewHeader();
        // The pinned bar starts hidden but gets the same defaults as the header bar, so buildMap
        // has values before the user ever scrolls.
        mStickySortBarView = (SortBarView) findViewById(R.id.activity_scene_zuche_sticky_sortview);
        mStickySortBarView.setVisibility(View.GONE);
        initSortBarView(mStickySortBarView);

        mListView.getRefreshableView().setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lower positions are header views; getItem on the parent's adapter returns the
                // car at that list position.
                if (position > THRESHOLD_MY_HEADER_COUNT) {

                    TuiJianCars tj = (TuiJianCars) parent.getAdapter().getItem(position);

                    boolean b = tj.isSelect;
                    tj.isSelect = !b;
                    if (b) {
                        mSelectedCount--;
                    } else {
                        // At the limit, tapping an unselected car puts its flag back and shows a
                        // toast: with 20 selected, tapping a 21st leaves it unselected and the
                        // count at 20.
                        if (mSelectedCount == 20) {
                            tj.isSelect = b;
                            ViewUtil.showCustomToast(SceneZucheActivity.this, "一次最多可邀约20辆车");
                            return;
                        }
                        mSelectedCount++;
                    }
                    setCommitButton();
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // From this position the header sort bar has scrolled off, so the pinned bar is
                // shown and the popup is re-anchored to whichever bar is visible.
                if (firstVisibleItem >= THRESHOLD_MY_HEADER_COUNT) {
                    mStickySortBarView.setVisibility(View.VISIBLE);
                    if (mSortPopupWindow != null) {
                        mSortPopupWindow.setAnchor(mStickySortBarView);
                    }
                } else {
                    mStickySortBarView.setVisibility(View.GONE);
                    if (mSortPopupWindow != null) {
                        mSortPopupWindow.setAnchor(mHeader3SortBarView);
                    }
                }
            }
        });
        mStickySortBarView.setOnSortItemClickListner(mSortBarListener);
    }

    /**
     * Shared by both sort bars. Column 1 feeds changeSpeedType and column 2 feeds sort in
     * buildMap. The popup is built once with the first tap's type and bar, and later taps reuse it
     * with fresh listeners and setSortType.
     */
    private SortBarView.OnSortItemClickListner mSortBarListener = new SortBarView.OnSortItemClickListner() {
        @Override
        public void onSortItemClick(final int which, final SortBarView sortBarView) {
            int popwindowType = which == 1 ? 1 : 2;
            if (mSortPopupWindow == null) {
                mSortPopupWindow = new ScenceZuCheSortPopupWindow(SceneZucheActivity.this, popwindowType, sortBarView);
            }
            mSortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortBarView.hideLineAll();
                    sortBarView.arrowDownAll();
                }
            });
            mSortPopupWindow.setListener(new SortPopupWindow.OnPopItemClickListener() {
                @Override
                public void onItemClick(int type, SortPopupWindow.SortItem object) {

                    // Writing the choice to both bars keeps them matching; getNew then reloads
                    // from page zero with the new value.
                    mHeader3SortBarView.setParentText(object, which);
                    mStickySortBarView.setParentText(object, which);

                    getNew(false);
                }
            });
            mSortPopupWindow.setSortType(popwindowType, ZucheSceneManager.isXinchunXinche(mSceneId) ? false : true);

            // toggle either opens or closes the popup; the arrow and underline are set only when
            // it ends up showing, and the dismiss listener resets them on close.
            mSortPopupWindow.toggle();
            if (mSortPopupWindow.isShowing()) {
                sortBarView.arrowUp(which);
                sortBarView.showLine(which);
            }
        }
    };

    /**
     * The order of addHeaderView fixes the header positions that THRESHOLD_MY_HEADER_COUNT and the
     * scroll listener depend on.
     */
    private void addListViewHeader() {
        mHeader1SimpleAdBannerView = new SimpleAdBannerView(this);
        ZucheScene zs = ZucheSceneManager.getZucheScene(mSceneId);
        if (zs != null) {
            mHeader1SimpleAdBannerView.setAd(zs.getAd(), mSceneId);
        }

        mHeader1SimpleAdBannerView.setOnSimpleAdItemClickListener(new SimpleAdBannerView.OnSimpleAdItemClickListener() {
            @Override
            public void onAdItemClick(Ad ad) {
                goAd(ad);
            }
        });
        mListView.getRefreshableView().addHeaderView(mHeader1SimpleAdBannerView);

        mHeader2SimpleShaixuanView = new SimpleShaixuanView(this);
        mHeader2SimpleShaixuanView.setSceneId(mSceneId);
        mHeader2SimpleShaixuanView
                .setOnSimpleShaixuanChangedListener(new SimpleShaixuanView.OnSimpleShaixuanChangedListener() {
                    @Override
                    public void onSimpleShaixuanChanged() {
                        // Any filter change reloads the list from page zero.
                        getNew(false);
                    }
                });
        mListView.getRefreshableView().addHeaderView(mHeader2SimpleShaixuanView);

        mHeader3SortBarView = new SortBarView(this);
        initSortBarView(mHeader3SortBarView);
        mHeader3SortBarView.setOnSortItemClickListner(mSortBarListener);
        mListView.getRefreshableView().addHeaderView(mHeader3SortBarView);
    }

    private void initSortBarView(SortBarView v) {
        // Column 1 defaults to id -2, which buildMap omits from the request, so no transmission
        // filter is sent; column 2 defaults to sort id 4.
        v.setParentText(new SortPopupWindow.SortItem(-2, "不限", true), 1);
        v.setParentText(new SortPopupWindow.SortItem(4, "默认排序", true), 2);
    }

    protected void setCommitButton() {
        // Gray with the hint layout when nothing is selected, otherwise blue with the selected
        // count shown.
        if (mSelectedCount == 0) {
            mCommitLayout.setBackgroundColor(getResources().getColor(R.color.gray));
            mCommitSelectedLayout.setVisibility(View.GONE);
            mCommitNonSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            mCommitLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
            mCommitSelectedLayout.setVisibility(View.VISIBLE);
            mCommitSelectedCount.setText("" + mSelectedCount);
            mCommitNonSelectedLayout.setVisibility(View.GONE);
        }
    }

    private void goAd(Ad ad) {
        // Ads without a non-blank link are ignored.
        if (null != ad && Utils.isNonBlankString(ad.getHrefUrl())) {
            Intent i = new Intent(this, WebViewAcitivity.class);
            i.putExtra("url", ad.getHrefUrl());
            i.putExtra("title", ad.getTitle());
            startActivityForResult(i, REQUEST_CODE_WEB_VIEW);
        }
    }

    /**
     * Common search parameters for getNew and loadMore; loadMore adds "page" afterwards.
     */
    private HashMap<String, Object> buildMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sceneId", mSceneId);
        Shaixuan shaixuan = ZucheSceneManager.getShaixuan(mSceneId);
        map.put("cityId", shaixuan.cityId);
        map.put("lat", shaixuan.lat);
        map.put("lng", shaixuan.lng);
            /* , 取车时间, */
        map.put("startTime", new StringBuilder(String.valueOf(shaixuan.getQucheShijian())).append(":00").toString());
        map.put("endTime", new StringBuilder(String.valueOf(shaixuan.getHuancheShijian())).append(":00").toString());
        // The pickup coordinates sent are the same search position as lat and lng.
        map.put("getCarLat", shaixuan.lat);
        map.put("getCarLng", shaixuan.lng);
                        /* # 排序条件, */
                /* , 变速箱类型筛选 */
        int speedType = mStickySortBarView.getSortItem(1).id;
        // Negative ids, such as the default -2, leave changeSpeedType out of the request.
        if (speedType >= 0) {
            map.put("changeSpeedType", speedType);
        }
        map.put("sort", mStickySortBarView.getSortItem(2).id);
        return map;
    }

    /**
     * 适用于sort, 筛选, 和加载首页
     *
     * @param setDefaultSelected 是否默认选中前10辆车
     */
    private void getNew(final boolean setDefaultSelected) {
        // Reset so the next loadMore asks for page 1.
        index = 0;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = buildMap();

        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/sceneCarList");
        if (!isRefresh) {
            callBack.setLoadingDialogEnable(true);
            isRefresh = true;
        } else {
            callBack.setLoadingDialogEnable(true);
        }
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onRequestSuccess(RFResponse res) {
                // Ends any pull state before the result is applied.
                mListView.onRefreshComplete();
                if (res.getBoolean("status")) {
                    ArrayList<TuiJianCars> list = (ArrayList<TuiJianCars>) res.getList("result", "list",
                            new TuiJianCars());
                    // A null list clears rows and shows the empty view. Otherwise setEmpty(false)
                    // runs first, and with false it always hides the empty view, whatever the
                    // adapter holds.
                    if (list == null) {
                        tcars.clear();
                        mAdapter.notifyDataSetChanged();
                        setEmpty(true);
                    } else {
                        setEmpty(false);
                        tcars.clear();
                        tcars.addAll(list);

                        // Without more pages, pulling up is disabled until a later response
                        // re-enables it.
                        if (!res.getBoolean("result", "hasMore")) {
                            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                        // New rows drop old selections. With setDefaultSelected the first ten are
                        // preselected: 7 cars give 7 selected, 15 give 10. Every call shown passes
                        // false.
                        mSelectedCount = 0;
                        if (setDefaultSelected) {
                            for (int i = 0; i < tcars.size() && i < 10; i++) {
                                mSelectedCount++;
                                tcars.get(i).isSelect = true;
                            }
                        }
                        setCommitButton();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    // A result code of 0 clears the stored user and opens the login page after the
                    // message toast.
                    if (res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                // On failure the empty view appears only if the adapter is empty; the pull state
                // is not completed here.
                setEmpty(true);
            }
        });

        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    public void loadMore() {
        index++;
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = buildMap();

        // Uses the application context and no loading dialog, so only the list's pull footer
        // indicates loading.
        RFRequestCallBack callBack = new RFRequestCallBack(getApplicationContext(),
                "https://api.carshare.example/index.php?r=car/sceneCarList");
        callBack.setLoadingDialogEnable(false);
        map.put("page", index);

        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onRequestSuccess(RFResponse res) {
                mListView.onRefreshComplete();
                if (res.getBoolean("status")) {
                    ArrayList<TuiJianCars> list = (ArrayList<TuiJianCars>) res.getList("result", "list",
                            new TuiJianCars());
                    // An empty or null page disables further pulling while index stays at the page
                    // just requested.
                    if (Utils.isNonEmptyList(list)) {
                        tcars.addAll(list);

                        if (!res.getBoolean("result", "hasMore")) {
                            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Rolled back so the next pull-up requests the same page again.
                    index--;
                    UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
                    if (res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
                }
            }

            @Override
            public void onRequestFailure() {
                index--;
                mListView.onRefreshComplete();
            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }


    private void setEmpty(boolean hasNoData) {
        mListView.getRefreshableView().setSelection(1);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The empty view is shown only when the adapter has no rows and hasNoData is true, which
        // also resets the selection count and button.
        if (mAdapter.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            if (hasNoData) {
                mEmptyView.setVisibility(View.VISIBLE);
                mSelectedCount = 0;
                setCommitButton();
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Entry point of the commit chain started by the commit button.
     */
    private void checkZukeLogin() {
        if (!SessionManager.getInstance().isLogin()) {
            mZucheBeforeLogin = true;

            Intent intent = new Intent(this, UILogin.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            checkZukeAuthStatus();
        }
    }

    /**
     * 检查租客认证状态, 通过后提交.
     */
    private void checkZukeAuthStatus() {
        User user = SessionManager.getInstance().getUser();
        // Renters who can trade commit directly unless pickup is within 24 hours, in which case
        // getRenterIsActived must be 1. Others are sent to ID number verification when
        // isIDNumCanCheck is true, or otherwise to renter verification.
        if (user.isZukeKeJiaoyi()) {
            if (ZucheSceneManager.getShaixuan(mSceneId).isQucheIn24Hours()) {
                if (user.getRenterIsActived() == 1) {
                    doCommit();
                } else {
                    Intent intent = new Intent(this, ZukeAuthActivity.class);
                    startActivity(intent);
                }
            } else {
                doCommit();
            }
        } else {
            if (user.isIDNumCanCheck()) {
                Intent intent = new Intent(this, ZuKeIDCardNumberAuthActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ZukeAuthActivity.class);
                startActivity(intent);
            }
        }
    }

    private void doCommit() {
        if (mSelectedCount == 0) {
            ViewUtil.showCustomToast(this, "请选择您要租的车辆");
            return;
        }
        String carId = "";
        String addressId = "";
        // Builds two comma-joined lists in the same order; selected cars 11 and 12 at addresses 3
        // and 5 give carId "11,12" and addressId "3,5" once the trailing comma is cut.
        for (int i = 0; i < tcars.size(); i++) {
            if (tcars.get(i).isSelect() == true) {
                TuiJianCars info = tcars.get(i);
                carId += info.getCarId() + ",";
                addressId += info.addressId + ",";
            }
        }
        // The check skips the trim when no entry was appended.
        if (Utils.isNonBlankString(carId)) {
            carId = carId.substring(0, carId.lastIndexOf(","));
        }
        if (Utils.isNonBlankString(addressId)) {
            addressId = addressId.substring(0, addressId.lastIndexOf(","));

        }
        tijiao_request(carId, addressId);
    }

    // 提交接口
    public void tijiao_request(String carid, String addressId) {
        // Posts the selected ids with requestType "1" and the same pickup and return times used
        // for the search.
        StatisticsUtils.reportEventStatistics(this, "batch_rent_request", "批量租车邀约提交");
        RFRequestManager manager = RFRequestManager.getInstance();
        RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=request/rentCar");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("carId", carid);
        map.put("addressId", addressId);
        map.put("requestType", "1");
        Shaixuan shaixuan = ZucheSceneManager.getShaixuan(mSceneId);
        map.put("startTime", new StringBuilder(String.valueOf(shaixuan.getQucheShijian())).append(":00").toString());
        map.put("endTime", new StringBuilder(String.valueOf(shaixuan.getHuancheShijian())).append(":00").toString());
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(RFResponse res) {
                if (res.getBoolean("status")) {
                    JSONArray jsonArray = res.getJSONArray("result", "returnMsg");
                    try {
                        // Only the first returnMsg entry with notice 1 shows the success dialog,
                        // whose button closes this screen; if none has notice 1, no feedback is
                        // shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (((JSONObject) jsonArray.get(i)).getInt("notice") == 1) {
                                DialogUtil.showDialog(SceneZucheActivity.this, null,
                                        getString(R.string.tijiaochenggong), "我知道了",
                                        false, Gravity.CENTER, new DialogUtil.OnDialogButtonClickListener() {
                                    @Override
                                    public void onSingleBtnClick(Dialog dlg) {
                                        dlg.cancel();
                                        finish();
                                    }
                                });

                                return;
                            }
                        }
                    } catch (JSONException e) {
                        ViewUtil.showCustomToast(SceneZucheActivity.this, "发生异常");
                    }
                } else {
                    // On error a result code of 0 clears the stored user and opens login, then the
                    // server message is shown.
                    if (res.getJSONObject("result") != null && !"".equals(res.getJSONObject("result")) && !"null".equals(res.getJSONObject("result"))) {
                        if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
                        ViewUtil.showCustomToast(SceneZucheActivity.this, res.getString("result", "msg"));
                    }
                }
            }

            @Override
            public void onRequestFailure() {

            }
        });
        manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 26 results go to the filter header; all other codes, including login
            // and web view, go to the superclass.
            case 26:
                mHeader2SimpleShaixuanView.handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
