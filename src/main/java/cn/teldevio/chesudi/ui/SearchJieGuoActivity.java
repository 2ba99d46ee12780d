/*
 * Shows a paged list of cars matching the search filters passed in the launching Intent and lets
 * the user pick some and submit a rental request for them. initView reads the filters, then getNew
 * posts them to the search endpoint and replaces the list with page 0. Each pull-up runs loadMore,
 * which requests the next page and appends it. The select-all toggle and the adapter's cbchecked
 * callback share list_cars and isCancel, so the toggle label follows the per-car selection flags.
 * Tapping layout_faqizuche joins the selected car ids into one string and sends it through
 * tijiao_request.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.SearchCarInfoAdapter;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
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

/**
 * 搜索结果列表展示
 *
 */
@Deprecated
public class SearchJieGuoActivity extends UIParent implements View.OnClickListener,
		SearchCarInfoAdapter.cbChecked {

	private PullToRefreshListView listView;
	private ArrayList<TuiJianCars> list_cars = new ArrayList<TuiJianCars>();
	private SearchCarInfoAdapter adapter;
	/**
	 * Page number for loadMore. getNew resets it to 0, loadMore increments it before each request,
	 * and a failed request decrements it so the same page is asked for again.
	 */
	private int index = 0;
	private TextView txt_nodata, tv_quanxuan;
	/**
	 * True while the toggle shows the cancel label, meaning every loaded car is selected.
	 */
	private boolean isCancel = false;
	/**
	 * A value of -1 means no price bound, and the request then omits that key.
	 */
	private int min_money = -1, max_money = -1;
	private int biansuxiang = 2;// 2 不限
	/**
	 * A value of -1 leaves carType out of the request.
	 */
	private int cheliangpinpai = -1;
	private String qucheshijian, huancheshijian;
	/**
	 * Replaced by Intent extras that may be null. Requests treat null, the text "null" and an
	 * empty string as no pickup position.
	 */
	private String qucheweizhi_lng = "", qucheweizhi_lat = "";
	/**
	 * A value of -1 leaves cityId out of the request.
	 */
	private int cityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchjieguo);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		String str = getString(R.string.searchjieguo);
		tv.setText(str);
		initView();
		((ClientApp) getApplication()).EventTongJIActivity(this, "Car_searchlist");
	}

	/**
	 * Reads each extra with the same default as the field's sentinel, so a missing extra leaves
	 * its key out of the request instead of sending a filter.
	 */
	private void initView() {
		Intent it = getIntent();
		cityId = it.getIntExtra("cityId", -1);
		// 获取界面上的搜索信息的值
		qucheshijian = it.getStringExtra("qucheshijian");
		huancheshijian = it.getStringExtra("huancheshijian");
		min_money = it.getIntExtra("min_money", -1);
		max_money = it.getIntExtra("max_money", -1);
		biansuxiang = it.getIntExtra("biansuxiang", 2);
		cheliangpinpai = it.getIntExtra("cheliangpinpai", -1);
		qucheweizhi_lng = it.getStringExtra("qucheweizhi_lng");
		qucheweizhi_lat = it.getStringExtra("qucheweizhi_lat");
		// 发起租车
		LinearLayout layout_faqizuche = (LinearLayout) findViewById(R.id.layout_faqizuche);
		layout_faqizuche.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		tv_quanxuan = (TextView) findViewById(R.id.tv_quanxuan);
		tv_quanxuan.setVisibility(0);
		tv_quanxuan.setOnClickListener(this);
		txt_nodata = (TextView) findViewById(R.id.txt_nodata);

		// Only pull-down is allowed at first. Pull-up is enabled once a response reports more
		// pages.
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// After a manual pull-down both directions are allowed until the response sets the
				// mode again.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				getNew();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});

		// The adapter reports checkbox changes and detail taps back here through setChecd, which
		// calls cbchecked and layout_right.
		adapter = new SearchCarInfoAdapter(getApplicationContext());
		adapter.setChecd(this);
		listView.getRefreshableView().setAdapter(adapter);

		// Initial load. isRefresh is still false, so this request shows the loading dialog.
		getNew();

	}

	/**
	 * False until the first getNew call. Only that first search shows the blocking loading dialog,
	 * and later pull-down refreshes rely on the list's own indicator.
	 */
	private boolean isRefresh = false;

	/**
	 * Sends no page key, and the server result replaces list_cars rather than adding to it.
	 */
	private void getNew() {
		index = 0;

		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(
				SearchJieGuoActivity.this, "https://api.rental.example/index.php?r=car/getSearchList");
		double lng = SessionManager.getInstance().getLongitude();
		double lat = SessionManager.getInstance().getLatitude();
		// A zero in either coordinate counts as no known location, and both keys are then left
		// out.
		if (lng != 0 && lat != 0) {
			map.put("lng", lng);
			map.put("lat", lat);
		}
		// Appends a seconds field ":00" to each time string before sending it.
		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");
		if (qucheweizhi_lng != null && !"null".equals(qucheweizhi_lng)
				&& !"".equals(qucheweizhi_lng)) {
			map.put("getCarLng", qucheweizhi_lng);
		}
		if (qucheweizhi_lat != null && !"null".equals(qucheweizhi_lat)
				&& !"".equals(qucheweizhi_lat)) {
			map.put("getCarLat", qucheweizhi_lat);
		}
		if (min_money != -1) {
			map.put("priceMin", min_money);
		}
		if (max_money != -1) {
			map.put("priceMax", max_money);
		}
		if (cheliangpinpai != -1) {
			map.put("carType", cheliangpinpai);
		}
		if (biansuxiang != 2) {
			map.put("changeSpeedType", biansuxiang);
		}

		if (cityId != -1) {
			map.put("cityId", cityId);
		}

		if (!isRefresh) {
			callBack.setLoadingDialogEnable(true);
			isRefresh = true;
		} else {
			callBack.setLoadingDialogEnable(false);
		}
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// Called before any branch so the refresh spinner stops whatever the status.
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {
					ArrayList<TuiJianCars> list = (ArrayList<TuiJianCars>) res
							.getList("result", "list",
									new TuiJianCars());
					// A null list means no matches. The list is cleared, the empty text is shown
					// and select-all is disabled.
					if (list == null) {
						noData(true);
						tv_quanxuan.setEnabled(false);
						list_cars.clear();
						adapter.setList(list_cars);
						adapter.notifyDataSetChanged();
					} else {
						noData(false);
						tv_quanxuan.setEnabled(true);
						list_cars = list;
						// With no more pages only pull-down stays enabled. Otherwise only pull-up
						// is enabled, so the next gesture runs loadMore.
						if (!res.getBoolean("result", "hasMore")) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
						adapter.setList(list_cars);
						adapter.notifyDataSetChanged();
					}
				} else {
					// On a failed status the server message is shown. A result code of 0 also
					// clears the stored user and opens the login screen.
					UHelper.showToast(getApplicationContext(),
							res.getString("result", "msg"));
					// 不是登录状态,去登录页
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						startActivity(new Intent(getApplicationContext(),
								UILogin.class));
					}
				}
			}

			@Override
			public void onRequestFailure() {
				listView.onRefreshComplete();
			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());

	}

	/**
	 * Incrementing first means the first call after getNew asks for page 1, since getNew fetched
	 * page 0.
	 */
	public void loadMore() {
		index++;
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(
				getApplicationContext(), "https://api.rental.example/index.php?r=car/getSearchList");
		callBack.setLoadingDialogEnable(false);

		double lng = SessionManager.getInstance().getLongitude();
		double lat = SessionManager.getInstance().getLatitude();
		if (lng != 0 && lat != 0) {
			map.put("lng", lng);
			map.put("lat", lat);
		}

		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");
		if (qucheweizhi_lng != null && !"null".equals(qucheweizhi_lng)
				&& !"".equals(qucheweizhi_lng)) {
			map.put("getCarLng", qucheweizhi_lng);
		}
		if (qucheweizhi_lat != null && !"null".equals(qucheweizhi_lat)
				&& !"".equals(qucheweizhi_lat)) {
			map.put("getCarLat", qucheweizhi_lat);
		}
		if (min_money != -1) {
			map.put("priceMin", min_money);
		}
		if (max_money != -1) {
			map.put("priceMax", max_money);
		}
		if (cheliangpinpai != -1) {
			map.put("carType", cheliangpinpai);
		}
		if (biansuxiang != 2) {
			map.put("changeSpeedType", biansuxiang);
		}
		if (cityId != -1) {
			map.put("cityId", cityId);
		}

		map.put("page", index);

		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				listView.onRefreshComplete();
				if (res.getBoolean("status")) {
					ArrayList<TuiJianCars> list = (ArrayList<TuiJianCars>) res
							.getList("result", "list",
									new TuiJianCars());
					if (list != null) {
						// Adds to the existing results, keeping items and selections from earlier
						// pages.
						list_cars.addAll(list);
						if (!res.getBoolean("result", "hasMore")) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							// More pages remain, so both pull-down refresh and further pull-up
							// stay enabled.
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}
					adapter.setList(list_cars);
					adapter.notifyDataSetChanged();
				} else {
					// Undoes the increment so the next pull-up asks for the same page again.
					index--;
					noData(list_cars.isEmpty());
					UHelper.showToast(getApplicationContext(),
							res.getString("result", "msg"));
					// 不是登录状态,去登录页
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						startActivity(new Intent(getApplicationContext(),
								UILogin.class));
					}
				}
			}

			@Override
			public void onRequestFailure() {
				listView.onRefreshComplete();
				// A transport failure also rolls back the page number.
				index--;
			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	/**
	 * A true argument shows the empty-state text and false hides it.
	 */
	private void noData(boolean isdata) {
		if (isdata) {
			txt_nodata.setVisibility(View.VISIBLE);
		} else {
			txt_nodata.setVisibility(View.GONE);
		}
	}

	public void backS(View v) {
		finish();
	}

	/**
	 * Rebuilt on each submit tap as the selected car ids joined by commas.
	 */
	private String carId = "";

	@Override
	public void onClick(View v) {
		ArrayList<TuiJianCars> list = null;
		switch (v.getId()) {
		case R.id.layout_faqizuche:
			// Nothing happens unless checkLogin returns true.
			if (checkLogin()) {
				list = new ArrayList<TuiJianCars>();

				carId = "";
				// For example, selected cars with ids 3 and 7 give "3,7," here, and the trailing
				// comma is cut off further down to give "3,7".
				for (int i = 0; i < list_cars.size(); i++) {
					SearchCarInfoAdapter.getIsChecked();
					if (list_cars.get(i).isSelect()) {
						TuiJianCars info = list_cars.get(i);
						carId = carId + info.getCarId() + ",";
						list.add(list_cars.get(i));
					}
				}
				int count = 0;
				for (int i = 0; i < list_cars.size(); i++) {
					if (list_cars.get(i).isSelect()) {
						count = count + 1;
					}
				}
				// With no car selected, a prompt is shown and no request is sent.
				if (count == 0) {
					UHelper.showToast(getApplicationContext(), "请选择您要租的车辆");
				} else {
					if (!carId.equals("") && !"".equals(carId)
							&& !"null".equals(carId)) {
						// Keeps everything before the last comma, dropping the trailing separator.
						carId = carId.substring(0, carId.lastIndexOf(","));
					}
					if (carId != null) {
						tijiao_request(carId);

					}
				}
			}
			break;
		case R.id.tv_quanxuan:
			// Selects every loaded car and switches the label to cancel. A second tap clears all
			// the flags and restores the select-all label.
			if (!isCancel) {
				isCancel = true;
				tv_quanxuan.setText(getString(R.string.cancel_quanxuan));
				for (int i = 0; i < list_cars.size(); i++) {
					list_cars.get(i).setSelect(true);
				}
			} else {
				isCancel = false;
				tv_quanxuan.setText(getString(R.string.quanxuan));
				for (int i = 0; i < list_cars.size(); i++) {
					list_cars.get(i).setSelect(false);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * 选择车完成提交
	 * */
	public void tijiao_request(String carid) {
		// Posts the joined car ids with the same start and end times used by the search.
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(
				SearchJieGuoActivity.this, "https://api.rental.example/index.php?r=request/rentCar");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carId", carid);
		map.put("startTime", qucheshijian + ":00");
		map.put("endTime", huancheshijian + ":00");

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					JSONArray jsonArray = res.getJSONArray(
							"result", "returnMsg");
					String successMsg = res.getString("result",
							"successMsg");

					// The success toast appears before returnMsg is read. The activity finishes as
					// soon as any entry has notice equal to 1.
					UHelper.showToast(getApplicationContext(), "提交成功");
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject je = (JSONObject) jsonArray.get(i);
							int notice = je.getInt("notice");
							if (notice == 1) {
								finish();
							}
						}
					} catch (JSONException e) {

						// A malformed entry shows an error toast instead of finishing the
						// activity.
						UHelper.showToast(getApplicationContext(), "发生异常");
					}
				} else {
					// When the failed response has no result object, nothing is shown. Otherwise a
					// code of 0 sends the user to login, and the server message is shown.
					if ((res.getJSONObject("result") == null)
							|| ("".equals(res
									.getJSONObject("result")))
							|| ("null".equals(res
									.getJSONObject("result")))) {
					} else {
						// 未登录时引导去登录页
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getApplicationContext())
									.clearUserInfo();
							startActivity(new Intent(getApplicationContext(),
									UILogin.class));
						}
						UHelper.showToast(getApplicationContext(),
								(res.getString("result", "msg")));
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

	@Override
	public void cbchecked(TuiJianCars jianCars) {
		// Copies the reported selection onto the car with the same id, then counts unselected cars
		// (coun) and selected cars (cancel) over the whole list. For example, with three cars all
		// checked, coun is 0 and the label switches to cancel. With none checked, cancel is 0 and
		// select-all is restored. A mixed selection leaves the label unchanged.
		int coun = 0, cancel = 0;
		for (int i = 0; i < list_cars.size(); i++) {
			if (list_cars.get(i).getCarId().equals(jianCars.getCarId())) {
				list_cars.get(i).setSelect(jianCars.isSelect());
			}
			if (!list_cars.get(i).isSelect()) {
				coun = coun + 1;
			} else {
				cancel = cancel + 1;
			}
		}
		if (coun == 0) {
			isCancel = true;
			tv_quanxuan.setText(getString(R.string.cancel_quanxuan));
		}
		if (cancel == 0) {
			isCancel = false;
			tv_quanxuan.setText(getString(R.string.quanxuan));
		}

	}

	@Override
	public void layout_right(TuiJianCars jianCars) {
		// Opens the detail screen for the tapped car, passing its id and type name as extras.
		Intent it = new Intent(SearchJieGuoActivity.this,
				CarDetailActivity.class);
		it.putExtra("carid", jianCars.getCarId());
		it.putExtra("carType", jianCars.getCarTypeName());
		startActivity(it);
	}
}
