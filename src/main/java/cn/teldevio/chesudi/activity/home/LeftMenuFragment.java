/*
 * Builds the side menu, which shows an intro panel to signed-out users and, once logged in, a user
 * panel with two role tabs: renter and car owner. onCreateView inflates the layout and caches
 * every view through initview. onResume registers for push notices and calls checkUserStatus,
 * which reads the saved role from per-phone SharedPreferences and, when logged in, passes it to
 * changeIndity to persist and display that tab. changeIndity ends by requesting user status. A
 * successful response stores the parsed User in mUserInfo and calls setData to fill the name,
 * avatar and active role menu, while a false status clears the session through tokenWrong.
 */
package cn.teldevio.chesudi.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.activity.carmanagement.CarListActivity;
import cn.teldevio.chesudi.activity.order.CarOwnerOrderActivity;
import cn.teldevio.chesudi.activity.order.RenterOrderActivity;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CheZhuOrderDetailActivity;
import cn.teldevio.chesudi.ui.ChezhuCitizenIdAuthActivity;
import cn.teldevio.chesudi.ui.ChezhuYaoyueActivity;
import cn.teldevio.chesudi.ui.ChezhuZhengjianAuthActivity2;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.ui.ZukeYaoyueActivity;
import cn.teldevio.chesudi.user.RegisterStep1Activity;
import cn.teldevio.chesudi.user.SettingActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenuFragment extends ParentFragment implements View.OnClickListener, ClientApp.LoginSucceedCallBack,
		DataCenter.JGPushMessage {

	/**
	 * These are the values stored under "shenfen_type" and held in mUserType; changeIndity treats
	 * any value other than TYPE_CHEZU as the renter tab.
	 */
	public static final int TYPE_ZUKE = 1;
	public static final int TYPE_CHEZU = 2;
	/**
	 * Starts on the owner tab (2 equals TYPE_CHEZU); checkUserStatus overwrites it from
	 * preferences whenever a session user exists.
	 */
	private int mUserType = 2;
	/**
	 * Filled from resources in onCreateView, so they are set before any tab switch; the selected
	 * tab title is white and the other blue.
	 */
	private static int COLOR_WHITE;
	private static int COLOR_BLUE;
	/**
	 * The preferences file is named after the current user's phone, so each account on the device
	 * keeps its own tab choice.
	 */
	private String phone;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * 用户未登录显示用介绍页面
	 */
	private View mIntroduce;

	/**
	 * 用户登录后显示
	 */
	private View mUserLayout;
	/**
	 * Its background alternates between left_tab and right_tab to mark which role tab is selected.
	 */
	private View mAuthorBg;
	private View mChezuLayout;
	private View mZukeLayout;
	private TextView mZukeTitle;
	private TextView mChezuTitle;

	private CircleImageView mUserAvatar;
	private TextView mOwnerName;

	// 租客
	private View mZukeCurrentDingdanLayout;
	private ImageView mZukeCurrentDingdanCar;
	private TextView mZukeCurrentDingdanStatus;
	private TextView mZukeCurrentDingdanCarName;
	private View mZukeCurrentDingdanRed;
	private View mZukeDaichuliYaoyue;
	private View mZukeDaichuliYaoyueRed1;
	private View mZukeDingdan;
	private View mZukeDingdanRed2;
	private View mZukeShenfenYangzheng;
	private TextView mZukeShenfenStatus;

	// 出租人
	private View mChezhuCurrentDingdanLayout;
	private CircleImageView mChezhuCurrentDingdanZukeAvatar;
	private TextView mChezhuCurrentDingdanZukeName;
	private TextView mChezhuCurrentDingdanStatus;
	private View mChezhuCurrentDingdanRed;
	private View mChezhuDaichuliYaoyue;
	private View mChezhuDaichuliYaoyueRed1;
	private View mChezhuDingdan;
	private View mChezhuDingdanRed2;
	private View mChezhuCheliangGuanli;

	private View mChezhuShenfenYanzheng;
	private TextView mChezhuShenfenYanzhengStatus;

	/**
	 * Null until the first successful status response. Several click handlers dereference it
	 * directly, so those rows must only be reachable after a response has populated it.
	 */
	private User mUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root.
		View v = inflater.inflate(R.layout.left_menu_all, null);

		// Stored in static fields shared by all instances and overwritten on each view creation.
		COLOR_WHITE = getResources().getColor(R.color.white);
		COLOR_BLUE = getResources().getColor(R.color.left_blue);

		initview(v);

		return v;
	}

	@Override
	public void succeedLogin() {
		// ClientApp calls this after login because checkUserStatus registered the fragment while
		// signed out. It keeps the current mUserType instead of rereading preferences before
		// fetching status.
		mIntroduce.setVisibility(View.GONE);
		mUserLayout.setVisibility(View.VISIBLE);
		getUserStatus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches customer-service info once per activity creation; besides the session token, the
		// request sends no data.
		getCustomerInfo();
	}

	private void getCustomerInfo() {
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.rental.example/index.php?r=app/getCustomerInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Runs silently in the background: no error toast and no loading dialog.
		callBack.setErrorToastEnable(false);
		callBack.setLoadingDialogVisiable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// getJSONObject throws if "customerInfo" is absent; the exception is only printed.
				// The nested getActivity checks skip saving when the fragment was detached before
				// the response arrived.
				JSONObject json = res.getJSONObject("result");
				if (json != null) {
					try {
						JSONObject js = json.getJSONObject("customerInfo");
						if (js != null) {
							if (getActivity() != null) {
								if (getActivity().getApplication() != null) {
									((ClientApp) getActivity().getApplication()).saveKeFuNum(js.toString());
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(map, callBack, SessionManager.getInstance().getToken());
	}

	@Override
	public void onClick(View arg0) {
		// Each clickable row registered in initview, initRenterViews and initChezhuViews routes
		// here by view id.
		switch (arg0.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(getActivity(), RegisterStep1Activity.class);
			// The register screen receives the string extra "type" with value "main".
			intent.putExtra("type", "main");
			startActivity(intent);
			break;
		case R.id.btn_login:
			startActivity(new Intent(getActivity(), UILogin.class));
			break;
		case R.id.setting_layout:
			if (getActivity() != null) {
				Intent intent1 = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.chezhu_current_dingdan_layout:
			gotoNotifyOrder();
			break;
		case R.id.chezhu_shenfen_yanzheng:
			// 车主认证
			doChezhuAuth();
			break;
		case R.id.chezhu_daichuli_yaoyue: {
			Intent intent1 = new Intent(getActivity(), ChezhuYaoyueActivity.class);
			// Opens the owner invitation screen with the integer extra "type" set to 0.
			intent1.putExtra("type", 0);
			startActivity(intent1);
		}
			break;
		case R.id.chezhu_dingdan:
			startActivity(new Intent(getActivity(), CarOwnerOrderActivity.class));
			break;
		case R.id.chezhu_cheliang_guanli:
			startActivity(new Intent(getActivity(), CarListActivity.class));
			break;
		case R.id.zuke_current_dingdan_layout:
			Intent intent2 = new Intent(getActivity(), RenterOrderDetailActivity.class);
			// The session user and its renter are checked, but the order id is read from
			// mUserInfo, so both must hold a renter with a current order.
			if (SessionManager.getInstance().getUser() != null) {
				if (SessionManager.getInstance().getUser().getRenter() != null) {
					intent2.putExtra("orderId", mUserInfo.getRenter().getRent_Order().getOrderId());
					startActivity(intent2);
				}
			}

			break;
		case R.id.zuke_shenfen_yanzheng:
			// 租客认证
			doZukeAuth();
			break;
		case R.id.zuke_daichuli_yaoyue: {
			Intent intent3 = new Intent(getActivity(), ZukeYaoyueActivity.class);
			startActivity(intent3);
		}
			break;
		case R.id.zuke_dingdan:
			startActivity(new Intent(getActivity(), RenterOrderActivity.class));
			break;

		// Both tab titles call changeIndity, which persists the role, redraws the tabs and
		// refetches status.
		case R.id.zuke_title:
			changeIndity(TYPE_ZUKE);
			break;

		case R.id.chezhu_title:
			changeIndity(TYPE_CHEZU);
			break;

		default:
			break;
		}
	}

	private void gotoNotifyOrder() {
		Intent intent = new Intent(getActivity(), CheZhuOrderDetailActivity.class);
		// mUserInfo needs an owner and owner_order here; setChezhuJiaoyiStatus only shows this row
		// when both exist and the order id is non-empty.
		intent.putExtra("id", mUserInfo.getOwner().getOwner_order().getOrderId());
		startActivity(intent);
	}

	private void changeIndity(int type) {
		// The role is saved under "shenfen_type" before the UI changes, and commit writes it
		// synchronously. Every call ends with a network status request, so each tab tap refetches.
		phone = ((ClientApp) getActivity().getApplication()).getUserPhone();
		LogUtils.i("当前用户为：" + phone);
		sp = getActivity().getSharedPreferences(phone, Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putInt("shenfen_type", type);
		editor.commit();

		// For example, type 2 makes the owner title white, the renter title blue and the
		// background right_tab, and shows the owner layout. Type 1, or any other value, selects
		// the renter side.
		if (type == TYPE_CHEZU) {
			mChezuTitle.setTextColor(COLOR_WHITE);
			mZukeTitle.setTextColor(COLOR_BLUE);
			mUserType = TYPE_CHEZU;
			mAuthorBg.setBackgroundResource(R.drawable.right_tab);
			mChezuLayout.setVisibility(View.VISIBLE);
			mZukeLayout.setVisibility(View.GONE);
		} else {
			mChezuTitle.setTextColor(COLOR_BLUE);
			mZukeTitle.setTextColor(COLOR_WHITE);
			mUserType = TYPE_ZUKE;
			mAuthorBg.setBackgroundResource(R.drawable.left_tab);
			mChezuLayout.setVisibility(View.GONE);
			mZukeLayout.setVisibility(View.VISIBLE);
		}
		// The layout visibility set above is applied again by setData once the response arrives,
		// using the same mUserType.
		getUserStatus();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered on every resume and unregistered only in onDestroy; this registration is what
		// lets handlerJGPushMessage be called.
		DataCenter.getInstance(getActivity()).registerJGPushNotice(this);
		// Rechecked on each resume, so returning from login, settings or verification screens
		// redraws the menu.
		checkUserStatus();
	}

	@Override
	public void onDestroy() {
		DataCenter.getInstance(getActivity()).unregisterJGPushNotice(this);
		super.onDestroy();
	}

	public void checkUserStatus() {
		LogUtils.i("是否登录 ？ " + SessionManager.getInstance().isLogin());
		// The saved role is read only when a session user exists and defaults to TYPE_CHEZU when
		// nothing is stored. The login check below is a separate call, so the role read can stay
		// unused.
		if (SessionManager.getInstance().getUser() != null) {
			phone = ((ClientApp) getActivity().getApplication()).getUserPhone();
			sp = getActivity().getSharedPreferences(phone, Context.MODE_PRIVATE);
			mUserType = sp.getInt("shenfen_type", TYPE_CHEZU);
		}
		if (SessionManager.getInstance().isLogin()) {
			mIntroduce.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			// Rewrites the same role to preferences and triggers getUserStatus.
			changeIndity(mUserType);
		} else {
			// When signed out, the fragment registers itself as ClientApp's login callback so
			// succeedLogin runs after a later login.
			mIntroduce.setVisibility(View.VISIBLE);
			mUserLayout.setVisibility(View.GONE);
			((ClientApp) getActivity().getApplication()).setCallback(LeftMenuFragment.this);
		}
	}

	/**
	 * The empty map and the session token form the whole request; the response updates mUserInfo
	 * and redraws the menu.
	 */
	private void getUserStatus() {
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.rental.example/index.php?r=user/getUserStatus");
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
				// A true "status" parses result.userInfo into a User, saves it to ClientApp
				// together with the raw result, and redraws. A false status is handled as an
				// invalid session.
				if (res.getBoolean("status")) {
					mUserInfo = res.getRFEntityObj("result", "userInfo", new User());
					if (getActivity() != null) {
						((ClientApp) getActivity().getApplicationContext()).saveLoginUser(mUserInfo,
								res.getResult());
						LogUtils.v("打印获得的用户状态信息" + new Gson().toJson(mUserInfo));
					}
					// Runs even when the activity is gone; a null parse result reaches setData,
					// which routes it to tokenWrong.
					setData();
				} else {
					tokenWrong();
				}
			}

			@Override
			public void onRequestFailure() {
				// 网络请求失败时保留当前登录状态
			}
		});
		manager.post(map, callBack, SessionManager.getInstance().getToken());
	}

	protected void tokenWrong() {
		// The isAdded guard keeps getActivity from being used while detached. The user info is
		// cleared and the intro panel returns; the mIntroduce check covers views not yet created.
		if (isAdded()) {
			((ClientApp) getActivity().getApplicationContext()).clearUserInfo();
			if (mIntroduce != null) {
				mIntroduce.setVisibility(View.VISIBLE);
				mUserLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void setData() {
		// Called before the null check because setImage ignores a null user itself.
		setImage();
		if (mUserInfo == null) {
			tokenWrong();
		} else {
			// The menu is chosen by the selected tab in mUserType, not by which roles the user may
			// trade in.
			if (mUserType == TYPE_ZUKE) {
				mChezuLayout.setVisibility(View.GONE);
				mZukeLayout.setVisibility(View.VISIBLE);
				setZukeMenu();
			} else {
				mChezuLayout.setVisibility(View.VISIBLE);
				mZukeLayout.setVisibility(View.GONE);
				setChezhuMenu();
			}
		}

	}

	protected void setImage() {
		if (mUserInfo != null) {
			// Shows the name when isZukeKeJiaoyi is true and the phone otherwise. Concatenating
			// with "" turns a null value into the text "null".
			if (mUserInfo.isZukeKeJiaoyi()) {
				mOwnerName.setText("" + mUserInfo.getName());
			} else {
				mOwnerName.setText("" + mUserInfo.getPhone());
			}
			// The avatar is loaded only for a non-empty address; otherwise the previously
			// displayed image stays.
			if (!StringUtils.isEmpty(mUserInfo.getHeadImage())) {
				LogUtils.i(" Image address is " + mUserInfo.getHeadImage());
				BitmapHelper.getBaseBitmapUtils().display(mUserAvatar, mUserInfo.getHeadImage() + "");
			} else {
				LogUtils.i(" Image is null !");
			}
		}
	}

	/**
	 * Makes two independent decisions: trade ability controls the order and invitation rows, and
	 * getRenterIsActived controls the verification row.
	 */
	private void setZukeMenu() {
		/*
		 * If app user is null, hide all Menu option !
		 */
		if (mUserInfo == null) {
			mZukeCurrentDingdanLayout.setVisibility(View.GONE);
			mZukeDaichuliYaoyue.setVisibility(View.GONE);
			mZukeDingdan.setVisibility(View.GONE);
			mZukeShenfenYangzheng.setVisibility(View.GONE);

		} else {
			if (mUserInfo.isZukeKeJiaoyi()) {
				mZukeDaichuliYaoyue.setVisibility(View.VISIBLE);
				mZukeDingdan.setVisibility(View.VISIBLE);
				setZukeJiaoyiStatus();
			} else {
				// When trading is allowed, the current-order row is left to setZukeJiaoyiStatus;
				// here it is hidden outright.
				mZukeCurrentDingdanLayout.setVisibility(View.GONE);
				mZukeDaichuliYaoyue.setVisibility(View.GONE);
				mZukeDingdan.setVisibility(View.GONE);
			}

			if (mUserInfo.getRenterIsActived() == 0) {
				// 未用户认证
				mZukeShenfenYangzheng.setVisibility(View.VISIBLE);
				setZukeAuth();
			} else {
				// 用户已经认证
				mZukeShenfenYangzheng.setVisibility(View.GONE);
			}
		}
	}

	private void setZukeAuth() {
		// Shows the under-review label when isZukeZhengShenhezhong is true and the go-verify
		// prompt otherwise.
		if (mUserInfo.isZukeZhengShenhezhong()) {
			mZukeShenfenStatus.setText("租客身份审核中");
		} else {
			mZukeShenfenStatus.setText("去认证租客");
		}
	}

	/**
	 * The current-order card appears only when the renter, its rent order and a non-empty order id
	 * all exist. Red dots use INVISIBLE rather than GONE, so hidden dots keep their layout space.
	 */
	private void setZukeJiaoyiStatus() {
		if (mUserInfo.getRenter() != null && mUserInfo.getRenter().getRent_Order() != null
				&& !StringUtils.isEmpty(mUserInfo.getRenter().getRent_Order().getOrderId())) {
			// 租客有当前订单
			mZukeCurrentDingdanLayout.setVisibility(View.VISIBLE);

			if (mUserInfo.getRenter().getRent_Order().orderNo != 0) {
				mZukeCurrentDingdanRed.setVisibility(View.VISIBLE);
			} else {
				mZukeCurrentDingdanRed.setVisibility(View.INVISIBLE);
			}

			// Concatenation turns a null card type into "null", which the second test rejects;
			// when rejected, the name view keeps its previous text.
			if (!StringUtils.isEmpty(mUserInfo.getRenter().getRent_Order().getCardType() + "")
					&& !"null".equals(mUserInfo.getRenter().getRent_Order().getCardType() + "")) {
				mZukeCurrentDingdanCarName.setText(mUserInfo.getRenter().getRent_Order().getCardType() + "");
			}

			// 当前订单状态
			if (mUserInfo.getRenter().getRent_Order().getStatus() < 8) {
				// Statuses 0 to 7 each have their own label, and 8 and above show the completed
				// label. For example, status 4 shows the in-use label, while a negative status
				// matches no branch and leaves the old text.
				if (mUserInfo.getRenter().getRent_Order().getStatus() == 0) {
					mZukeCurrentDingdanStatus.setText("等待支付租金和保险");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 1) {
					mZukeCurrentDingdanStatus.setText("等待支付押金");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 2) {
					mZukeCurrentDingdanStatus.setText("等待用车");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 3) {
					mZukeCurrentDingdanStatus.setText("订单取消");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 4) {
					mZukeCurrentDingdanStatus.setText("正常用车中");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 5) {
					mZukeCurrentDingdanStatus.setText("延迟用车中");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 6) {
					mZukeCurrentDingdanStatus.setText("续租用车中");
				} else if (mUserInfo.getRenter().getRent_Order().getStatus() == 7) {
					mZukeCurrentDingdanStatus.setText("租客已还车");
				}
			} else {
				mZukeCurrentDingdanStatus.setText("已完成");
			}

			// The car image is requested only for a non-empty address, so an order without one
			// keeps whatever image was shown before.
			if (!TextUtils.isEmpty(mUserInfo.getRenter().getRent_Order().getCarImage())) {
				BitmapHelper.getBaseBitmapUtils().display(mZukeCurrentDingdanCar,
						mUserInfo.getRenter().getRent_Order().getCarImage());
			}
		} else {
			mZukeCurrentDingdanLayout.setVisibility(View.GONE);
			mZukeCurrentDingdanRed.setVisibility(View.INVISIBLE);
		}

		// Each badge is visible when its count is nonzero and INVISIBLE at zero or when there is
		// no renter.
		if (mUserInfo.getRenter() != null) {
			if (mUserInfo.getRenter().noticeNo != 0) {
				mZukeDaichuliYaoyueRed1.setVisibility(View.VISIBLE);
			} else {
				mZukeDaichuliYaoyueRed1.setVisibility(View.INVISIBLE);
			}
			if (mUserInfo.getRenter().orderNo != 0) {
				mZukeDingdanRed2.setVisibility(View.VISIBLE);
			} else {
				mZukeDingdanRed2.setVisibility(View.INVISIBLE);
			}
		} else {
			mZukeDingdanRed2.setVisibility(View.INVISIBLE);
			mZukeDaichuliYaoyueRed1.setVisibility(View.INVISIBLE);
		}
	}

	private void doZukeAuth() {
		((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(), "Menu_zk_verify");
		// The analytics event is sent first. isGoZhengjianAuthDirectly then picks the document
		// screen over the ID-number screen. mUserInfo must already be non-null.
		if (mUserInfo.isGoZhengjianAuthDirectly()) {
			// 完成身份认证直接跳到证件认证状态
			Intent intentz = new Intent(getActivity(), ZukeAuthActivity.class);
			startActivity(intentz);
		} else {
			// 正常跳到身份证号认证
			Intent intentz = new Intent(getActivity(), ZuKeIDCardNumberAuthActivity.class);
			startActivity(intentz);
		}
	}

	/**
	 * Three states: no user hides everything, a tradable owner gets the order, invitation and car
	 * rows, and otherwise only the verification row shows.
	 */
	private void setChezhuMenu() {
		if (mUserInfo == null) {
			mChezhuShenfenYanzheng.setVisibility(View.GONE);
			mChezhuCurrentDingdanLayout.setVisibility(View.GONE);
			mChezhuDaichuliYaoyue.setVisibility(View.GONE);
			mChezhuDingdan.setVisibility(View.GONE);
			mChezhuCheliangGuanli.setVisibility(View.GONE);
		} else if (mUserInfo.isChezhuKeJiaoyi()) {
			// 可以交易
			mChezhuShenfenYanzheng.setVisibility(View.GONE);
			mChezhuDaichuliYaoyue.setVisibility(View.VISIBLE);
			mChezhuDingdan.setVisibility(View.VISIBLE);
			mChezhuCheliangGuanli.setVisibility(View.VISIBLE);

			setChezhuJiaoyiStatus();
		} else {
			// 不可以交易
			mChezhuShenfenYanzheng.setVisibility(View.VISIBLE);
			mChezhuCurrentDingdanLayout.setVisibility(View.GONE);
			mChezhuDaichuliYaoyue.setVisibility(View.GONE);
			mChezhuDingdan.setVisibility(View.GONE);
			mChezhuCheliangGuanli.setVisibility(View.GONE);

			// Sets a fixed label on the verification row; tapping it goes through doChezhuAuth,
			// which may open the add-car screen first.
			mChezhuShenfenYanzhengStatus.setText("发布车辆");
		}
	}

	/**
	 * Mirrors the renter version, except the status chain has no upper bound test: any value
	 * outside 0 to 7, negatives included, shows the completed label.
	 */
	private void setChezhuJiaoyiStatus() {
		if (mUserInfo.getOwner() != null && mUserInfo.getOwner().getOwner_order() != null
				&& !StringUtils.isEmpty(mUserInfo.getOwner().getOwner_order().getOrderId())) {
			mChezhuCurrentDingdanLayout.setVisibility(View.VISIBLE);
			if (mUserInfo.getOwner().getOwner_order().orderNo != 0) {
				mChezhuCurrentDingdanRed.setVisibility(View.VISIBLE);
			} else {
				mChezhuCurrentDingdanRed.setVisibility(View.INVISIBLE);
			}

			// A driving-years value of zero or less shows only the name; a value of 3 shows the
			// name, a tab, 3 and the years suffix.
			if (mUserInfo.getOwner().getOwner_order().getDriveYeas() <= 0) {
				mChezhuCurrentDingdanZukeName.setText(mUserInfo.getOwner().getOwner_order().getName());
			} else {
				mChezhuCurrentDingdanZukeName.setText(mUserInfo.getOwner().getOwner_order().getName() + "\t"
						+ mUserInfo.getOwner().getOwner_order().getDriveYeas() + "年驾龄");
			}

			// 当前订单状态
			if (mUserInfo.getOwner().getOwner_order().getStatus() == 0) {
				mChezhuCurrentDingdanStatus.setText("等待支付租金和保险");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 1) {
				mChezhuCurrentDingdanStatus.setText("等待支付押金");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 2) {
				mChezhuCurrentDingdanStatus.setText("等待用车");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 3) {
				mChezhuCurrentDingdanStatus.setText("订单取消");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 4) {
				mChezhuCurrentDingdanStatus.setText("正常用车中");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 5) {
				mChezhuCurrentDingdanStatus.setText("延迟用车中");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 6) {
				mChezhuCurrentDingdanStatus.setText("续租用车中");
			} else if (mUserInfo.getOwner().getOwner_order().getStatus() == 7) {
				mChezhuCurrentDingdanStatus.setText("租客已还车");
			} else {
				mChezhuCurrentDingdanStatus.setText("已完成");
			}

			if (!StringUtils.isEmpty(mUserInfo.getOwner().getOwner_order().getRenterImage())) {
				BitmapHelper.getBaseBitmapUtils().display(mChezhuCurrentDingdanZukeAvatar,
						mUserInfo.getOwner().getOwner_order().getRenterImage() + "");
			}
		} else {
			// Only the card is hidden here; its red dot keeps whatever visibility it last had.
			mChezhuCurrentDingdanLayout.setVisibility(View.GONE);
		}

		if (mUserInfo.getOwner() != null) {
			if (mUserInfo.getOwner().noticeNo != 0) {
				mChezhuDaichuliYaoyueRed1.setVisibility(View.VISIBLE);
			} else {
				mChezhuDaichuliYaoyueRed1.setVisibility(View.INVISIBLE);
			}
			if (mUserInfo.getOwner().orderNo != 0) {
				mChezhuDingdanRed2.setVisibility(View.VISIBLE);
			} else {
				mChezhuDingdanRed2.setVisibility(View.INVISIBLE);
			}
		} else {
			mChezhuDingdanRed2.setVisibility(View.INVISIBLE);
			mChezhuDaichuliYaoyueRed1.setVisibility(View.INVISIBLE);
		}
	}

	private void doChezhuAuth() {
		// The event is logged before the null check, so it is counted even when no screen opens.
		StatService.onEvent(getActivity(), "Menu_cz_verify", "eventLabel", 1);
		if (mUserInfo == null) {
			return;
		}
		// Checked in order: no owner, no car count or hasCar 0 opens the add-car screen. Otherwise
		// isGoZhengjianAuthDirectly chooses document verification over the citizen-ID screen.
		if (mUserInfo.getOwner() == null || mUserInfo.getOwner().getCarCount() == null
				|| mUserInfo.getOwner().getCarCount().getHasCar() == 0) {
			Intent intent = new Intent(getActivity(), CarAddActivity.class);
			startActivity(intent);
		} else if (mUserInfo.isGoZhengjianAuthDirectly()) {
			// 到证件认证
			Intent intent = new Intent(getActivity(), ChezhuZhengjianAuthActivity2.class);
			startActivity(intent);
		} else {
			Intent intentz = new Intent(getActivity(), ChezhuCitizenIdAuthActivity.class);
			startActivity(intentz);
		}
	}

	/**
	 * Must run before any status or click handling, since those methods use the cached fields
	 * without null checks. The two role layouts are looked up again and passed to the init
	 * helpers.
	 */
	private void initview(View v) {
		mIntroduce = v.findViewById(R.id.cocar_intrduce);
		mIntroduce.findViewById(R.id.btn_register).setOnClickListener(this);
		mIntroduce.findViewById(R.id.btn_login).setOnClickListener(this);

		mUserLayout = v.findViewById(R.id.fragment_left_menu_user);
		mAuthorBg = mUserLayout.findViewById(R.id.author_layout);
		mUserAvatar = (CircleImageView) mUserLayout.findViewById(R.id.cImg_head);
		mOwnerName = (TextView) mUserLayout.findViewById(R.id.tv_name);
		mChezuTitle = (TextView) mUserLayout.findViewById(R.id.chezhu_title);
		mZukeTitle = (TextView) mUserLayout.findViewById(R.id.zuke_title);
		mChezuLayout = mUserLayout.findViewById(R.id.chezhu_layout);
		mZukeLayout = mUserLayout.findViewById(R.id.zuke_layout);
		mZukeTitle.setOnClickListener(this);
		mChezuTitle.setOnClickListener(this);

		initChezhuViews(mUserLayout.findViewById(R.id.chezhu_layout));
		initRenterViews(mUserLayout.findViewById(R.id.zuke_layout));

		// The settings row is found from the root view and wired unconditionally; onClick opens
		// settings without any login check.
		v.findViewById(R.id.setting_layout).setOnClickListener(this);
	}

	/**
	 * Caches the renter rows and their badges from the given layout; each clickable row is sent to
	 * onClick.
	 */
	private void initRenterViews(View mOwner) {
		mZukeCurrentDingdanLayout = mOwner.findViewById(R.id.zuke_current_dingdan_layout);
		mZukeCurrentDingdanLayout.setOnClickListener(this);
		mZukeCurrentDingdanCarName = (TextView) mOwner.findViewById(R.id.zuke_current_dingdan_car_name);
		mZukeCurrentDingdanStatus = (TextView) mOwner.findViewById(R.id.zuke_current_dingdan_status);
		mZukeCurrentDingdanCar = (ImageView) mOwner.findViewById(R.id.zuke_current_dingdan_car);
		mZukeCurrentDingdanRed = mOwner.findViewById(R.id.zuke_current_dingdan_red);

		mZukeDaichuliYaoyue = mOwner.findViewById(R.id.zuke_daichuli_yaoyue);
		mZukeDaichuliYaoyueRed1 = mOwner.findViewById(R.id.zhuke_opration1_red);
		mZukeDaichuliYaoyue.setOnClickListener(this);
		mZukeDingdan = mOwner.findViewById(R.id.zuke_dingdan);
		mZukeDingdanRed2 = mOwner.findViewById(R.id.zhuke_opration2_red);
		mZukeDingdan.setOnClickListener(this);

		mZukeShenfenYangzheng = mOwner.findViewById(R.id.zuke_shenfen_yanzheng);
		mZukeShenfenYangzheng.setOnClickListener(this);
		mZukeShenfenStatus = (TextView) mOwner.findViewById(R.id.zuke_shenfen_yanzheng_status);
	}

	/**
	 * Caches the owner rows, badges and verification label from the given layout and wires every
	 * clickable row to onClick.
	 */
	private void initChezhuViews(View mOwner) {
		mChezhuCurrentDingdanLayout = mOwner.findViewById(R.id.chezhu_current_dingdan_layout);
		mChezhuCurrentDingdanZukeAvatar = (CircleImageView) mOwner
				.findViewById(R.id.chezhu_current_dingdan_zuke_avatar);
		mChezhuCurrentDingdanLayout.setOnClickListener(this);
		mChezhuCurrentDingdanZukeName = (TextView) mOwner.findViewById(R.id.chezhu_current_dingdan_zuke_name);
		mChezhuCurrentDingdanStatus = (TextView) mOwner.findViewById(R.id.chezhu_current_dingdan_status);
		mChezhuCurrentDingdanRed = mOwner.findViewById(R.id.chezhu_current_dingdan_red);

		mChezhuDaichuliYaoyue = mOwner.findViewById(R.id.chezhu_daichuli_yaoyue);
		mChezhuDaichuliYaoyueRed1 = mOwner.findViewById(R.id.chezhu_daichuli_yaoyue_red);
		mChezhuDaichuliYaoyue.setOnClickListener(this);
		mChezhuDingdan = mOwner.findViewById(R.id.chezhu_dingdan);
		mChezhuDingdanRed2 = mOwner.findViewById(R.id.chezu_opration2_red);
		mChezhuDingdan.setOnClickListener(this);

		mChezhuCheliangGuanli = mOwner.findViewById(R.id.chezhu_cheliang_guanli);
		mChezhuCheliangGuanli.setOnClickListener(this);
		mChezhuShenfenYanzheng = mOwner.findViewById(R.id.chezhu_shenfen_yanzheng);
		mChezhuShenfenYanzheng.setOnClickListener(this);
		mChezhuShenfenYanzhengStatus = (TextView) mOwner.findViewById(R.id.chezhu_shenfen_yanzheng_stauts);
	}

	@Override
	public void handlerJGPushMessage(int type, Object data) {
		// Only type 1 triggers a status refresh; every other type is ignored.
		if (type == 1) {
			// 如果接收到推送消息 则更新用户状态
			getUserStatus();
		}
	}
}
