/*
 * Shows the owner's orders (request type 1), optionally narrowed to one car picked from a dialog
 * of plate numbers. Startup runs getMyCars, which builds that dialog through initDialog and then
 * loads page 1 through getNew. Pulling down reloads page 1 and replaces the list, while pulling up
 * calls loadMore to fetch the next page and append it. The handlers share list_order, the page
 * counter index and currentCarId, which the dialog sets. Each successful response sets the pull
 * mode from the server's hasMore flag and calls setUIEmpty to switch between the list and the
 * empty view.
 */
package cn.teldevio.chesudi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.CheZhuOrderAdapter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheZhuOrderActivity extends UIParent implements
		android.view.View.OnClickListener, OnItemClickListener,
		OnRefreshListener2<ListView> {
	private PullToRefreshListView listview;
	private LinearLayout llo_no_dingdan;
	private CheZhuOrderAdapter adapter;
	private ImageView img_left;
	private TextView tv_middle;
	private LinearLayout llo_tittle_parent;

	/**
	 * 后台返回的订单
	 */
	private ArrayList<OrderDetail> list_order;
	/**
	 * 页码
	 */
	private int index;

	/**
	 * Built only by initDialog when the user has at least one car, so while it is null a tap on
	 * the title does nothing.
	 */
	private Dialog dialog;
	private ImageView img_add_car;
	/**
	 * Car filter reused by every refresh and page load; null until a plate is picked, and while
	 * null no carId is sent.
	 */
	private String currentCarId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chezhudingdan);
		initView();
		// The first order page is requested only from the car-list callbacks, with
		// currentCarId still null, so it starts unfiltered.
		getMyCars();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		list_order = new ArrayList<OrderDetail>();
		adapter = new CheZhuOrderAdapter(this);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		llo_no_dingdan = (LinearLayout) findViewById(R.id.llo_no_dingdan);

		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		img_add_car = (ImageView) findViewById(R.id.img_add_car);
		llo_tittle_parent = (LinearLayout) findViewById(R.id.llo_tittle_parent);

		tv_middle.setText(getString(R.string.orderlist));
		img_left.setOnClickListener(this);
		tv_middle.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
		img_add_car.setVisibility(View.GONE);
	}

	/**
	 * 获取最新的订单列表
	 * 
	 * @param carId
	 * @param isFrist
	 */
	public void getNew(String carId, boolean isFrist) {
		// Resetting to page 1 here means the next loadMore asks for page 2.
		index = 1;
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		map.put("page", index);
		// A null or empty id leaves carId out of the request, which gives the unfiltered list.
		if (!StringUtils.isEmpty(carId)) {
			map.put("carId", carId);
		}
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				listview.onRefreshComplete();
				LogUtils.i(res.getString("result", "msg"));
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res
							.getList("result", "list", new OrderDetail());
					// A missing list empties the screen and turns off pull-up, since there is
					// nothing to page after.
					if (mlist == null) {
						list_order.clear();
						listview.setMode(Mode.PULL_FROM_START);// 取消上拉刷新
					} else {
						// The server page replaces the whole list, so a refresh drops any pages
						// added earlier by loadMore.
						list_order = mlist;
						// Pull-up paging is offered only while the server reports hasMore;
						// otherwise only pull-down stays.
						if (res.getBoolean("result", "hasMore")) {
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);// 取消上拉刷新
						}
					}
					// The adapter gets the list again on each response because list_order may now
					// be a different object.
					adapter.setList(list_order);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					UHelper.showToast(CheZhuOrderActivity.this,
							res.getString("result", "msg"));
				}
				// Runs for rejected responses too, so the view follows whatever the adapter last
				// held.
				setUIEmpty();
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				// A network failure only stops the spinner; the shown list stays as it was.
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack,
				((ClientApp) getApplication()).getToKen());
	}

	/**
	 * 加载更多
	 * 
	 * @param carid
	 */
	public void loadMore(String carid) {
		// Incremented before the request, so the page sent is the next one: after getNew sets 1,
		// the first pull-up sends 2.
		index++;
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		map.put("page", index);
		if (!StringUtils.isEmpty(carid)) {
			map.put("carId", carid);
		}
		// Paging runs with the loading dialog turned off.
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				listview.onRefreshComplete();
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res
							.getList("result", "list", new OrderDetail());
					if (mlist == null) {
						listview.setMode(Mode.PULL_FROM_START);// 取消上拉刷新
					} else {
						// Appends to the list that getNew last set, keeping earlier pages above
						// the new ones.
						list_order.addAll(mlist);
						if (res.getBoolean("result", "hasMore")) {
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);// 取消上拉刷新
						}
					}
					adapter.setList(list_order);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					setUIEmpty();
				} else {
					// Rolls the counter back so the next pull-up asks for the same page again; for
					// example, a failed page 3 leaves index at 2.
					index--;
					UHelper.showToast(CheZhuOrderActivity.this,
							res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				// Same rollback as a rejected response, so a network error does not skip a page.
				index--;
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack,
				((ClientApp) getApplication()).getToKen());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.tv_middle:
			// 弹框
			if (dialog != null) {
				dialog.show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CheZhuOrderDetailActivity.class);
		intent.putExtra("id", list_order.get((int) id).getOrderId());
		intent.putExtra("carid", list_order.get((int) id).getOrderCar()
				.getCarId());
		startActivity(intent);
	}

	/**
	 * 根据列表是否为空切换显示
	 */
	public void setUIEmpty() {
		// getCount reflects the list last given through setList, so a null list and an empty list
		// both show the empty view.
		if (adapter == null || adapter.getCount() == 0) {
			llo_no_dingdan.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			llo_no_dingdan.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getNew(currentCarId, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMore(currentCarId);
	}

	/**
	 * 车辆列表Dialog
	 * 
	 * @param mlist
	 */
	public void initDialog(final ArrayList<CarInfo> mlist) {
		// With no cars no dialog is built, and the title tap stays inert.
		if (mlist == null || mlist.size() == 0) {
			return;
		}
		dialog = new Dialog(CheZhuOrderActivity.this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.car_list_dialog,
				null);
		ArrayList<String> list = new ArrayList<String>();
		// The plates are added in the same order as mlist, so a tapped position maps straight back
		// to its car.
		for (int i = 0; i < mlist.size(); i++) {
			list.add(mlist.get(i).getCarDetail().getCarPlateNo());
		}
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.left_tv_item, list));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_middle.setText(mlist.get(position).getCarDetail()
						.getCarPlateNo() + "");
				// The filter is stored before reloading, so later pull-down and pull-up requests
				// keep the same car.
				currentCarId = mlist.get(position).getCarId();
				getNew(mlist.get(position).getCarId(), false);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		Window diaWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = diaWindow.getAttributes();
		// The dialog is anchored at the top left and shifted down by the title bar's measured
		// height, so it opens below the bar, drawn at 0.8 opacity.
		diaWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = img_left.getMeasuredHeight();
		lp.y = llo_tittle_parent.getMeasuredHeight();
		lp.alpha = 0.8f;
		diaWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 获取我的车
	 */
	public void getMyCars() {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=car/GetMycarsV15");
		RFRequestManager manager = RFRequestManager.getInstance();
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					ArrayList<CarInfo> list = (ArrayList<CarInfo>) res
							.getList("result", "carInfos", new CarInfo());
					if (list != null) {
						initDialog(list);
					}
				}
				// Page 1 loads whether or not the car list arrived, here and in the failure case,
				// so the order list always gets its first load.
				getNew(currentCarId, true);
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				getNew(currentCarId, true);
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		// This request sends an empty parameter map.
		manager.post(map, callBack, SessionManager.getInstance().getToken());

	}
}
