/*
 * Shows the renter's own page: each time it resumes, it asks the server for the current user
 * status with the session token. On success it saves that user in the application object and fills
 * the name, the avatar and either the identity-check prompt or the current rent order summary.
 * Clicks open settings, identity verification, the order detail or the full order list, or hand
 * control to the host through CheZuCallBack. The host must call setCallBack; without it the
 * tv_chezu tap does nothing.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.ZhuKeDingDanList;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

public class Fragment_ZuKe extends ParentFragment implements
		View.OnClickListener,ClientApp.OrderForceCancelListener {

	private View mcontentView;
	private TextView tv_name;
	private CircleImageView cImg_head;
	private ImageView img_set;

	private TextView tv_chezu;
	private LinearLayout layout_shenfen_yanzheng;
	private LinearLayout layout_zuke_dingdan;
	private TextView tv_cartype;
	private TextView tv_rent_status;
	private TextView tv_shenfen_yanzheng;// 身份验证
	private LinearLayout layout_rent_order;
	private TextView tv_all_order;
	private ImageView cimg_head;

	/**
	 * Stays null until the host calls setCallBack.
	 */
	private CheZuCallBack callBack;
	/**
	 * Filled only by a successful status request; setData and the order-row click both read it, so
	 * they reflect the most recent fetch.
	 */
	private User user;
	/**
	 * Assigned in onActivityCreated and used inside the request callback to reach the application
	 * object that stores the user.
	 */
	private Context mContext;

	/**
	 * Implemented by the host to switch this screen over to the CheZu view when tv_chezu is
	 * tapped.
	 */
	public static interface CheZuCallBack {
		public void changeToCheZu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root view.
		mcontentView = inflater.inflate(R.layout.fragment_zuke, null);
		initView();
		return mcontentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Refetches on every resume, so returning from verification or an order screen shows the
		// current state.
		getUserStatus();
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
	}
	
	/**
	 * Binds every view once per created view; setData and setImage write into these fields, so
	 * this must run first.
	 */
	private void initView() {

		tv_name = (TextView) mcontentView.findViewById(R.id.tv_name);
		cImg_head = (CircleImageView) mcontentView.findViewById(R.id.cImg_head);
		img_set = (ImageView) mcontentView.findViewById(R.id.img_set);
		img_set.setOnClickListener(this);
		tv_chezu = (TextView) mcontentView.findViewById(R.id.tv_chezu);

		layout_shenfen_yanzheng = (LinearLayout) mcontentView
				.findViewById(R.id.layout_shenfen_yanzheng);
		layout_zuke_dingdan = (LinearLayout) mcontentView
				.findViewById(R.id.layout_zuke_dingdan);

		tv_cartype = (TextView) mcontentView.findViewById(R.id.tv_cartype);
		tv_rent_status = (TextView) mcontentView
				.findViewById(R.id.tv_rent_status);

		tv_shenfen_yanzheng = (TextView) mcontentView
				.findViewById(R.id.tv_shenfen_yanzheng);

		layout_rent_order = (LinearLayout) mcontentView
				.findViewById(R.id.layout_rent_order);

		tv_all_order = (TextView) mcontentView.findViewById(R.id.tv_all_order);

		// A second head image, separate from cImg_head: this one shows the order's car picture,
		// while cImg_head shows the user's avatar.
		cimg_head = (ImageView) mcontentView.findViewById(R.id.cimg_head);

		tv_chezu.setOnClickListener(this);
		tv_shenfen_yanzheng.setOnClickListener(this);
		tv_all_order.setOnClickListener(this);
		layout_rent_order.setOnClickListener(this);
	}

	private void setData() {

		// The name and avatar are set first, whatever the verification state turns out to be.
		setImage();
		// renterIsActived 租客是否实名验证状态 0：否 1：是
		if (user.getRenterIsActived() == 0) {
			// Unverified renters see only the verification prompt; the order block is hidden.
			layout_shenfen_yanzheng.setVisibility(View.VISIBLE);
			layout_zuke_dingdan.setVisibility(View.GONE);
		} else {
			layout_shenfen_yanzheng.setVisibility(View.GONE);
			layout_zuke_dingdan.setVisibility(View.VISIBLE);
			// The order row is shown only when a renter order exists and its orderId is non-empty;
			// otherwise it is hidden further down.
			if (user.getRenter() != null
					&& user.getRenter().getRent_Order() != null
					&& !StringUtils.isEmpty(user.getRenter().getRent_Order()
							.getOrderId())) {
				layout_rent_order.setVisibility(View.VISIBLE);

				// The card type is turned into text with + "", so a null value becomes the text
				// "null" and is filtered out here; in that case tv_cartype keeps whatever text it
				// had.
				if (!StringUtils.isEmpty(user.getRenter().getRent_Order()
						.getCardType() + "")
						&& !"null".equals(user.getRenter().getRent_Order()
								.getCardType() + "")) {

					tv_cartype.setText(user.getRenter().getRent_Order()
							.getCardType() + "");
				}

				/*
				 * status 订单状态 0:待支付(租金和保险) 1：待支付押金 2：待用车 3：订单取消 4：正常用车中；5：延迟用车
				 * 6：续租用车中 7: 租客已还车
				 */
				if (user.getRenter().getRent_Order().getStatus() < 8) {
					// Codes 0 to 7 each map to a label, and any status of 8 or more shows "已完成"
					// (for example, 9). A negative status matches no branch and leaves the old
					// text.
					if (user.getRenter().getRent_Order().getStatus() == 0) {
						tv_rent_status.setText("等待支付租金和保险");
					} else if (user.getRenter().getRent_Order().getStatus() == 1) {
						tv_rent_status.setText("等待支付押金");
					} else if (user.getRenter().getRent_Order().getStatus() == 2) {
						tv_rent_status.setText("等待用车");
					} else if (user.getRenter().getRent_Order().getStatus() == 3) {
						tv_rent_status.setText("订单取消");
					} else if (user.getRenter().getRent_Order().getStatus() == 4) {
						tv_rent_status.setText("正常用车中");
					} else if (user.getRenter().getRent_Order().getStatus() == 5) {
						tv_rent_status.setText("延迟用车中");
					} else if (user.getRenter().getRent_Order().getStatus() == 6) {
						tv_rent_status.setText("续租用车中");
					} else if (user.getRenter().getRent_Order().getStatus() == 7) {
						tv_rent_status.setText("租客已还车");
					}

				} else {
					tv_rent_status.setText("已完成");
				}

			} else {

				layout_rent_order.setVisibility(View.GONE);
			}

			if (user.getRenter() != null
					&& user.getRenter().getRent_Order() != null) {
				// The car image loads whenever an order object exists, even when its orderId is
				// empty and the row is hidden.
				BitmapHelper.getBaseBitmapUtils().display(
						cimg_head,
						user.getRenter().getRent_Order().getCarImage());
			}
		}

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_set:// 设置

			Intent sintent = new Intent(getActivity(), SettingActivity.class);
			startActivity(sintent);

			break;
		case R.id.tv_chezu:// 出租

			if (callBack != null) {

				callBack.changeToCheZu();
			}

			break;
		case R.id.tv_shenfen_yanzheng:// 身份验证

			((ClientApp)getActivity().getApplication()).EventTongJIFragment(getActivity(), "Menu_zk_verify");
			
			// The verification tap is first recorded as the "Menu_zk_verify" event through the
			// application object, then the verification screen opens.
			Intent intent = new Intent(getActivity(), ZukeAuthActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_rent_order:// 租客订单详情

			Intent intent2 = new Intent(getActivity(),
					RenterOrderDetailActivity.class);
			// The guard checks the session's user, but the orderId is read from this fragment's
			// fetched user.
			if (SessionManager.getInstance().getUser() != null
					&& SessionManager.getInstance().getUser().getRenter() != null) {

				intent2.putExtra("orderId", user.getRenter().getRent_Order()
						.getOrderId());
				startActivity(intent2);
			}
			break;

		case R.id.tv_all_order:// 所有订单

			Intent intent3 = new Intent(getActivity(),
					ZhuKeDingDanList.class);
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	public void setCallBack(CheZuCallBack callBack) {
		this.callBack = callBack;
	}

	

	// 获取用户状态
	private void getUserStatus() {
		
		// Posts an empty parameter map with the session token. The loading dialog is off because
		// this runs on every resume.
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.carrental.example/index.php?r=user/getUserStatus");
		RFRequestManager manager = RFRequestManager.getInstance();
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				
				// A false "status" shows the server's result.msg as a toast; a transport failure
				// is silent and leaves the page as it was.
				if (res.getBoolean("status")) {

					user = res.getRFEntityObj("result",
							"userInfo", new User());
					
					// The fetched user is stored in the application together with the raw result
					// before the views are refreshed from it.
					if (user != null) {
						
						((ClientApp) mContext.getApplicationContext()).saveLoginUser(user,res.getResult());
						setData();
						
					}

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
		manager.post(new HashMap<String, Object>(), callBack, SessionManager
				.getInstance().getToken());

	}

	/**
	 * Force-cancel notifications are accepted but cause no change on this page.
	 */
	@Override
	public void orderForceCancel(int status, String orderId, int orderStatus) {
		
	}

	
	/**
	 * Writes the name and, only for a non-empty headImage, loads the avatar; with an empty one the
	 * avatar view keeps its previous image.
	 */
	public void setImage() {
		if (user != null) {
			tv_name.setText(user.getName() + "");
			if (!StringUtils.isEmpty(user.getHeadImage())) {
				LogUtils.i(" Image address is " + user.getHeadImage());
				BitmapHelper.getBaseBitmapUtils().display(cImg_head,
						user.getHeadImage() + "");
			} else {
				LogUtils.i(" Image is null !");
			}

		}
	}
}
