/*
 * Hosts the renter's order while the car is in use: it takes an order from its arguments and
 * refetches the full detail from the server. From the delivery way and the order status it puts
 * one child screen into fragemnt_use_car. Ways 0 and 1 go straight to the handover or in-use
 * screen. Any other way first shows a fuel-fee child, whose calSucceed callback then leads to the
 * same handover logic with the chosen pay type. Activity results are forwarded to the in-use
 * child, and a tap on the deposit text is passed to the host through Uc2ZjCallBack.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class Fragment_ZuKeOrder_UseCar extends ParentFragment implements
		Fragment_ZKOrder_YouFei.CalYouFeiSucceedListener, View.OnClickListener {

	private View mContentView;
	private OrderDetail orderDetail;
	/**
	 * Set by the host through setUcZjCallBack; without it a tv_yajin_status tap does nothing.
	 */
	private Uc2ZjCallBack uc_callback;
	private TextView tv_order_status;
	private TextView tv_yajin_status;
	/**
	 * Taken from the refetched order's car and handed to the in-use child.
	 */
	private String carId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.zuke_useing_car, null);
		// The "order" argument is required; if it is absent, no view is returned and both initView
		// and the fetch are skipped.
		orderDetail = (OrderDetail) getArguments().getSerializable("order");
		if (orderDetail == null)
			return null;
		initView();

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		if (orderDetail != null) {

			// The fetch starts here, after onCreateView, because its result writes into
			// tv_order_status.
			getOrderDetail(orderDetail.getOrderId());
		}
	}

	/**
	 * Posts the orderId with the session token and shows a loading dialog. On success it replaces
	 * the argument's order with the server's copy and picks the child screen; a false status shows
	 * result.msg, and a transport failure is silent.
	 */
	public void getOrderDetail(String orderId) {

		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carrental.example/index.php?r=order/getOrderDetail");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				// A late answer, for a fragment that has since been replaced or detached, does nothing.
				if (!isAdded())
					return;

				if (res.getBoolean("status")) {
					orderDetail = res.getRFEntityObj("result", "orderinfo",
							new OrderDetail());
					carId = orderDetail.getOrderCar().getCarId();
					replaceFragment();
				} else {
					UHelper.showToast(getActivity(),
							res.getString("result", "msg"));
				}

			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	private void initView() {

		tv_order_status = (TextView) mContentView
				.findViewById(R.id.tv_order_status);
		tv_yajin_status = (TextView) mContentView
				.findViewById(R.id.tv_yajin_status);

		tv_yajin_status.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Fragment_ZK_UseingCar children receive the result. The null check covers the case
		// where no child has been added yet.
		List<Fragment> list = getChildFragmentManager().getFragments();
		if (list != null)
			for (Fragment f : list) {
				if (f instanceof Fragment_ZK_UseingCar) {
					f.onActivityResult(requestCode, resultCode, data);
				}

			}
	}

	private void replaceFragment() {

		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// Example: a way of 0 or 1 goes straight to dangMianJiaoChe with that value; a way of 2
		// shows the fee child, and the handover waits for calSucceed with the type picked there.
		if (orderDetail.getPertorlWay() == 0 || orderDetail.getPertorlWay() == 1)
			dangMianJiaoChe(manager, transaction, orderDetail.getPertorlWay());
		else
			selectYouPayType(manager, transaction);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager by reflection, so the
			// next getChildFragmentManager call builds a new manager. If the field is not found,
			// the RuntimeException ends the app.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The fee child gets the owner's phone and the order id, and reports back through calSucceed
	 * because this fragment is set as its listener.
	 */
	private void selectYouPayType(FragmentManager manager,
			FragmentTransaction transaction) {

		Fragment_ZKOrder_YouFei fragmnet;

		fragmnet = new Fragment_ZKOrder_YouFei();
		fragmnet.setListener(this);

		Bundle bundle = new Bundle();
		bundle.putString("phone", orderDetail.getOrderOwner().getPhone());
		bundle.putString("id", orderDetail.getOrderId());
		fragmnet.setArguments(bundle);

		transaction.replace(R.id.fragemnt_use_car, fragmnet,
				Fragment_ZKOrder_YouFei.class.getName());
		
		// commitAllowingStateLoss lets this run from an async callback even after the state has
		// been saved, where commit would throw; the isAdded check skips it once the fragment is
		// detached.
		if (isAdded())
			transaction.commitAllowingStateLoss();
	}

	private int payWay = -1;
	@SuppressWarnings("unused")
	private void waitForCar(FragmentManager manager,
			FragmentTransaction transaction, int payWay) {

		// Reuses a child already registered under its class-name tag, if one exists, before
		// setting its arguments.
		tv_order_status.setText(getString(R.string.wait_use_car));
		FragmentWaitForCar fragmnet = (FragmentWaitForCar) manager
				.findFragmentByTag(FragmentWaitForCar.class.getName());

		if (fragmnet == null)
			fragmnet = new FragmentWaitForCar();

		Bundle bundle = new Bundle();
		bundle.putString("phone", orderDetail.getOrderOwner().getPhone());
		bundle.putString("id", orderDetail.getOrderId());
		bundle.putString("starttime", orderDetail.getOrderStartTime());
		bundle.putString("endtime", orderDetail.getOrderEndTime());
		bundle.putInt("type", payWay);
		fragmnet.setArguments(bundle);
		transaction.replace(R.id.fragemnt_use_car, fragmnet,
				FragmentWaitForCar.class.getName());
		
		
		if (isAdded())
			transaction.commitAllowingStateLoss();
	}

	/**
	 * Statuses 4, 5 and 6 get the in-use child with the order and carId; status 2 gets the
	 * handover child with the pay type. Any other status commits nothing and leaves the wait text.
	 */
	private void dangMianJiaoChe(FragmentManager manager,
			FragmentTransaction transaction, int payWayType) {

		// Statuses 4–6 overwrite it with the in-use text.
		tv_order_status.setText(getString(R.string.wait_use_car));
		if (isAdded()) {

			// 当订单状态是延迟，续租，或者是，正在用车的时候
			if (orderDetail.getOrderStatus() == 4
					|| orderDetail.getOrderStatus() == 5
					|| orderDetail.getOrderStatus() == 6) {

				// The current time, formatted as "yyyy-MM-dd HH:mm:ss", is compared with the
				// order's end time; both outcomes set the same label and install the same in-use
				// child.
				if (DateUtil.isChaoShi(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), orderDetail
						.getOrderEndTime())) {

					tv_order_status.setText(getString(R.string.yongchezhong));
					// 向租客显示用车中...
					Fragment_ZK_UseingCar fragment = new Fragment_ZK_UseingCar();
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderDetail", orderDetail);
					bundle.putString("carId", carId);
					fragment.setArguments(bundle);
					transaction.replace(R.id.fragemnt_use_car, fragment);
					transaction.commitAllowingStateLoss();

					
					
				} else {

					tv_order_status.setText(getString(R.string.yongchezhong));
					// 向租客显示用车中...
					Fragment_ZK_UseingCar fragment = new Fragment_ZK_UseingCar();
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderDetail", orderDetail);
					bundle.putString("carId", carId);
					fragment.setArguments(bundle);
					transaction.replace(R.id.fragemnt_use_car, fragment);
					transaction.commitAllowingStateLoss();
				}
			}
			else if (orderDetail.getOrderStatus() == 2) {
				// 接车，前半部分页面
				Fragment_ZK_DangMianJiaoChe fragment = new Fragment_ZK_DangMianJiaoChe();
				// The pay type goes along so the handover child knows which way was chosen.
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderDetail", orderDetail);
				bundle.putInt("type", payWayType);
				fragment.setArguments(bundle);
				transaction.replace(R.id.fragemnt_use_car, fragment);
				transaction.commitAllowingStateLoss();
			}
		}
	}

	@SuppressWarnings("unused")
	public void useCar(FragmentManager manager, FragmentTransaction transaction) {

		// Same tag-reuse pattern as the wait screen, but without a pay type; it commits without
		// checking isAdded.
		Fragment_UseCar fragmnet = (Fragment_UseCar) manager
				.findFragmentByTag(Fragment_UseCar.class.getName());

		if (fragmnet == null)
			fragmnet = new Fragment_UseCar();

		Bundle bundle = new Bundle();
		bundle.putString("phone", orderDetail.getOrderOwner().getPhone());
		bundle.putString("id", orderDetail.getOrderId());
		bundle.putString("starttime", orderDetail.getOrderStartTime());
		bundle.putString("endtime", orderDetail.getOrderEndTime());
		fragmnet.setArguments(bundle);
		transaction.replace(R.id.fragemnt_use_car, fragmnet,
				Fragment_UseCar.class.getName());
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void calSucceed(int payWayType) {

		// A fresh transaction is needed because the one from replaceFragment was already committed
		// by selectYouPayType.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		dangMianJiaoChe(manager, transaction, payWayType);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_yajin_status:

			// The deposit-status tap is handed to the host; this fragment does not change its own
			// view here.
			if (uc_callback != null) {
				uc_callback.disUcZjView();
			}
			break;

		default:
			break;
		}

	}

	public void setUcZjCallBack(Uc2ZjCallBack uc_callback) {
		this.uc_callback = uc_callback;
	}

	/**
	 * Implemented by the host to react to a tap on the deposit status.
	 */
	public static interface Uc2ZjCallBack {
		public void disUcZjView();
	}
}
