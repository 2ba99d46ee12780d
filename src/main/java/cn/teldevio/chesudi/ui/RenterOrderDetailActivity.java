/*
 * Shows one renter's order. The order id and flags come from the launching Intent, and on each
 * resume the detail is fetched from the server and shown in a header: the order number, plate, car
 * type, image and a coarse status label. setData turns the numeric order status and sub-status
 * into an index from 0 to 5. replaceFragment turns that index into one of six fragments in
 * R.id.fragment, and most of those fragments are wired back through callback interfaces that
 * switch the screen again. The activity also handles cancelling, calling the car owner or the
 * service line, and a notice query that can open a popup. The field orderDetail is shared by most
 * methods, and many of them assume a successful fetch has already filled it.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.order.RenterDetailPopupActivity;
import cn.teldevio.chesudi.activity.order.RenterOrderActivity;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZK_FeiYongJieSuan;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZK_PingJia_CZ;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZK_YanShiPay;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZuKeOrderZhiFu;
import cn.teldevio.chesudi.ui.fragment.Fragment_ZuKeOrder_UseCar;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类 名 : RenterOrderDetailActivity.java
 * @描 述 : 租客订单详情
 */
public class RenterOrderDetailActivity extends UIParent implements
		View.OnClickListener, ClientApp.ReturnCarSucceedCallBack,
		Fragment_ZK_PingJia_CZ.ChangeToFeiYongCallBack, Fragment_ZK_FeiYongJieSuan.PingJiaCallBack,
		Fragment_ZK_PingJia_CZ.DisYaJinCallBack, Fragment_ZuKeOrderZhiFu.ZF2PingJiaCallBack,
		Fragment_ZuKeOrderZhiFu.ZF2UseCarCallBack, Fragment_ZK_FeiYongJieSuan.FY2ZJCallBack,
		Fragment_ZuKeOrder_UseCar.Uc2ZjCallBack, Fragment_ZuKeOrderZhiFu.OrderAutoCancelListener,
		Fragment_ZK_YanShiPay.YanShiPayFinishedListener, Fragment_ZuKeOrderZhiFu.OrderStatusChangedListener {

	/**
	 * Taken from the "orderId" extra and required: onCreate closes the screen when it is empty.
	 * The detail and cancel requests use it as their key, and the header shows at most its last 10
	 * characters.
	 */
	private String orderId;
	private static final int TYPE_HUIKAN = 1;
	private static final int TYPE_NORMOAL = 2;
	private int status_order;
	private TextView tv_carType, tv_chepaihao, tv_orderId;
	private TextView tv_orderStatus;
	private ImageView img_left, img_carImg;
	private TextView tv_middle, tv_right;
	private LinearLayout llo_lianxi_kefu, llo_lianxi_chezhu;
	/**
	 * Taken from the "ttype" extra, defaulting to -1. The value 12 makes both back paths open
	 * RenterOrderActivity with CLEAR_TOP.
	 */
	private int ttype;
	/**
	 * Starts from the "isYanShi" extra, but setData overwrites it from the fetched order before
	 * reading it. The order data, not the Intent, decides which path is shown.
	 */
	private boolean isYanShi = false;

	/**
	 * Held only for the public accessors below. youhui_name starts as an empty string, not null.
	 */
	private String youhui_id;
	private String youhui_name = "";

	public String getYouhui_id() {
		return youhui_id;
	}

	public void setYouhui_id(String youhui_id) {
		this.youhui_id = youhui_id;
	}

	public String getYouhui_name() {
		return youhui_name;
	}

	public void setYouhui_name(String youhui_name) {
		this.youhui_name = youhui_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renter_order_detail);
		orderId = getIntent().getStringExtra("orderId");
		isYanShi = getIntent().getBooleanExtra("isYanShi", false);
		carId = getIntent().getStringExtra("carId");
		status_order = getIntent().getIntExtra("status", -1);
		ttype = getIntent().getIntExtra("ttype", -1);
		// Without an order id there is nothing to load, so the activity closes before registering
		// the callback or binding any views.
		if (StringUtils.isEmpty(orderId)) {
			finish();
		} else {
			((ClientApp) getApplication()).setRc_callBack(this);
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the order each time the screen comes back
		// to the foreground. setData then picks the fragment again from the new status.
		getOrderDetail();
	}

	@Override
	protected void onDestroy() {
		// Stops any pending keyboard task from orderCancel. A cancelled Timer cannot take new
		// tasks, which is fine because the activity is ending.
		mtimer.cancel();
		super.onDestroy();
	}

	/**
	 * Contact bar holding the owner and service buttons. Each fragment helper shows or hides it
	 * for its own screen.
	 */
	private LinearLayout layout_contact;

	private void initView() {
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_carType = (TextView) findViewById(R.id.tv_carType);
		tv_chepaihao = (TextView) findViewById(R.id.tv_chepaihao);
		tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		layout_contact = (LinearLayout) findViewById(R.id.layout_contact);
		llo_lianxi_chezhu = (LinearLayout) findViewById(R.id.llo_lianxi_chezhu);
		llo_lianxi_kefu = (LinearLayout) findViewById(R.id.llo_lianxi_kefu);
		img_carImg = (ImageView) findViewById(R.id.img_carImg);
		llo_lianxi_chezhu.setOnClickListener(this);
		llo_lianxi_kefu.setOnClickListener(this);
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		tv_middle.setText(getString(R.string.order_detail));
		tv_right.setText(getString(R.string.order_cancel));
		// The cancel button stays hidden until a loaded order tells replaceFragment whether
		// cancelling applies.
		tv_right.setVisibility(View.GONE);
	}

	/**
	 * Fills the header from orderDetail and then chooses the fragment index. Every numeric rule
	 * for which screen appears lives here and in yanShiPayFinish.
	 */
	private void setData() {
		if (orderDetail != null) {
			// Example: status 4, sub-status 0 and expirePayTime 120 sets the flag, and the screen
			// at index 5 is shown. Status 4 with expirePayTime 0 takes the normal path instead and
			// shows index 2.
			if ((orderDetail.getOrderStatus() == 4
					|| orderDetail.getOrderStatus() == 5)
					&& orderDetail.getSubOrderStatus() == 0
					&& orderDetail.getExpirePayTime() > 0) {
				isYanShi = true;
			} else {
				isYanShi = false;
			}
			if (!StringUtils.isEmpty(orderId) && !"null".equals(orderId)) {
				// Only the tail is shown. For a 14-character id, substring(4, 14) keeps the last
				// 10 characters.
				if (orderId.length() > 10) {
					String orderId = this.orderId;
					String str_order = this.orderId.substring(this.orderId.length() - 10,
							this.orderId.length());
					tv_orderId.setText(getString(R.string.dingdanhao_maohao)
							+ str_order);
				} else {
					tv_orderId.setText(getString(R.string.dingdanhao_maohao)
							+ orderId);
				}
			}
			// Appending "" turns a null plate into the text "null" instead of passing null to
			// setText.
			tv_chepaihao.setText(orderDetail.getOrderCar().getCarPlateNo() + "");
			// The server can send the literal text "null", so that value is filtered out along
			// with empty values.
			if (!StringUtils.isEmpty(orderDetail.getOrderCar().getCardType())
					&& !"null".equals(orderDetail.getOrderCar().getCardType())) {
				tv_carType.setText(orderDetail.getOrderCar().getCardType() + "");
			}
			// Status above 7 picks one label and 3 picks a second. Every other value, negatives
			// included, gets the third label.
			if (orderDetail.getOrderStatus() > 7) {
				tv_orderStatus.setText(getString(R.string.yiwancheng));
			} else if (orderDetail.getOrderStatus() == 3) {
				tv_orderStatus.setText(getString(R.string.yiquxiao));
			} else {
				tv_orderStatus.setText(getString(R.string.jinxingzhong));
			}
			if (orderDetail != null
					&& !StringUtils
							.isEmpty(orderDetail.getOrderCar().getCarImage())) {
				BitmapHelper
						.getBaseBitmapUtils()
						.display(img_carImg,
								orderDetail.getOrderCar().getCarImage() + "");
			}
			if (isYanShi) {
				// The flag is only set when the sub-status is 0, so this path shows index 5 with
				// the cancel button hidden.
				if (orderDetail.getSubOrderStatus()==0) {
					tv_right.setVisibility(View.GONE);
					replaceFragment(5);
				}else if (orderDetail.getOrderStatus()==2||orderDetail.getOrderStatus()==4||orderDetail.getOrderStatus()==5||orderDetail.getOrderStatus()==6) {
					
					if (orderDetail.getOrderStatus()==2) {
						tv_right.setVisibility(View.VISIBLE);
					}else {
						tv_right.setVisibility(View.INVISIBLE);
					}
					replaceFragment(2);
				}else if (orderDetail.getOrderStatus()==7) {
					tv_right.setVisibility(View.INVISIBLE);
					replaceFragment(3);
				}else if (orderDetail.getOrderStatus()>7) {
					tv_right.setVisibility(View.INVISIBLE);
					replaceFragment(4);
				}else if (orderDetail.getOrderStatus()==3) {
					replaceFragment(1);
				}
			}else {
				// 待支付
				if (orderDetail.getOrderStatus()<2) {
					tv_right.setVisibility(View.VISIBLE);
					if (orderDetail.getSubOrderStatus()==2) {
						replaceFragment(0);
					}else {
						replaceFragment(0);
					}
				}else if (orderDetail.getOrderStatus()==3) {
					tv_right.setVisibility(View.INVISIBLE);
					replaceFragment(1);
				}else if (orderDetail.getOrderStatus()==2||orderDetail.getOrderStatus()==4||orderDetail.getOrderStatus()==5||orderDetail.getOrderStatus()==6) {
					
					if (orderDetail.getOrderStatus()==2) {
						tv_right.setVisibility(View.VISIBLE);
					}else {
						tv_right.setVisibility(View.INVISIBLE);
					}
					replaceFragment(2);
				}else if (orderDetail.getOrderStatus()==7) {
					tv_right.setVisibility(View.INVISIBLE);
					replaceFragment(3);
				}else if (orderDetail.getOrderStatus()>7) {
					tv_right.setVisibility(View.INVISIBLE);
					replaceFragment(4);
				}
			}
		}
	}

	private OrderDetail orderDetail;
	private String carId;

	/**
	 * Maps the index to a fragment: 0 ZhiFu, 1 OrderCancel, 2 UseCar, 3 FeiYongJieSuan with type
	 * 2, 4 PingJia_CZ, 5 YanShiPay. One transaction is opened here and committed by the chosen
	 * helper. Any other index commits nothing.
	 */
	private void replaceFragment(int status) {
		FragmentManager fmManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fmManager.beginTransaction();
		{
			// This resets the cancel button from the status, overriding what the caller set. It is
			// visible only for status below 3, for example 0, 1 or 2. pingJia and
			// replaceCancelOrder then hide it again.
			if (orderDetail != null && orderDetail.getOrderStatus() < 3) {
				tv_right.setVisibility(View.VISIBLE);
			} else {
				tv_right.setVisibility(View.GONE);
			}

			switch (status) {
			case 0:
				// 待支付
				daiZhiFu(fmManager, fTransaction);
				break;
			case 1:
				// 取消订单
				replaceCancelOrder(fmManager, fTransaction);
				break;
			case 2:
				// 使用中
				useCar(fmManager, fTransaction);
				break;

			case 3:
				// 待支付费用列表 租客
				feiYongJieSuan(fmManager, fTransaction, 2);
				break;

			case 4:
				// 评价车主 租客
				pingJia(fmManager, fTransaction);
				break;
			case 5:
				// 延期还车 待支付
				yanShiPay(fmManager, fTransaction);
				break;
			default:
				break;
			}
			// After switching screens, the notice query runs only for active orders, meaning
			// statuses 0 to 2 and 4 to 7. For example, status 5 queries, while 3, 9 or -1 do not.
			// orderDetail must already be loaded at this point.
			int bs = orderDetail.getOrderStatus();
			boolean isbool = false;

			if (bs < 0 || bs == 3 || bs > 7) {// 3:已取消; >7:已完成
				isbool = true;
			}
			if (!isbool) {
				checkNoticeForOwnerCancelOrder(orderDetail);
			}
		}
	}

	/**
	 * Only the order id goes into the arguments, so the fragment works from that id. When it
	 * reports completion, yanShiPayFinish picks the next screen.
	 */
	private void yanShiPay(FragmentManager fmManager,
			FragmentTransaction fTransaction) {

		layout_contact.setVisibility(View.VISIBLE);
		llo_lianxi_chezhu.setVisibility(View.VISIBLE);

		Fragment_ZK_YanShiPay yanShi = new Fragment_ZK_YanShiPay();
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		yanShi.setArguments(bundle);
		yanShi.setYanChiPayListener(this);
		fTransaction.replace(R.id.fragment, yanShi,
				Fragment_ZuKeOrder_UseCar.class.getName());
		// These helpers run from network callbacks, possibly after the activity has saved its
		// state. commit() would throw IllegalStateException there, while commitAllowingStateLoss
		// does not.
		fTransaction.commitAllowingStateLoss();
	}

	/**
	 * Last screen of the flow. The contact bar and cancel button are hidden, and the whole order
	 * is passed in.
	 */
	private void pingJia(FragmentManager fmManager,
			FragmentTransaction fTransaction) {
		tv_right.setVisibility(View.GONE);
		layout_contact.setVisibility(View.GONE);
		Fragment_ZK_PingJia_CZ zK_PingJia_CZ = new Fragment_ZK_PingJia_CZ();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderDetail);
		zK_PingJia_CZ.setArguments(bundle);
		zK_PingJia_CZ.setChangeFeiYongCallback(this);
		zK_PingJia_CZ.setYJCallBack(this);
		fTransaction.replace(R.id.fragment, zK_PingJia_CZ,
				Fragment_ZuKeOrder_UseCar.class.getName());
		fTransaction.commitAllowingStateLoss();
	}

	private void replaceCancelOrder(FragmentManager fmManager,
			FragmentTransaction fTransaction) {
		tv_right.setVisibility(View.GONE);
		layout_contact.setVisibility(View.VISIBLE);
		llo_lianxi_chezhu.setVisibility(View.GONE);

		Fragment_ZK_OrderCancel orderCancel = new Fragment_ZK_OrderCancel();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderDetail);
		orderCancel.setArguments(bundle);
		fTransaction.replace(R.id.fragment, orderCancel,
				Fragment_ZuKeOrder_UseCar.class.getName());
		// While the activity is finishing, the transaction is left uncommitted, so no fragment is
		// attached to a closing screen.
		if (!isFinishing()) {
			fTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Passes the order id and status as separate values rather than the whole order. The owner
	 * contact button is hidden while the status is 0. Four callbacks are registered so this
	 * fragment can move the screen on.
	 */
	private void daiZhiFu(FragmentManager fmManager,
			FragmentTransaction fTransaction) {
		Fragment_ZuKeOrderZhiFu orderZhiFu = new Fragment_ZuKeOrderZhiFu();
		if (orderDetail.getOrderStatus() == 0) {
			llo_lianxi_chezhu.setVisibility(View.GONE);
		} else {
			llo_lianxi_chezhu.setVisibility(View.VISIBLE);
		}
		layout_contact.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderId", orderDetail.getOrderId());
		bundle.putSerializable("status", orderDetail.getOrderStatus());
		orderZhiFu.setArguments(bundle);
		orderZhiFu.setZFPingjiaCallBack(this);
		orderZhiFu.setZFUcCallBack(this);
		orderZhiFu.setOrderAutoCancelListener(this);
		orderZhiFu.setOrderStatusChanedListener(this);
		fTransaction.replace(R.id.fragment, orderZhiFu,
				Fragment_ZuKeOrderZhiFu.class.getName());
		if (!isFinishing()) {
			fTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * carId comes straight from the Intent extra and is null if the launcher did not supply it.
	 */
	private void useCar(FragmentManager fmManager,
			FragmentTransaction fTransaction) {
		Fragment_ZuKeOrder_UseCar orderUseCar = new Fragment_ZuKeOrder_UseCar();
		layout_contact.setVisibility(View.VISIBLE);
		llo_lianxi_chezhu.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderDetail);
		bundle.putSerializable("carId", carId);
		orderUseCar.setArguments(bundle);
		orderUseCar.setUcZjCallBack(this);
		fTransaction.replace(R.id.fragment, orderUseCar,
				Fragment_ZuKeOrder_UseCar.class.getName());
		if (!isFinishing()) {
			fTransaction.commitAllowingStateLoss();
		}
	}

	/** 车主取消订单的通知提示框 */
	private void checkNoticeForOwnerCancelOrder(final OrderDetail orderDetail) {
		// Posts a notice query for this order: notice type 4, status 1, sorted by createtime. If
		// the first returned notice matches this order, it opens RenterDetailPopupActivity with
		// the notice text.
		RFRequestManager requestManager = RFRequestManager.getInstance();
		RFRequestCallBack requestCallBack = new RFRequestCallBack(this,
				"https://api.carshare.example/index.php?r=notice/getNoticeList");
		// Unlike the detail load, this request shows the loading dialog.
		requestCallBack.setLoadingDialogEnable(true);
		requestCallBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				// Only the first list entry is examined. It must carry an inner notice with status
				// 1, have type 4 and match this order id ignoring case; otherwise nothing happens.
				if (response.getBoolean("status")) {
					ArrayList<XiaoXiList> mlist = (ArrayList<XiaoXiList>) response.getList("result",
							"noticeList", new XiaoXiList());
					if (mlist != null && mlist.size() > 0) {
						XiaoXiList xiaoxi = mlist.get(0);
						if (xiaoxi.getXi() != null) { // xiaoxi.getXi()才是
														// 一个通知
							if (xiaoxi.getXi().status == 1) {
								if (xiaoxi.getType() == 4) {
									if (orderDetail.getOrderId().equalsIgnoreCase(
											xiaoxi.getXi().getOrderId())) {// 同订单的展示个弹出框
										/** 跳转到弹窗页面显示通知内容 */
										Intent intent = new Intent(RenterOrderDetailActivity.this,
												RenterDetailPopupActivity.class);
										intent.putExtra("content",
												xiaoxi.getXi().note);
										intent.putExtra("orderdetail",
												orderDetail);
										// CLEAR_TOP reuses an existing popup in the task instead
										// of stacking a second one when the check repeats on a
										// later resume.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}
							}

						}
					}
				}

			}

			@Override
			public void onRequestFailure() {

			}
		});

		// The body is a single "data" entry holding a JSON string {"type":"0","param":{...}} with
		// every value as a string. If a JSONException is thrown, map.put is skipped and the post
		// goes out without "data".
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject object = new JSONObject();
		JSONObject param = new JSONObject();
		try {
			object.put("type", "0");
			param.put("orderId", orderDetail.getOrderId());
			param.put("noticeType", "4");
			param.put("status", "1");
			param.put("order", "createtime");
			param.put("requestorType", "1");
			object.put("param", param);
			map.put("data", object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestManager.post(map, requestCallBack, SessionManager.getInstance()
				.getToken());
	}

	/**
	 * @Method 名 : feiYongJieSuan
	 * @param type
	 *            1 不加减费用 2,支付
	 */
	private void feiYongJieSuan(FragmentManager fmManager,
			FragmentTransaction fTransaction, int type) {
		// The type argument is 2 when reached through replaceFragment(3) and 1 when reached
		// through disFeiYongView. Unlike the other helpers, the fragment is added without a tag.
		layout_contact.setVisibility(View.VISIBLE);
		llo_lianxi_chezhu.setVisibility(View.VISIBLE);

		Fragment_ZK_FeiYongJieSuan zK_FeiYongJieSuan = new Fragment_ZK_FeiYongJieSuan();
		Bundle mbundle = new Bundle();
		mbundle.putSerializable("order", orderDetail);
		mbundle.putInt("type", type);
		zK_FeiYongJieSuan.setArguments(mbundle);
		zK_FeiYongJieSuan.setPingJIaCallBack(this);
		zK_FeiYongJieSuan.setFyZjCallBack(this);
		fTransaction.replace(R.id.fragment, zK_FeiYongJieSuan);
		fTransaction.commitAllowingStateLoss();

	}

	/**
	 * Loads the order by id without a loading dialog. On success it replaces orderDetail and calls
	 * setData. A false status shows the server message, and a transport failure is silent.
	 */
	public void getOrderDetail() {
		RFRequestManager requestManager = RFRequestManager.getInstance();
		RFRequestCallBack requestCallBack = new RFRequestCallBack(this,
				"https://api.carshare.example/index.php?r=order/getOrderDetail");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		requestCallBack.setLoadingDialogEnable(false);
		requestCallBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				if (response.getBoolean("status")) {
					// The whole object is replaced, so local edits from orderStatusChanged or
					// sendCancelRequest are discarded in favour of server state.
					orderDetail = response.getRFEntityObj("result",
							"orderinfo", new OrderDetail());
					setData();
				} else {
					// Appending "" turns a missing message into the text "null" instead of passing
					// null to the toast.
					UHelper.showToast(getApplicationContext(),
							response.getString("result", "msg") + "");
				}

			}

			@Override
			public void onRequestFailure() {

			}
		});
		requestManager.post(MapUtils.map2Map(map), requestCallBack,
				SessionManager.getInstance().getToken());
	}

	@Override
	public void onBackPressed() {
		// With ttype 12, back opens the order list with CLEAR_TOP instead of calling super. If
		// that list is already in the task, the activities above it, this one included, are
		// closed.
		if (ttype == 12) {
			Intent intent = new Intent(this, RenterOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			// Unlike back, the title-bar button also calls finish explicitly, so this screen
			// closes whether or not a list activity already existed.
			if (ttype == 12) {
				Intent intent = new Intent(this, RenterOrderActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.llo_lianxi_chezhu:
			// Does nothing until an order with an owner phone has been loaded.
			if (orderDetail != null
					&& !StringUtils.isEmpty(orderDetail.getOrderOwner()
							.getPhone())) {
				lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
			}
			break;
		case R.id.llo_lianxi_kefu:// 联系客服
			lianXiKeFu();
			break;
		case R.id.tv_right:
			beforeCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * @TODO 取消订单
	 */
	private void beforeCancel() {
		// Does nothing before an order is loaded. Status above 0 opens the reason dialog, and
		// status 1 also logs an event first. Status 0 or lower asks a plain confirm question that
		// sends cancel code 1.
		if (orderDetail != null) {
			if (orderDetail.getOrderStatus() > 0) {
				if (orderDetail.getOrderStatus() == 1) {
					((ClientApp) getApplication()).EventTongJIActivity(this,
							"Order_zk_yjdzf_cancel");
				}
				orderCancel();
			} else {

				((ClientApp) getApplication()).EventTongJIActivity(this,
						"Order_zk_zjdzf_cancel");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.queding_cancel_order));
				// The confirming action sits in the negative slot and the dismiss action in the
				// neutral slot, so their on-screen order follows those slots.
				builder.setNegativeButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCancelRequest(1, "");
								dialog.dismiss();
							}
						});
				builder.setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * One Timer for the whole activity. Its tasks run on the Timer's own background thread, and
	 * onDestroy cancels it.
	 */
	Timer mtimer = new Timer();

	/**
	 * Reason dialog with two actions. Send with text posts code 2. Send with empty text only shows
	 * a toast. The force action posts code 5.
	 */
	private void orderCancel() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
		View view = LayoutInflater.from(this).inflate(
				R.layout.order_cancel_dialog, null);
		((TextView) view.findViewById(R.id.tv_weiyue_tishi))
				.setText("取消订单会降低您的信用积分，影响以后的租车被接受的几率，确定取消订单？");
		dialog.setContentView(view);

		final EditText edt_content = (EditText) view
				.findViewById(R.id.edt_content);
		edt_content.setFocusableInTouchMode(true);
		edt_content.requestFocus();
		// The 400 ms delay puts the keyboard request after dialog.show below has put the field on
		// screen.
		mtimer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) edt_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt_content, 0);

			}
		}, 400);
		view.findViewById(R.id.tv_send_msg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = edt_content.getText().toString().trim();
						if (StringUtils.isEmpty(msg)) {
							UHelper.showToast(RenterOrderDetailActivity.this,
									R.string.qsr_content);
						} else {
							sendCancelRequest(2, msg);
						}
						// The dialog closes even when the text was empty, so the user must tap
						// cancel again to retry.
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.cancel_force).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendCancelRequest(5, "");
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result on to the application's photo handler.
		super.onActivityResult(requestCode, resultCode, data);
		((ClientApp) getApplication()).takePhotoSucceed(requestCode,
				resultCode, data);
	}

	/**
	 * @TODO 还车成功
	 */
	@Override
	public void returnCarSucceed() {
		// Restarts the screen by finishing and relaunching the same Intent. The new instance
		// reloads the order in onResume. Because finish() is overridden, result code 2 is also
		// set.
		finish();
		startActivity(getIntent());
	}

	/**
	 * @Method 名 : sendCancelRequest
	 * @param status
	 *            1 直接取消, 2 填写原因取消, 5 强制取消
	 */
	private void sendCancelRequest(final int status, String msg) {

		// The body is orderId plus the status code, and msg is added for every code except 1. For
		// code 5, the caller's text is replaced with the cancel_order_force string.
		RFRequestManager requestManager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("status", status);
		if (status == 5) {
			// 强制取消
			msg = getString(R.string.cancel_order_force);
		}
		if (status != 1) { // 1 直接取消
			map.put("msg", msg);
		}

		RFRequestCallBack requestCallBack = new RFRequestCallBack(this,
				"https://api.carshare.example/index.php?r=order/cancelOrder");
		requestCallBack.setLoadingDialogEnable(true);
		requestCallBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				if (response.getBoolean("status")) {
					// Codes 1 and 5 first mark the order cancelled locally (status 3), show index
					// 1 and notify the application. Code 2 skips this. Every successful code then
					// shows the message and relaunches, and the new instance reloads real state.
					if (status == 5 || status == 1) {
						// 修改状态
						orderDetail.setRequestType(0);
						orderDetail
								.setOrderStatus(3);
						tv_right.setVisibility(View.INVISIBLE);
						replaceFragment(1);
						((ClientApp) getApplication())
								.addOrderForceCancelListener(0, orderId,
										orderDetail.getOrderStatus());
					}
					UHelper.showToast(RenterOrderDetailActivity.this,
							response.getString("result", "msg"));
					finish();
					startActivity(getIntent());

				} else {
					UHelper.showToast(RenterOrderDetailActivity.this,
							response.getString("result", "msg"));
				}

			}

			@Override
			public void onRequestFailure() {

			}
		});

		requestManager.post(MapUtils.map2Map(map), requestCallBack,
				SessionManager.getInstance().getToken());
	}

	@Override
	public void disFeiYongView() {
		// Same settlement fragment as index 3, but with type 1.
		feiYongJieSuan(getSupportFragmentManager(),
				getSupportFragmentManager().beginTransaction(), 1);
	}

	@Override
	public void go2PingJia() {
		replaceFragment(4);
	}

	@Override
	public void disYaJinView() {
		replaceFragment(0);
	}

	@Override
	public void disZFUseCarView() {
		// Status 2 to 6 shows index 2, and 7 or above shows index 3; below 2 nothing changes. For
		// example, status 7 moves to the fee screen.
		if (orderDetail.getOrderStatus() < 7 && orderDetail.getOrderStatus() >= 2) {
			replaceFragment(2);
		} else if (orderDetail.getOrderStatus() >= 7) {
			replaceFragment(3);
		}
	}

	@Override
	public void disZFPingJiaView() {
		replaceFragment(4);
	}

	@Override
	public void disFYZjView() {
		replaceFragment(0);
	}

	@Override
	public void disUcZjView() {
		replaceFragment(0);

	}

	@Override
	public void go2OderCancel() {
		replaceFragment(1);
	}

	@Override
	public void yanShiPayFinish() {
		// Repeats the normal-path mapping from setData using the stored order, without fetching
		// again. For example, status 5 shows index 2 with the cancel button hidden.
		if (orderDetail.getOrderStatus() < 2) {
			tv_right.setVisibility(View.VISIBLE);
			replaceFragment(0);
		} else if (orderDetail.getOrderStatus() == 3) {
			tv_right.setVisibility(View.INVISIBLE);
			replaceFragment(1);
		} else if (orderDetail.getOrderStatus() == 2
				|| orderDetail.getOrderStatus() == 4
				|| orderDetail.getOrderStatus() == 5
				|| orderDetail.getOrderStatus() == 6) {
			if (orderDetail.getOrderStatus() == 2) {
				tv_right.setVisibility(View.VISIBLE);
			} else {
				tv_right.setVisibility(View.INVISIBLE);
			}
			replaceFragment(2);
		} else if (orderDetail.getOrderStatus() == 7) {
			tv_right.setVisibility(View.INVISIBLE);
			replaceFragment(3);
		} else if (orderDetail.getOrderStatus() > 7) {
			tv_right.setVisibility(View.INVISIBLE);
			replaceFragment(4);
		}
	}

	@Override
	public void orderStatusChanged(int orderStatus, boolean isYaJin) {
		// Stores the new status locally. The screen switches to index 2 only when isYaJin is true
		// and the status is above 1: (2, true) switches, while (1, true) or (4, false) stays.
		orderDetail.setOrderStatus(orderStatus);
		if (isYaJin && orderDetail.getOrderStatus() > 1) {
			replaceFragment(2);
		}
	}

	@Override
	public void finish() {
		// Every finish path sets result code 2, including the relaunches after a cancel or a car
		// return.
		setResult(2);
		super.finish();
	}

	// ****************联系车主***********************************
	/**
	 * @TODO 联系车主
	 * @param num
	 *            车主电话
	 */
	private void lianXiCheZhu(String num) {
		// An empty number only shows a toast. Otherwise the shared call-confirm dialog opens.
		if (StringUtils.isEmpty(num)) {
			UHelper.showToast(this, R.string.chezhu_no_phonum);
		} else {
			if (orderDetail != null) {
				if (orderDetail.getOrderStatus() != 0) {
					if (orderDetail.getOrderStatus() == 2) {
					}
				}
			}

			/** 联系车主 */
			Utils.showTelConfirmDialog(this, num);
		}
	}

	// ****************联系客服****************************
	/**
	 * @TODO 联系客服
	 */
	private void lianXiKeFu() {
		// The service number is stored as a JSON string whose "tel" array lists one or more
		// numbers. The literal "null" counts as unavailable.
		String str = ((ClientApp) getApplication()).getKeFuNum();
		if (StringUtils.isEmpty(str) || "null".equals(str)) {
			UHelper.showToast(this, R.string.kefu_bukeyong);
		} else {
			if (orderDetail != null) {
				if (orderDetail.getOrderStatus() == 1) {
					((ClientApp) getApplication()).EventTongJIActivity(this, "Order_zk_yjdzf_lxkf");
				} else if (orderDetail.getOrderStatus() == 0) {
					((ClientApp) getApplication()).EventTongJIActivity(this, "Order_zk_zjdzf_lxkf");
				}
			}
			// One number goes straight to the call confirm. Several open a pick list, an empty
			// array does nothing, and unparsable JSON only prints a stack trace.
			try {
				JSONObject object = new JSONObject(str);
				JSONArray array = object.getJSONArray("tel");
				if (array != null && array.length() != 0) {

					final ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						list.add(array.getString(i));
					}
					if (list != null && list.size() == 1) {
						contactKeFu(list.get(0));
					} else {
						final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
						View view = LayoutInflater.from(this).inflate(R.layout.dialog_item_list, null);
						dialog.setContentView(view);
						ListView listView = (ListView) view.findViewById(R.id.list);
						listView.setAdapter(new ArrayAdapter<String>(this,R.layout.simple_text, list));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The adapter shows the list in order, so the tapped position
								// indexes the same number.
								contactKeFu(list.get(position));
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @TODO 联系客服
	 */
	private void contactKeFu(String num) {
		// Service numbers use the same call-confirm dialog as the owner contact.
		Utils.showTelConfirmDialog(this, num);
	}

}
