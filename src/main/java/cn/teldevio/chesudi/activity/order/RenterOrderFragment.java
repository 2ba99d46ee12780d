/*
 * Shows one tab of the renter's orders, filtered by orderStatus, as a paged pull-to-refresh list.
 * onActivityCreated creates the list and adapter. onResume and pull-down call getNew, which
 * requests page 1 and replaces the list, and pull-up calls loadMore, which requests the next page
 * and appends to it. Both send the same post, carrying a status code string built by
 * checkOrderStatus, and set the pull mode from the response's hasMore flag. The shared index field
 * holds the last page loaded, and setUIEmpty switches between the no-orders view and the list
 * after each response.
 */
package cn.teldevio.chesudi.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.MainActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class RenterOrderFragment extends ParentFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listview;
	private RenterOrderAdapter adapter;
	/**
	 * The activity assigns this before the fragment is attached; onActivityCreated copies it into
	 * the adapter, so later changes do not reach the adapter.
	 */
	int orderStatus;// 1进行；2已完成,3取消

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter are created here, before onResume's getNew and its callbacks use
		// them.
		listOrder = new ArrayList<OrderDetail>();
		adapter = new RenterOrderAdapter(getActivity());
		adapter.orderStatus = orderStatus;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request runs only while the fragment is attached, since building the callback needs
		// getActivity().
		if (isAdded()) {
			getNew();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.renter_pager, null);
		initView(v);

		return v;
	}

	private LinearLayout llo_no_dingdan;
	private RelativeLayout rlo_lv;
	private ProgressBar pbar;
	private ImageView quzhaoche;

	private void initView(View v) {
		listview = (PullToRefreshListView) v.findViewById(R.id.listview);
		llo_no_dingdan = (LinearLayout) v.findViewById(R.id.llo_no_dingdan);
		rlo_lv = (RelativeLayout) v.findViewById(R.id.rlo_lv);
		pbar = (ProgressBar) v.findViewById(R.id.pbar);
		quzhaoche = (ImageView) v.findViewById(R.id.quzhaoche);
		quzhaoche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("type", 11);
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), RenterOrderDetailActivity.class);
				// The id comes from the adapter's getItemId, which is the row position, so it
				// indexes listOrder directly and picks the same order the row shows.
				intent.putExtra("orderId", listOrder.get((int) id).getOrderId());
				intent.putExtra("carId", listOrder.get((int) id).getOrderCar().getCarId());
				intent.putExtra("status", listOrder.get((int) id).getStatus());
				startActivity(intent);
			}
		});
		// The fragment handles both directions: pull-down reloads and pull-up pages.
		listview.setOnRefreshListener(this);
	}

	private ArrayList<OrderDetail> listOrder;

	public void getNew() {
		// Paging restarts at 1 so a following loadMore asks for page 2.
		index = 1;
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.rentapp.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 0);
		map.put("page", index);
		checkOrderStatus(map);
		// No loading dialog is shown; the progress bar and the pull header indicate activity
		// instead.
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
				LogUtils.i(res.getString("result", "msg"));
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res.getList("result", "list",
							new OrderDetail());
					if (mlist != null) {
						for (OrderDetail order : mlist) {
							LogUtils.i("**************************\n");
							LogUtils.i(order.toString());
							LogUtils.i("**************************\n");
						}
						// The new page replaces the whole list, and the adapter receives this same
						// reference below.
						listOrder = mlist;
						// When hasMore is true, both pull directions are enabled; otherwise only
						// pull-down stays, so pull-up cannot request pages past the end.
						if (res.getBoolean("result", "hasMore")) {
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);
						}
					} else {
						// A successful response without a list empties the shown orders.
						listOrder.clear();
						listview.setMode(Mode.PULL_FROM_START);
					}
					adapter.setList(listOrder);
					// The adapter is attached here, so the list view has no adapter until the
					// first successful reload.
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// This runs even when status is false, so the empty view matches whatever the
				// adapter currently holds.
				setUIEmpty();
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				// On failure the list is left as it was; only the progress indicators stop.
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());

	}

	private void setUIEmpty() {
		// A null adapter or zero rows shows the no-orders layout and hides the list container.
		if (adapter == null || adapter.getCount() == 0) {
			llo_no_dingdan.setVisibility(View.VISIBLE);
			rlo_lv.setVisibility(View.GONE);
		} else {
			llo_no_dingdan.setVisibility(View.GONE);
			rlo_lv.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNew();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private int index = 1;

	public void loadMore() {
		// The index is raised before the request: after getNew leaves it at 1, the first pull-up
		// asks for page 2.
		++index;
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(), "https://api.rentapp.example/index.php?r=order/getList");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 0);
		map.put("page", index);
		checkOrderStatus(map);
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
				LogUtils.i(res.getString("result", "msg"));
				if (res.getBoolean("status")) {
					ArrayList<OrderDetail> mlist = (ArrayList<OrderDetail>) res.getList("result", "list",
							new OrderDetail());
					if (mlist != null) {
						for (OrderDetail order : mlist) {
							LogUtils.i("**************************\n");
							LogUtils.i(order.toString());
							LogUtils.i("**************************\n");
						}
						// The page is appended to the existing list rather than replacing it.
						listOrder.addAll(mlist);
						if (res.getBoolean("result", "hasMore")) {
							listview.setMode(Mode.BOTH);
						} else {
							listview.setMode(Mode.PULL_FROM_START);
						}
					} else {
						listview.setMode(Mode.PULL_FROM_START);
					}
					// The adapter was already attached by getNew, so only a data refresh is
					// needed.
					adapter.setList(listOrder);
					adapter.notifyDataSetChanged();
				} else {
					// The index is rolled back so the next pull-up retries the same page. For
					// example, a failed page 3 returns index to 2, and the retry asks for 3 again.
					--index;
				}
				setUIEmpty();
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
				// A transport failure rolls back the index the same way as a false status.
				--index;
				pbar.setVisibility(View.GONE);
				listview.onRefreshComplete();
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());

	}

	/**
	 * Turns the tab's orderStatus into a comma-separated code string under the "orderStatus" key.
	 * Values 1 and 2 have their own lists; any other value, including 3, sends "3".
	 */
	private void checkOrderStatus(
			HashMap<String, Object> map) {
		StringBuffer buffer = new StringBuffer();
		if(orderStatus == 1){
			buffer.append("0,1,2,4,5,6,7");
		}else if(orderStatus == 2){
			buffer.append("8,9,10,11");
		}else{
			buffer.append("3");
		}
		map.put("orderStatus", buffer.toString());
	}

}
