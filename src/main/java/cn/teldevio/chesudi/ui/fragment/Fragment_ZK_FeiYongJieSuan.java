/*
 * Shows the renter's settlement screen for one order. onCreateView reads the order from the
 * "order" argument, and onActivityCreated then binds the views and swaps one of three child
 * fragments into the fragment_jiesuan container according to the order's return and deposit flags.
 * A click either opens the car-condition photo screen, starts a call confirmation for the owner or
 * for support, or is passed to one of two callbacks the host supplies. onDetach clears the support
 * library's child fragment manager by reflection, so a later attach starts with a new one.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.ui.CheKuangPhotoView;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租客端订单费用结算
 * 
 * 
 */
public class Fragment_ZK_FeiYongJieSuan extends ParentFragment implements
		View.OnClickListener {

	private LinearLayout llo_lianxi_chezu;
	private LinearLayout llo_lianxi_kefu;
	private Button btn_chekuang;
	private Button btn_pinjia;
	/**
	 * Set only in onCreateView; while it is null no view was built, and onActivityCreated skips
	 * all setup.
	 */
	private OrderDetail orderDetail;
	private View mContentView;
	private ImageView img_pingjia;
	private TextView tv_pingjia;
	private ImageView img_zhifu_wancheng;
	/**
	 * Supplied through setPingJIaCallBack; while it is null, taps on both rating controls are
	 * ignored.
	 */
	private PingJiaCallBack mcallBack;
	private TextView tv_yajin_status;
	/**
	 * Supplied through setFyZjCallBack; while it is null, a tap on the deposit status text does
	 * nothing.
	 */
	private FY2ZJCallBack zj_callBack;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Callers must put the order under the key "order", while the child fragments built below
		// receive it under "orderdetail".
		orderDetail = (OrderDetail) getArguments().getSerializable("order");

		if (orderDetail == null) {
			UHelper.showToast(getActivity(), R.string.order_bucunzai);
			// Returning null leaves the fragment without a view, which is why onActivityCreated
			// checks orderDetail again.
			return null;
		}

		mContentView = inflater.inflate(R.layout.layout_zk_feiyong_jiesuan,
				null);
		return mContentView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 订单不存在时没有界面可初始化
		if (orderDetail == null) {
			return;
		}

		initView();

		// Picks the child screen: an order not yet returned gets step 1, a returned order whose
		// deposit is not returned gets step 3, and any other order gets step 4; e.g. returnOrder 1
		// with returnDeposit 0 selects 3.
		if (orderDetail.getReturnOrder() == 0) {
			replaceFragment(1);
		} else if (orderDetail.getReturnDeposit() == 0) {
			replaceFragment(3);
		} else {
			replaceFragment(4);
		}

		// Only statuses 9 and 11 show the rating image, although initView already reacts to every
		// status above 7; status 8 thus gets the payment-complete image and a clickable rating
		// text but no rating image.
		if (orderDetail.getOrderStatus() == 9
				|| orderDetail.getOrderStatus() == 11) {
			img_pingjia.setVisibility(View.VISIBLE);
		} else {
			img_pingjia.setVisibility(View.GONE);
		}

	}

	private void initView() {
		btn_chekuang = (Button) mContentView.findViewById(R.id.btn_chekuang);
		llo_lianxi_chezu = (LinearLayout) mContentView
				.findViewById(R.id.llo_lianxi_chezu);
		llo_lianxi_kefu = (LinearLayout) mContentView
				.findViewById(R.id.llo_lianxi_kefu);
		btn_pinjia = (Button) mContentView.findViewById(R.id.btn_pinjia);
		img_pingjia = (ImageView) mContentView.findViewById(R.id.img_pingjia);
		img_zhifu_wancheng = (ImageView) mContentView
				.findViewById(R.id.img_zhifu_wancheng);

		btn_pinjia.setOnClickListener(this);
		btn_chekuang.setOnClickListener(this);
		llo_lianxi_chezu.setOnClickListener(this);
		llo_lianxi_kefu.setOnClickListener(this);

		tv_pingjia = (TextView) mContentView.findViewById(R.id.tv_pingjia);

		tv_yajin_status = (TextView) mContentView
				.findViewById(R.id.tv_yajin_status);
		tv_yajin_status.setOnClickListener(this);

		if (orderDetail.getOrderStatus() > 7) {
			tv_pingjia.setOnClickListener(this);
			img_zhifu_wancheng.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the private child manager field of the support Fragment class after detach,
			// so the next getChildFragmentManager call builds a new manager instead of reusing the
			// one bound to the old activity; the field name must match the support library, or
			// detaching throws a RuntimeException.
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
	 * Acts on 1, 3 or 4; any other value, including 2, begins a transaction and commits nothing.
	 * Status 4 also shows the payment-complete image whatever the order status is.
	 */
	public void replaceFragment(int status) {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (status == 1) {
			fristFragment(manager, transaction);
		} else if (status == 2) {

		} else if (status == 3) {
			thirdFragment(manager, transaction);

		} else if (status == 4) {

			img_zhifu_wancheng.setVisibility(View.VISIBLE);

			fourFragment(manager, transaction);

		}

	}

	/**
	 * Each of the three builders wraps the same orderDetail in a new Bundle under "orderdetail",
	 * replaces whatever child sits in fragment_jiesuan and commits right away.
	 */
	private void fristFragment(FragmentManager manager,
			FragmentTransaction transaction) {

		Fragment_ZK_JieSuan_Frist fragment_frist = new Fragment_ZK_JieSuan_Frist();

		Bundle bundle = new Bundle();

		bundle.putSerializable("orderdetail", orderDetail);

		fragment_frist.setArguments(bundle);

		transaction.replace(R.id.fragment_jiesuan, fragment_frist);
		transaction.commit();

	}

	private void thirdFragment(FragmentManager manager,
			FragmentTransaction transaction) {

		Fragment_ZK_JieSuan_Third fragment_frist = new Fragment_ZK_JieSuan_Third();

		Bundle bundle = new Bundle();

		bundle.putSerializable("orderdetail", orderDetail);

		fragment_frist.setArguments(bundle);

		transaction.replace(R.id.fragment_jiesuan, fragment_frist);
		transaction.commit();

	}

	private void fourFragment(FragmentManager manager,
			FragmentTransaction transaction) {

		Fragment_ZK_JieSuan_Fourth fragment_frist = new Fragment_ZK_JieSuan_Fourth();

		Bundle bundle = new Bundle();

		bundle.putSerializable("orderdetail", orderDetail);

		fragment_frist.setArguments(bundle);

		transaction.replace(R.id.fragment_jiesuan, fragment_frist);
		transaction.commit();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_chekuang:
			Intent intent = new Intent(getActivity(), CheKuangPhotoView.class);
			intent.putExtra("orderId", orderDetail.getOrderId());
			startActivity(intent);
			break;
		case R.id.llo_lianxi_chezu:

			((ClientApp) getActivity().getApplication())
					.EventTongJIFragment(getActivity(),
							"Order_zk_fyjs_lxcz");

			// When the owner's phone is empty, lianXiCheZhu shows a toast instead of the call
			// dialog.
			lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
			break;
		case R.id.llo_lianxi_kefu:

			((ClientApp) getActivity().getApplication())
					.EventTongJIFragment(getActivity(),
							"Order_zk_fyjs_lxkf");

			lianXiKeFu();
			break;
		case R.id.btn_pinjia:

			if (mcallBack != null) {
				mcallBack.go2PingJia();
			}
			break;
		case R.id.tv_pingjia:
			if (mcallBack != null)
				mcallBack.go2PingJia();

			break;
		case R.id.tv_yajin_status:
			if (zj_callBack != null) {
				zj_callBack.disFYZjView();
			}

			break;

		}
	}

	// 去联系车主
	private void lianXiCheZhu(String num) {
		if (StringUtils.isEmpty(num)) {
			UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
		} else {
			Utils.showTelConfirmDialog(getActivity(), num);
		}
	}

	// 联系客服
	private void lianXiKeFu() {
		// The support number is stored as JSON text holding a "tel" array; an empty value or the
		// literal text "null" means support is unavailable.
		String kefu = ((ClientApp) getActivity().getApplication()).getKeFuNum();
		if (StringUtils.isEmpty(kefu) || "null".equals(kefu)) {
			UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
			return;
		}

		LogUtils.i("解析出电话号码 == " + kefu);

		try {
			JSONObject json = new JSONObject(kefu);

			// A missing "tel" key throws JSONException, which is only printed, so the user sees
			// nothing.
			JSONArray ja = json.getJSONArray("tel");

			if (ja == null || ja.length() == 0)
				return;

			final ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < ja.length(); i++) {
				String str = ja.getString(i);
				list.add(str);
			}

			// A single number skips the chooser and goes straight to the call confirmation.
			if (list != null && list.size() == 1) {
				contactKeFu(list.get(0));
				return;
			}

			// With two or more numbers a list dialog lets the user pick one; tapping an item opens
			// the call confirmation for that number and closes the list.
			final Dialog dialog = new Dialog(getActivity(),
					R.style.MyDialogStyle_an);
			View dialog_view = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_item_list, null);
			dialog.setContentView(dialog_view);
			ListView listview = (ListView) dialog_view.findViewById(R.id.list);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.simple_text, list);

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					contactKeFu(list.get(position));
					dialog.dismiss();
				}
			});

			dialog.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void contactKeFu(String str) {
		Utils.showTelConfirmDialog(getActivity(), str);
	}

	public void setPingJIaCallBack(PingJiaCallBack callBack) {
		mcallBack = callBack;
	}

	public void setFyZjCallBack(FY2ZJCallBack zjCallback) {
		zj_callBack = zjCallback;
	}

	/**
	 * The host implements this to open the rating screen; both rating controls call it.
	 */
	public interface PingJiaCallBack {
		public void go2PingJia();
	}

	/**
	 * The host implements this; it runs when the deposit status text is tapped.
	 */
	public interface FY2ZJCallBack {
		public void disFYZjView();
	}

}
