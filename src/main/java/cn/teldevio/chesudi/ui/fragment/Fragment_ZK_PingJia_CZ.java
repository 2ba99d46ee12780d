/*
 * Lets the renter rate a rental and shows that rating once it exists. The order arrives as the
 * "order" argument. onCreateView inflates and wires the views, then onActivityCreated picks one of
 * two panels by order status. In the entry panel, the three overall buttons preset four star bars
 * and set like, and the submit button validates and posts the scores. After a successful submit,
 * or after a saved rating is fetched for status 9 or 11, the shared score fields are copied into
 * the read-only bars of the result panel. Taps on the fee and deposit views are passed to host
 * callbacks registered through the two setters.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.entity.OwnerComment;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

public class Fragment_ZK_PingJia_CZ extends ParentFragment implements
		View.OnClickListener {

	private View mContentView;
	private OrderDetail orderDetail;

	private LinearLayout llo_zk_pingjia_cz_finish;
	private LinearLayout llo_zk_pingjia_cz;

	// 按钮选择
	private ImageView img_good;
	private ImageView img_middle;
	private ImageView img_bad;

	// 评论
	private EditText edt_pinglun;
	// 评价按钮
	private Button btn_pingjia;

	// 费用明细
	private LinearLayout llo_feiyong;

	// 评论结果
	private TextView tv_pj_content;
	/**
	 * These entry bars are read on submit; rat_11 to rat_14 are the read-only bars of the result
	 * panel.
	 */
	private android.widget.RatingBar rat_1;
	private android.widget.RatingBar rat_2;
	private android.widget.RatingBar rat_3;
	private android.widget.RatingBar rat_4;

	private android.widget.RatingBar rat_11;
	private android.widget.RatingBar rat_12;
	private android.widget.RatingBar rat_13;
	private android.widget.RatingBar rat_14;

	private ImageView img_like;

	private TextView tv_yajin_status;

	private ImageView img_dui_blue;

	// 评价结果
	private int like;// 1表示好评，2表示一般，3表示差评

	/**
	 * These four scores are filled either from the entry bars on submit or from the fetched
	 * rating, and disPlayPingLunJieGuo copies them to rat_11 through rat_14.
	 */
	private int carDesc; // 车况

	private int carConfig; // 配置

	private int c_return; // 归还

	private int carOwner; // 车主

	private String comment; // 承租人对车主的评价

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments must be non-null here; without an order under "order", no view is created.
		orderDetail = (OrderDetail) getArguments().getSerializable("order");
		if (orderDetail == null) {
			return null;
		}
		mContentView = inflater.inflate(R.layout.fragment_zk_pingjia_cz, null);
		initView();
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 进行数据获取
		setData();
	}

	private void setData() {

		// Status 9 or 11 shows the result panel and loads the saved rating; any other status shows
		// the empty entry panel.
		if (orderDetail.getOrderStatus() == 9|| orderDetail.getOrderStatus() == 11) {
			llo_zk_pingjia_cz_finish.setVisibility(View.VISIBLE);
			img_dui_blue.setVisibility(View.VISIBLE);
			llo_zk_pingjia_cz.setVisibility(View.GONE);
			// 获取评论
			getPingJia();
		} else {
			img_dui_blue.setVisibility(View.GONE);
			llo_zk_pingjia_cz.setVisibility(View.VISIBLE);
			llo_zk_pingjia_cz_finish.setVisibility(View.GONE);
		}
	}

	private void initView() {
		img_good = (ImageView) mContentView.findViewById(R.id.img_good);
		img_middle = (ImageView) mContentView.findViewById(R.id.img_middle);
		img_bad = (ImageView) mContentView.findViewById(R.id.img_bad);

		// 车况
		rat_1 = (RatingBar) mContentView.findViewById(R.id.rat_1);
		// 设备配置
		rat_2 = (RatingBar) mContentView.findViewById(R.id.rat_2);
		// 车辆归还
		rat_3 = (RatingBar) mContentView.findViewById(R.id.rat_3);
		// 车主
		rat_4 = (RatingBar) mContentView.findViewById(R.id.rat_4);
		// 评论结果
		rat_14 = (RatingBar) mContentView.findViewById(R.id.rat_14);
		rat_13 = (RatingBar) mContentView.findViewById(R.id.rat_13);
		rat_12 = (RatingBar) mContentView.findViewById(R.id.rat_12);
		rat_11 = (RatingBar) mContentView.findViewById(R.id.rat_11);

		llo_zk_pingjia_cz = (LinearLayout) mContentView
				.findViewById(R.id.llo_zk_pingjia_cz);
		llo_zk_pingjia_cz_finish = (LinearLayout) mContentView
				.findViewById(R.id.llo_zk_pingjia_cz_finish);

		llo_feiyong = (LinearLayout) mContentView.findViewById(R.id.llo_feiyong);
		edt_pinglun = (EditText) mContentView.findViewById(R.id.edt_pinglun);
		btn_pingjia = (Button) mContentView.findViewById(R.id.btn_pingjia);
		tv_pj_content = (TextView) mContentView.findViewById(R.id.tv_pj_content);
		img_like = (ImageView) mContentView.findViewById(R.id.img_like);
		img_dui_blue = (ImageView) mContentView.findViewById(R.id.img_dui_blue);
		tv_yajin_status = (TextView) mContentView
				.findViewById(R.id.tv_yajin_status);

		// Every clickable view shares this fragment as its listener, and onClick dispatches on the
		// view id.
		tv_yajin_status.setOnClickListener(this);

		img_bad.setOnClickListener(this);
		img_middle.setOnClickListener(this);
		img_good.setOnClickListener(this);
		btn_pingjia.setOnClickListener(this);
		llo_feiyong.setOnClickListener(this);
	}

	/**
	 * 界面切换到费用列表视图
	 */
	private ChangeToFeiYongCallBack mCallBack;

	/**
	 * The host implements this to switch to the fee list; it is called on llo_feiyong taps only
	 * after setChangeFeiYongCallback has supplied it.
	 */
	public static interface ChangeToFeiYongCallBack {
		public void disFeiYongView();
	}

	/**
	 * 界面切换到押金支付情况视图
	 */
	private DisYaJinCallBack yj_callBack;

	/**
	 * The host implements this to show the deposit status; it is called on tv_yajin_status taps
	 * only after setYJCallBack has supplied it.
	 */
	public static interface DisYaJinCallBack {
		public void disYaJinView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yajin_status:
			if (yj_callBack != null) {
				yj_callBack.disYaJinView();
			}
			break;

		case R.id.llo_feiyong:
			if (mCallBack != null) {
				mCallBack.disFeiYongView();
			}
			break;
		case R.id.img_good:
			// Each overall button presets all four bars, highlights its own icon and resets the
			// other two. For example, tapping middle sets every bar to 2 and like to 2, and the
			// user can still change single bars before submitting.
			rat_1.setRating(5);
			rat_2.setRating(5);
			rat_3.setRating(5);
			rat_4.setRating(5);
			like = 1;
			img_good.setImageResource(R.drawable.good_press);
			img_bad.setImageResource(R.drawable.bad);
			img_middle.setImageResource(R.drawable.middle);
			break;
		case R.id.img_middle:
			rat_1.setRating(2);
			rat_2.setRating(2);
			rat_3.setRating(2);
			rat_4.setRating(2);
			like = 2;
			img_good.setImageResource(R.drawable.good);
			img_bad.setImageResource(R.drawable.bad);
			img_middle.setImageResource(R.drawable.middle_press);
			break;
		case R.id.img_bad:
			rat_1.setRating(1);
			rat_2.setRating(1);
			rat_3.setRating(1);
			rat_4.setRating(1);
			like = 3;
			img_good.setImageResource(R.drawable.good);
			img_bad.setImageResource(R.drawable.bad_press);
			img_middle.setImageResource(R.drawable.middle);
			break;
		case R.id.btn_pingjia:
			// 进行评价操作
			tiJiaoPingJia();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交评论
	 */
	public void tiJiaoPingJia() {
		// The float ratings are cast to int, so a fractional part is dropped, for example 3.5
		// becomes 3; a bar left at 0 fails the check below.
		carDesc = (int) rat_1.getRating();
		carConfig = (int) rat_2.getRating();
		c_return = (int) rat_3.getRating();
		carOwner = (int) rat_4.getRating();

		comment = edt_pinglun.getText().toString().trim();

		// The checks run in order: overall choice, then all four bars nonzero, then a non-empty
		// trimmed comment. Only the first failure is shown, and no request is sent.
		if (like == 0) {
			// 没有选择总体评价
			UHelper.showToast(getActivity(), R.string.qxz_gbm);
		} else if (carDesc == 0 || carConfig == 0 || c_return == 0
				|| carOwner == 0) {
			// 基本评价没有评完
			UHelper.showToast(getActivity(), R.string.qxz_pingji);
		} else {
			if (StringUtils.isEmpty(comment)) {
				UHelper.showToast(getActivity(), R.string.qxd_pingjia);
			} else {
				RFRequestManager manager = RFRequestManager.getInstance();
				RFRequestCallBack callBack = new RFRequestCallBack(
						getActivity(),
						"https://api.rental-service.example/index.php?r=comment/carTenantEvaluation");
				// The submit request shows a loading dialog, unlike the fetch in getPingJia.
				callBack.setLoadingDialogEnable(true);
				callBack.setOnRFRequestListener(new RFRequestListener() {

					@Override
					public void onRequestSuccess(RFResponse res) {
						// A false status shows the server's result message; a true one switches
						// the screen to the result panel using the scores already held in the
						// fields.
						if (res.getBoolean("status")) {
							// 评论成功
							UHelper.showToast(getActivity(),
									R.string.pinglun_succeed);
							// 在此处设置订单为用户已对车主评论订单
							orderDetail.setOrderStatus(9);
							// 显示评论结果
							disPlayPingLunJieGuo();
						} else {
							// 失败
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

				HashMap<String, Object> map = new HashMap<String, Object>();

				// 订单号
				map.put("orderId", orderDetail.getOrderId());

				// 总体评价
				map.put("like", like);
				map.put("carDesc", carDesc);
				map.put("carConfig", carConfig);
				// The server key is "return", so the value is held in c_return because return is a
				// Java keyword.
				map.put("return", c_return);
				map.put("carOwner", carOwner);
				map.put("comment", comment);

				// The request carries the session token from SessionManager.
				manager.post(MapUtils.map2Map(map), callBack,
						SessionManager.getInstance().getToken());
			}
		}
	}

	/**
	 * 获取承租人对车主的评论
	 */
	private void getPingJia() {
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.rental-service.example/index.php?r=order/getOrderComment");
		// The fetch runs without a loading dialog.
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					// The result object is parsed into a new OwnerComment and is applied only when
					// parsing yields a non-null object.
					OwnerComment ownerComment = res.getRFEntityObj("result", "OwnerComment",
							new OwnerComment());
					if (ownerComment != null) {
						LogUtils.i(ownerComment.toString());
						setPingJiaData(ownerComment);
					}
				} else {
					// 失败
					String e_msg=res.getString("result", "msg");
					// An empty message, or one that is the literal text "null", is replaced by the
					// no_pingjia string.
					if(!StringUtils.isEmpty(e_msg)&&!"null".equals(e_msg)){
						UHelper.showToast(getActivity(),
								res.getString("result", "msg"));
					}else{
						UHelper.showToast(getActivity(),
								getString(R.string.no_pingjia));
					}

				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderDetail.getOrderId());
		map.put("type", 1);
		manager.post(MapUtils.map2Map(map), callBack,
				SessionManager.getInstance().getToken());
	}

	protected void setPingJiaData(OwnerComment ownerComment) {
		if (ownerComment != null) {
			// Only positive values overwrite a field, so a missing or zero score keeps the field's
			// current value, which is 0 unless set earlier. The comment text, by contrast, is
			// always replaced.
			if (ownerComment.getDesc() > 0) {
				carDesc = ownerComment.getDesc();
			}
			if (ownerComment.getCarReturn() > 0) {
				c_return = ownerComment.getCarReturn();
			}
			if (ownerComment.getLike() > 0) {
				like = ownerComment.getLike();
			}
			if (ownerComment.getOwner() > 0) {
				carOwner = ownerComment.getOwner();
			}
			if (ownerComment.getConfig() > 0) {
				carConfig = ownerComment.getConfig();
			}
			comment = ownerComment.getNote();
			disPlayPingLunJieGuo();
		}
	}

	public void disPlayPingLunJieGuo() {
		// 显示评论结果
		llo_zk_pingjia_cz.setVisibility(View.GONE);
		llo_zk_pingjia_cz_finish.setVisibility(View.VISIBLE);
		img_dui_blue.setVisibility(View.VISIBLE);
		rat_11.setRating(carDesc);
		rat_12.setRating(carConfig);
		rat_13.setRating(c_return);
		rat_14.setRating(carOwner);
		// A like value outside 1 to 3 leaves img_like with its current image.
		if (like == 1) {
			img_like.setImageResource(R.drawable.good_dark);
		} else if (like == 2) {
			img_like.setImageResource(R.drawable.middle_dark);
		} else if (like == 3) {
			img_like.setImageResource(R.drawable.bad_dark);
		}
		// An empty comment leaves tv_pj_content showing whatever text it already had.
		if (!StringUtils.isEmpty(comment)) {
			tv_pj_content.setText(comment + "");
		}
	}

	/**
	 * This sets or replaces the fee callback; passing null makes llo_feiyong taps do nothing.
	 */
	public void setChangeFeiYongCallback(ChangeToFeiYongCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * This sets or replaces the deposit callback; passing null makes tv_yajin_status taps do
	 * nothing.
	 */
	public void setYJCallBack(DisYaJinCallBack yj_callBack) {
		this.yj_callBack = yj_callBack;
	}
}
