/*
 * Shows a list of recommended cars that match the saved filter for scene 100, lets the user pick
 * up to 20 of them and sends one batch rent request for the picks. initData copies the filter into
 * fields and calls getNew, which posts the first page. Pulling up calls loadMore for later pages,
 * and both fill the shared tcars list that the adapter shows. Taps on rows flip isSelect and keep
 * defaultSelectNum in step, and that count drives the submit bar. Submitting checks login and
 * renter status, joins the selected ids and calls tijiao_request.
 */
package cn.teldevio.chesudi.activity.quickrent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.ui.CarsInMapJingxuanActivity;
import cn.teldevio.chesudi.ui.ShaixuanActivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSearchResultActivity extends UIParent implements View.OnClickListener {
	/**
	 * Used both for the login check in onClick and for the filter screen opened from the sort bar,
	 * so onActivityResult tells the two apart by whether data came back.
	 */
	public static final int REQUEST_CODE_LOGIN = 1;
	private TextView mSelectNumTV;
	private View rentRequestView;
	private View warnRequestView;
	
	private Shaixuan shaixuan;
	/**
	 * Number of rows in tcars whose isSelect is true. Row taps keep it between 0 and 20, and each
	 * first-page load or empty result sets it back to 0.
	 */
	private int defaultSelectNum;
	private View mGuardView;
	private View nodata;
	private View rentView;
    private PullToRefreshListView listView;
    private CarSearchResultAdapter adapter;

    /**
     * Backing list shared by the adapter, getNew (replaces it), loadMore (appends to it) and the
     * submit step (reads isSelect).
     */
    private ArrayList<TuiJianCars> tcars = new ArrayList<TuiJianCars>();
    /**
     * Page counter for loadMore. getNew resets it to 0, loadMore raises it before each request and
     * lowers it again when that request fails.
     */
    private int index = 0;
    private String qucheshijian;
    private String huancheshijian;
    /**
     * -1 for a price bound means no bound and is not sent. A transmission value of 2 means any
     * gearbox and is not sent. A parent id is sent only when above 0.
     */
    private int min_money = -1, max_money = -1, biansuxiang = 2, cheliangpinpaiParent = -1;
    private String cheliangpinpai;
    private String qucheweizhi_lng = "";
    private String qucheweizhi_lat = "";
    private String mCityId;
	private int sort;
	private int distance;
    public static final String EXTRA_BUNDLE = "mapbundle";

    private SortBarView mSortBarView;
	private SortPopupWindow mPopupWindow;
    private String carId = "";
    /**
     * Stays -1 unless the filter carries a reason. tijiao_request sends it only when it is 0 or
     * more.
     */
    private int reasonCode = -1;
    private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_search_rent);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.quick_rent);
		initView();
		((ClientApp) getApplication()).EventTongJIActivity(this,
                "Car_searchlist");
		// Must run after initView, because initData reads mSortBarView and mGuardView, which
		// initView assigns.
		initData(true);
	}
	
	private void initData(final boolean refresh) {
		// Scene 100 is the same filter that the filter screen edits, since onClick opens it with
		// SCENEID 100, so calling this again picks up the user's changes.
		shaixuan = ZucheSceneManager.getShaixuan(100);
		mCityId = shaixuan.cityId;
		qucheshijian = shaixuan.getQucheShijian();
		huancheshijian = shaixuan.getHuancheShijian();
		min_money = shaixuan.getFormattedMinMoney();
		max_money = shaixuan.getFormattedMaxMoney();
		biansuxiang = shaixuan.getTransmission();
		cheliangpinpai = shaixuan.getCarTypeId();
		cheliangpinpaiParent = shaixuan.getCarParentId();
		qucheweizhi_lng = shaixuan.lng_jingxuan;
		qucheweizhi_lat = shaixuan.lat_jingxuan;
		if (shaixuan.reason != null) {
            reasonCode = shaixuan.reason.id;
        }
		// Sort bar item 1 holds the distance choice and item 2 the sort order. These are the same
		// slots the popup listener below writes back into.
		distance = mSortBarView.getSortItem(1).id;
		sort = mSortBarView.getSortItem(2).id;
		final SharedPreferences prefs = getSharedPreferences("quick_rent", Context.MODE_PRIVATE);
		// The hint overlay stays visible until the user taps it or the map icon, and each of those
		// stores true under "guard".
		boolean guard = prefs.getBoolean("guard", false);
		if (!guard) {
			mGuardView.setVisibility(View.VISIBLE);
		} else {
			mGuardView.setVisibility(View.GONE);
			prefs.edit().putBoolean("guard", true).commit();
		}
		getNew(refresh);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// A result with data comes from the filter screen, so the list reloads with the new
		// filter. A login result with no data but RESULT_OK goes on to identity or renter checks
		// instead.
		if (requestCode == REQUEST_CODE_LOGIN && data != null) {
			initData(true);
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			//登录成功，继续执行认证
			if (SessionManager.getInstance().shuldVertifyIDCardNumber()) {
				startActivity(new Intent(this, ZuKeIDCardNumberAuthActivity.class));
			} else if (SessionManager.getInstance().shuldJumpAuthPageDirectly()) {
				startActivity(new Intent(this, ZukeAuthActivity.class));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.quick_rent);
		ImageView imgView = (ImageView) findViewById(R.id.ic_map);
		imgView.setOnClickListener(this);
		findViewById(R.id.layout_faqizuche).setOnClickListener(this);
		findViewById(R.id.search_condi).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		mSortBarView = (SortBarView) findViewById(R.id.search_condi);
		mSortBarView.setOnSortItemClickListner(sortBarListener);
		findViewById(R.id.goto_top).setOnClickListener(this);
		mGuardView = findViewById(R.id.toast_show);
		mGuardView.setOnClickListener(this);
		rentRequestView = findViewById(R.id.select_request);
		warnRequestView = findViewById(R.id.warn_select);
		mSelectNumTV = (TextView) findViewById(R.id.select_num);
		rentView = findViewById(R.id.layout_faqizuche);
		nodata = findViewById(R.id.no_data);
		// Only pull-up is enabled. If a pull-down fires anyway, the listener puts the mode back to
		// pull-up.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		
		adapter = new CarSearchResultAdapter(CarSearchResultActivity.this, 0, tcars);
		listView.getRefreshableView().setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item positions run one ahead of tcars indexes, so position 1 maps to tcars[0].
				// The check and the posi >= 0 test drop any position outside the list.
				if(position <= tcars.size()) {
					final int posi = position - 1;
					if (posi >= 0) {
						final boolean isSelect = tcars.get(posi).isSelect;
						// Caps picks at 20. Deselecting is always allowed, so the count can fall
						// back below the cap.
						if (!isSelect && defaultSelectNum == 20) {
							Toast.makeText(CarSearchResultActivity.this, "一次最多可邀约２０辆车", Toast.LENGTH_SHORT).show();
						} else {
							tcars.get(posi).isSelect = !isSelect;
			            	if (isSelect) {
			            		defaultSelectNum--;
							} else {
								defaultSelectNum++;
							}
			            	showSelectNum(defaultSelectNum, tcars.size(), false);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	
	private void getNew(boolean refresh) {
		// Starting over at page 0 means the next loadMore asks for page 1.
		index = 0;
		RFRequestManager manager = RFRequestManager.getInstance();
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final RFRequestCallBack callBack = new RFRequestCallBack(CarSearchResultActivity.this, "https://api.carrental.example/index.php?r=car/recommendCarList");
		// Pick-up and return times get ":00" added, so a value ending in minutes gains a seconds
		// field.
		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");
		// The pick-up longitude is sent as getCarLng only when it is not null, "null", empty or
		// "0.0". The plain lat and lng keys below are sent whatever they hold.
		if (qucheweizhi_lng != null && !"null".equals(qucheweizhi_lng) && !"".equals(qucheweizhi_lng) && !"0.0".equals(qucheweizhi_lng)) {
			map.put("getCarLng", qucheweizhi_lng);
		}
		if (qucheweizhi_lat != null && !"null".equals(qucheweizhi_lat) && !"".equals(qucheweizhi_lat) && !"0.0".equals(qucheweizhi_lat)) {
			map.put("getCarLat", qucheweizhi_lat);
		}
		map.put("lat", qucheweizhi_lat);
		map.put("lng", qucheweizhi_lng);
		if (min_money != -1) {
			map.put("priceMin", min_money);
		}
		if (max_money != -1) {
			map.put("priceMax", max_money);
		}
		if (cheliangpinpai != null) {
			map.put("modelId", cheliangpinpai);
		}
		if (cheliangpinpaiParent > 0) {
			map.put("recommendId", cheliangpinpaiParent);
		}
		if (biansuxiang != 2) {
			map.put("changeSpeedType", biansuxiang);
		}
		if (Utils.isNonBlankString(mCityId)) {
			map.put("cityId", mCityId);
		}
		// A distance of -1 means no range limit. sort is always sent.
		if (distance != -1) {
			map.put("getCarRang", distance);
		}
		map.put("sort", sort);
		// Both branches turn the loading dialog on, so every first-page load shows it.
		if (!isRefresh) {
			callBack.setLoadingDialogEnable(true);
			isRefresh = true;
		} else {
			callBack.setLoadingDialogEnable(true);
		}
		
		callBack.setOnRFRequestListener(new RFRequestListener() {
			
			@Override
			public void onRequestSuccess(RFResponse res) {
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {
					// A null list is treated as no results: the list is cleared and the empty view
					// is shown.
					ArrayList<TuiJianCars> cars = (ArrayList<TuiJianCars>) res.getList("result", "list", new TuiJianCars());
					if(null == cars){
						tcars.clear();
						adapter.notifyDataSetChanged();
						noData(true);
					} else{
						noData(false);
						tcars.clear();
			            tcars.addAll(cars);
						// A fresh page drops all earlier picks, so the count and the submit bar go
						// back to the nothing-selected state.
						defaultSelectNum = 0;
						showSelectNum(defaultSelectNum, tcars.size(), false);
			            if(adapter != null)
			                adapter.notifyDataSetChanged();
		                // hasMore decides whether pull-up stays on. When it is false, loadMore can
		                // no longer be triggered.
		                if(!res.getBoolean("result", "hasMore")){
		                	listView.setMode(PullToRefreshBase.Mode.DISABLED);
		                }  else{
		                	listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		                }
					}
				} else {
					UHelper.showToast(getApplicationContext(), res.getString("result", "msg"));
					// A result code of 0 clears the stored user and opens login, after the server
					// message is shown.
					if(res.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
				}
			}
			
			@Override
			public void onRequestFailure() {
				// A network failure goes through noData, which shows the empty view only when the
				// adapter holds no rows.
				noData(true);
			}
			
			@Override
			public void onRequestStart() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 初始化提交布局显示暖心提示
	 * @param selectNum
	 * @param size 
	 * @param isNoData 
	 */
	protected void showSelectNum(int selectNum, int size, boolean isNoData) {
		// Only selectNum affects the bar. At 0 the request part is hidden, the hint is shown and
		// the bar turns gray. Above 0 the request part is shown on a light blue background.
		mSelectNumTV.setText( "" + selectNum);
		if (selectNum == 0) {
			rentRequestView.setVisibility(View.GONE);
			warnRequestView.setVisibility(View.VISIBLE);
			rentView.setBackgroundColor(getResources().getColor(R.color.gray));
		} else {
			rentRequestView.setVisibility(View.VISIBLE);
			warnRequestView.setVisibility(View.GONE);
			rentView.setBackgroundColor(getResources().getColor(R.color.blue_light));
		}
	}

	public void loadMore() {
		// Raised before sending. For example, after a first load index goes from 0 to 1. If that
		// request fails it drops back to 0, so the next pull asks for page 1 again.
		++index;
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		final RFRequestCallBack callBack = new RFRequestCallBack(getApplicationContext(), "https://api.carrental.example/index.php?r=car/recommendCarList");
		callBack.setLoadingDialogEnable(false);
		// Unlike getNew, this method sends the device location from LBSManager as lat and lng
		// rather than the filter's pick-up point. The getCarLng and getCarLat checks below match
		// getNew.
		map.put("lat", LBSManager.getMyLocation().getLat());
		map.put("lng", LBSManager.getMyLocation().getLng());
		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");
		if (Utils.isNonBlankString(mCityId))
			map.put("cityId", mCityId);
		if (qucheweizhi_lng != null && !"null".equals(qucheweizhi_lng) && !"".equals(qucheweizhi_lng) && !"0.0".equals(qucheweizhi_lng)) {
			map.put("getCarLng", qucheweizhi_lng);
		}
		if (qucheweizhi_lat != null && !"null".equals(qucheweizhi_lat) && !"".equals(qucheweizhi_lat) && !"0.0".equals(qucheweizhi_lat)) {
			map.put("getCarLat", qucheweizhi_lat);
		}
		if (min_money != -1)
			map.put("priceMin", min_money);
		if (max_money != -1)
			map.put("priceMax", max_money);
		if (cheliangpinpai != null)
			map.put("modelId", cheliangpinpai);
		if (cheliangpinpaiParent > 0) {
			map.put("recommendId", cheliangpinpaiParent);
		}
		if (biansuxiang != 2)
			map.put("changeSpeedType", biansuxiang);
		// Only this method sends page. getNew leaves it out.
		map.put("page", index);
		map.put("sort", sort);
		if (distance != -1)
			map.put("getCarRang", distance);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				listView.onRefreshComplete();
				if (response.getBoolean("status")) {
					ArrayList<TuiJianCars> cars = (ArrayList<TuiJianCars>) response.getList("result", "list", new TuiJianCars());
					// New rows are appended without touching selections or defaultSelectNum, so
					// picks made on earlier pages remain.
					if (cars != null) {
						tcars.addAll(cars);
						if (!response.getBoolean("result", "hasMore")) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
					} else {
						// A null list ends paging by disabling pull-up.
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					adapter.notifyDataSetChanged();
				} else {
					// The server refused the page, so the counter is rolled back and a later pull
					// retries the same page.
					--index;
					UHelper.showToast(getApplicationContext(), response.getString("result", "msg"));
					if (response.getInt("result", "code") == 0) {
                        ((ClientApp) getApplicationContext()).clearUserInfo();
                        startActivity(new Intent(getApplicationContext(), UILogin.class));
                    }
				}
			}

			@Override
			public void onRequestFailure() {
				
				--index;
				// onRefreshComplete stops the pull-up spinner that would otherwise keep showing.
				listView.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	private void noData(boolean isdata){
		// Scrolls back to the top before deciding whether to show the empty view.
		listView.getRefreshableView().setSelection(1);
		// If rows are present the empty view is hidden whatever the flag says. Only with zero rows
		// and isdata true is it shown and the selection count reset.
		if (adapter.getCount() > 0) {
			nodata.setVisibility(View.GONE);
		} else if (isdata) {
			nodata.setVisibility(View.VISIBLE);
			defaultSelectNum = 0;
			showSelectNum(defaultSelectNum, tcars.size(), true);
		} else {
			nodata.setVisibility(View.GONE);
		}
	}
	
	public void backS(View v){
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_faqizuche:
			// With no picks, the button only shows a toast and nothing else runs.
			if (defaultSelectNum == 0) {
				UHelper.showToast(getApplicationContext(),"请选择您要租的车辆");
			} else {
				// When the user is not logged in, the helper is given REQUEST_CODE_LOGIN, and the
				// result comes back through onActivityResult.
				if(!checkLoginForResult(REQUEST_CODE_LOGIN)){
					return;
				}
				User user = SessionManager.getInstance().getUser();
				if (user.isZukeKeJiaoyi()) {
					//是租客,可以继续提交邀约
					//取车时间在24小时内时,未认证的租客需先去认证
					final Shaixuan shaixuan = ZucheSceneManager.getShaixuan(100);
					// When pick-up is within 24 hours and the renter is not active (value other
					// than 1), the user is sent to renter verification before any request is sent.
					if (shaixuan.isQucheIn24Hours() && user.getRenterIsActived() != 1) {
						startActivity(new Intent(this, ZukeAuthActivity.class));
						
					} else {
						carId = "";
						String addressId = "";
			            // Builds comma-joined lists of the selected car ids and address ids in
			            // list order. For example, picks with ids 12 and 34 give "12,34,", and the
			            // last comma is removed below to give "12,34".
			            for(int i=0;i<tcars.size();i++){
			            	if (tcars.get(i).isSelect()) {
								final TuiJianCars info = tcars.get(i);
			            		carId += info.getCarId()+",";
			            		addressId += info.addressId+",";
							}
			            }
						if(!carId.equals("")&&!"".equals(carId)&&!"null".equals(carId)&&carId!=null)
			            	carId = carId.substring(0, carId.lastIndexOf(","));
			            if (!TextUtils.isEmpty(addressId)) {
			            	addressId = addressId.substring(0, addressId.lastIndexOf(","));
			            }
			            tijiao_request(carId, addressId);
					}
				} else {
					// Users who cannot place a request yet are sent to ID-number verification when
					// isIDNumCanCheck is true, and to renter verification otherwise.
					if(user.isIDNumCanCheck()){
						//是租客但未认证身份证号码
						startActivity(new Intent(this, ZuKeIDCardNumberAuthActivity.class));
					} else {
						//去租客认证页面
						startActivity(new Intent(this, ZukeAuthActivity.class));	
					}
					
				}
			}
			break;
		case R.id.ic_map:
			// Opening the map also dismisses the hint overlay for good, in the same way as tapping
			// it.
			if (mGuardView.getVisibility() == View.VISIBLE) {
				mGuardView.setVisibility(View.GONE);
				final SharedPreferences preferences = getSharedPreferences("quick_rent", Context.MODE_PRIVATE);
				preferences.edit().putBoolean("guard", true).commit();
			}
			gotoMap();
			break;
		case R.id.search_condi:
			final Intent intent = new Intent(this, ShaixuanActivity.class);
			intent.putExtra("SCENEID", 100);
			// The filter screen edits scene 100. A result with data reloads the list through
			// onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			break;
		case R.id.goto_top:{
			// Position 1 is the first car row, since positions run one ahead of tcars.
			listView.getRefreshableView().setSelection(1);
			break;
		}
		case R.id.toast_show:{
			mGuardView.setVisibility(View.GONE);
			final SharedPreferences prefs = getSharedPreferences("quick_rent", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("guard", true).commit();
			break;
		}
		default:
			break;
		}
	}

	
	private void gotoMap() {
		final Bundle bundle = new Bundle();
		// The pick-up point is passed both as lng/lat and as getCarLng/getCarLat, and the map
		// screen receives it all in one bundle under EXTRA_BUNDLE.
		bundle.putString("lng", qucheweizhi_lng);
		bundle.putString("lat", qucheweizhi_lat);
		bundle.putString("getCarLng",qucheweizhi_lng);
		bundle.putString("getCarLat", qucheweizhi_lat);
		bundle.putString("startTime", shaixuan.getQucheShijian());
		bundle.putString("endTime", shaixuan.getHuancheShijian());
		// priceMin is always put, even when it is -1. priceMax is put only when above 0.
		bundle.putInt("priceMin", min_money);
		if (max_money > 0)
			bundle.putInt("priceMax", max_money);
		if (biansuxiang != 2)
			bundle.putInt("changeSpeedType", biansuxiang);
		// The map screen is always given range 2, whatever distance the sort bar holds.
		bundle.putInt("getCarRang", 2);
		if (cheliangpinpai != null)
			bundle.putString("modelId", cheliangpinpai);
		if (cheliangpinpaiParent > 0) {
			bundle.putInt("recommendId", cheliangpinpaiParent);
		}
		if (Utils.isNonBlankString(mCityId))
			bundle.putString("cityId", mCityId);
		final Intent intent = new Intent(this, CarsInMapJingxuanActivity.class);
		intent.putExtra(EXTRA_BUNDLE, bundle);
		startActivity(intent);
	}

	public void tijiao_request(String carid, String addressId) {
		StatisticsUtils.reportEventStatistics(this, "batch_rent_request", "批量租车邀约提交");
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=request/rentCar");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carId", carid);
        map.put("addressId", addressId);
		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");
		// requestType "1" and the comma-joined carId and addressId send every pick in one request.
		// rentReason is included only when a reason was set.
		map.put("requestType", "1");
		if (reasonCode >= 0) {
			map.put("rentReason", reasonCode);
		}
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					JSONArray jsonArray = res.getJSONArray("result","returnMsg");
					try {
						// Only the first returnMsg entry whose notice is 1 opens the dialog, and
						// the break stops the loop there. Closing the dialog returns RESULT_OK to
						// the caller and closes this screen.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.get(i);
							if(jo.getInt("notice") == 1){
								DialogUtil.showDialog(CarSearchResultActivity.this,
					                    null, "您的租车请求已提交，车主将有15分钟的应答时间，请在租车邀约中查看结果",
					                    "我知道了", false,
					                    16+1,
					                    new DialogUtil.OnDialogButtonClickListener() {
					 
					                        @Override
					                        public void onSingleBtnClick(
					                                Dialog dlg) {
					                            dlg.cancel();
					                            setResult(RESULT_OK);
												finish();
					                            
					                        }
					 
					                    });
								break;
							}
						}
					} catch (JSONException e) {
						UHelper.showToast(getApplicationContext(), "发生异常");
					}
				} else {
					// The server message and the logout on code 0 happen only when a result object
					// is present.
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res
									.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
                            ((ClientApp) getApplicationContext()).clearUserInfo();
                            startActivity(new Intent(getApplicationContext(), UILogin.class));
                        }
						UHelper.showToast(getApplicationContext(),
								res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	private SortBarView.OnSortItemClickListner sortBarListener = new SortBarView.OnSortItemClickListner() {

		@Override
		public void onSortItemClick(int which, SortBarView v) {
			// Item 1 opens the distance popup (type 1). Every other item opens the sort-order
			// popup (type 2).
			final int popwindowType;
			if (which == 1) {
				popwindowType = 1;
			} else {
				popwindowType = 2;
			}
			// One popup is created on the first tap and reused after that. setSortType below
			// switches it to the type that was tapped.
			if (mPopupWindow == null) {
				mPopupWindow = new SortPopupWindow(CarSearchResultActivity.this, popwindowType, mSortBarView);
			}
			
			// Both listeners are replaced on every tap, so they always use the current which and
			// v.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
				@Override
				public void onDismiss() {
					v.hideLineAll();
					v.arrowDownAll();
				}
			});
			
			mPopupWindow.setListener(new SortPopupWindow.OnPopItemClickListener() {
				
				@Override
				public void onItemClick(int type, SortPopupWindow.SortItem object) {
					// Type 1 sets distance and any other type sets sort. getNew(true) then reloads
					// from page 0, which also clears the picks.
					v.setParentText(object, which);
					if (type == 1) {
						distance = object.id;
					} else {
						sort = object.id;
					}
					getNew(true);
				}
			});

			mPopupWindow.setSortType(popwindowType, true);
	        mPopupWindow.toggle();
			// The arrow and underline are shown only when toggle left the popup open. The dismiss
			// listener resets them for all items.
			if (mPopupWindow.isShowing()) {
		        v.arrowUp(which);
		        v.showLine(which);
			}
		}
	};

}
