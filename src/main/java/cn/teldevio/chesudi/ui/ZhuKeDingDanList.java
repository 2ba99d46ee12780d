/*
 * Shows the logged-in user's orders as a paged pull-to-refresh list, sending type 0 and the page
 * number with each request. Pulling down (and opening the screen) reloads page 1 and replaces the
 * list. Pulling up requests the next page and appends it. The server's hasMore flag decides
 * whether pull-up stays enabled. The shared page counter index is rolled back when loading more
 * fails. After each successful response, either the list or the empty-state layout is shown.
 * Tapping an order opens its detail screen with its ids and status.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.order.RenterOrderAdapter;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 租客的订单列表
 */
public class ZhuKeDingDanList extends UIParent implements OnClickListener,
		OnItemClickListener, OnRefreshListener2 {

	private ImageView img_left; // 左侧的返回

	private TextView tv_middle;

	private PullToRefreshListView listview;

	private LinearLayout llo_no_dingdan;

	private RenterOrderAdapter adapter;

	/**
	 * Holds the rows behind the adapter. getNew swaps in a fresh page, and loadMore appends to it.
	 */
	private ArrayList<OrderDetail> listOrder;

	private ProgressBar pbar;

	/**
	 * Page number, starting at 1. It points at the last page loaded successfully.
	 */
	private int index;

	private RelativeLayout rlo_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhukediangdanlist);
		// Created before the first request, so later clear() and addAll() calls always have a list
		// to act on.
		listOrder = new ArrayList<OrderDetail>();
		adapter = new RenterOrderAdapter(this);
		initView();
		getNew();
	}

	private void initView() {
		initTittle();
		initListView();
	}

	private void initTittle() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setText(getString(R.string.wodedingdan));
		img_left.setOnClickListener(this);
	}

	private void initListView() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		llo_no_dingdan = (LinearLayout) findViewById(R.id.llo_no_dingdan);
		rlo_lv = (RelativeLayout) findViewById(R.id.rlo_lv);
		pbar = (ProgressBar) findViewById(R.id.pbar);
		listview.setOnItemClickListener(this);
		listview.setOnRefreshListener(this);
	}

	/**
	 * @Description 获取租客的订单列表
	 */
	public void getNew() {
		// A refresh always starts over from page 1, whatever had been loaded before.
		index = 1;
		RFRequestCallBack callBack = new RFRequestCallBack(
				ZhuKeDingDanList.this, "https://api.rentservice.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 0);
		map.put("page", index);
		// No blocking dialog is used. The progress bar and the pull header show loading instead.
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
				LogUtils.i(res.getString("result", "msg"));
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res
							.getList("result", "list", new OrderDetail());
					if (mlist != null) {
						for (OrderDetail order : mlist) {
							LogUtils.i("**************************\n");
							LogUtils.i(order.toString());
							LogUtils.i("**************************\n");
						}
						// The first page replaces the list outright, so rows from earlier pages
						// are dropped.
						listOrder = mlist;
						if (res.getBoolean("result", "hasMore")) {
							// Mode.BOTH enables pull-up for the next page. PULL_FROM_START
							// disables it once the server reports no more pages.
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);
						}
					} else {
						// A successful response with no list empties the screen and disables
						// pull-up.
						listOrder.clear();
						listview.setMode(Mode.PULL_FROM_START);
					}
					adapter.setList(listOrder);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// Runs on every successful response, including a false status, so the empty-state
				// layout reflects whatever the adapter holds.
				setUIEmpty();
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				// On failure only the loading indicators stop. The list and the empty-state view
				// are left as they were.
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		}
	}

	/**
	 * @Description listview的item点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RenterOrderDetailActivity.class);
		// Rows are looked up by id rather than position. This works only if the adapter's item ids
		// equal indexes into listOrder.
		intent.putExtra("orderId", listOrder.get((int) id).getOrderId());
		intent.putExtra("carId", listOrder.get((int) id).getOrderCar()
				.getCarId());
		intent.putExtra("status", listOrder.get((int) id).getStatus());
		startActivity(intent);
	}

	/**
	 * @Description 判断数据为空的话，显示不同的界面
	 */
	private void setUIEmpty() {
		// The adapter's count decides the layout: any rows show the list container, and none shows
		// the no-orders layout.
		if (adapter != null && adapter.getCount() != 0) {
			llo_no_dingdan.setVisibility(View.GONE);
			rlo_lv.setVisibility(View.VISIBLE);
		} else {
			llo_no_dingdan.setVisibility(View.VISIBLE);
			rlo_lv.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getNew();
	}

	/**
	 * @Description 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMore();
	}

	/**
	 * @Description 加载更多
	 */
	public void loadMore() {
		// Moves to the next page before asking for it. If page 2 fails, index falls back to 1, so
		// the next pull-up asks for page 2 again.
		index++;
		RFRequestCallBack callBack = new RFRequestCallBack(
				ZhuKeDingDanList.this, "https://api.rentservice.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 0);
		map.put("page", index);
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
				LogUtils.i(res.getString("result", "msg"));
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res
							.getList("result", "list", new OrderDetail());
					if (mlist != null) {
						for (OrderDetail order : mlist) {
							LogUtils.i("**************************\n");
							LogUtils.i(order.toString());
							LogUtils.i("**************************\n");
						}
						// Appending to the same list the adapter holds keeps the rows already
						// shown.
						listOrder.addAll(mlist);
						if (res.getBoolean("result", "hasMore")) {
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);
						}
					} else {
						// A missing list ends paging without touching the rows already loaded.
						listview.setMode(Mode.PULL_FROM_START);
					}
					adapter.setList(listOrder);
					// The adapter is attached only if none is set yet, so the scroll position on
					// the existing list is kept.
					if (listview.getRefreshableView().getAdapter() == null) {
						listview.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A false status counts as a failed page, so the counter is rolled back.
					index--;
				}
				setUIEmpty();
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				index--;
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}
}
