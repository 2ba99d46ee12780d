/*
 * Shows the payment stage of a renter's order: it fetches the order detail from the server, then
 * picks one of three panels by order status (0 rent awaiting payment, 1 deposit awaiting payment,
 * 2 and above payment complete) and fills in amounts and the rental period. getOrderDetail's
 * success callback stores orderDetail and calls refreshView, which runs setdata and starts a Timer
 * whose MyTimerTask posts a tick to handler once per second. The handler counts down minute/second
 * for status 0 or the day/hour/minute/second fields for status 1, redraws, and at zero stops the
 * timer and shows a cancel dialog that cannot be dismissed. The host activity supplies the
 * callbacks and keeps the chosen coupon; onPause cancels the timer.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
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
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.OrderDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.ui.RenderOrderDetailAuthView;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZhiFuAcitivity;
import cn.teldevio.chesudi.user.YouHuiQuanActivity;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler subclasses handler and handler2 hold a reference to this fragment, which
 * lint would otherwise flag.
 */
@SuppressLint("HandlerLeak")
public class Fragment_ZuKeOrderZhiFu extends ParentFragment implements
		View.OnClickListener {
	private TextView tv_zuqi; // 租期
	private TextView tv_zujin_per, tv_insurance, tv_zujin;// 租金单价，保险金额，租金
	private TextView tv_djs_second, tv_djs_minute;// 倒计时 秒，分
	/**
	 * Drives MyTimerTask once per second; created in refreshView and cancelled in onPause or when
	 * a countdown reaches zero.
	 */
	private Timer timer;
	/**
	 * One-shot timer that reports the order status again five seconds after a reload that followed
	 * a deposit payment.
	 */
	private Timer mtimer;
	private TextView tv_zujin_total;
	private MyTimerTask task;
	private FiveSecondsTask mtask;
	/**
	 * Whether the paid-rent detail inside the deposit panel is expanded; flipped by the
	 * llo_zhankai_mx click.
	 */
	private boolean isZhanKaiMingXi = false;
	/**
	 * Expansion state of the rent detail in the completed panel; zhanWeiDisplay reads it together
	 * with ZK_WC_YaJin.
	 */
	private boolean ZK_WC_ZuJin = false;
	private boolean ZK_WC_YaJin = false;
	private LinearLayout llo_zujin_lianxikefu;// 租金完成 头部右侧联系客服
	private LinearLayout llo_yajin_lianxikefu; // 押金 待阯付头部右侧 联系客服
	private LinearLayout llo_yajin_lianxi_chezhu;
	private ZF2PingJiaCallBack pj_callback;// 评价Callback
	private LinearLayout llo_wc_zk_zujin_mx;
	private Button btn_chakan_baodan;
	private LinearLayout llo_wc_zkyj_mx;
	private TextView tv_zhanwei;
	private LinearLayout llo_zifu_wc;// 支付完成的根布局
	private LinearLayout llo_youhuiquan;// 租金 优惠券
	private LinearLayout llo_yajin_daizhifu;// 押金待支付根布局
	private TextView tv_yajin_dzf_tishi;// 押金 待支付 取车前文字提示
	private TextView tv_order_wc_weizhang_yajin, tv_yajin_weizhang_yajin,
			tv_yajin_weizhang_account;
	private TextView tv_yajin_insurance_help, tv_usecar_time,
			tv_paytime_zj;
	private Button btn_yajin_quzhifu, btn_zujin_goto_pay;
	private LinearLayout llo_wc_yajin_detail, llo_wc_zujin_detail,
			llo_zuke_order_yajin, llo_zuke_order_zujin;
	private RenderOrderDetailAuthView zujin_daizhifu_tips, yajin_daizhifu_tips;//租车端审核界面（支付的审核提示）
	private TextView tv_yajin_order_yajin, tv_yajin_xiaoji, tv_yizhifu_zujin,
			tv_wc_youhuiquan_jine;
	private LinearLayout llo_yifu_zujin_detail;// 已支付租金详单
	private TextView tv_yajin_usecar_time, tv_yajin_zuqi, tv_yajin_zujin_per,
			tv_yajin_insurance, tv_yajin_zujin_total, tv_yajin_zujin,
			tv_yajin_minut, tv_yajin_second;
	private LinearLayout llo_zhankai_mx;// 展开租金 详单 title
	private ImageView img_mingxi, img_zhifu_wancheng, img_usecar,
			img_pingjia, img_wc_yajin_mingxi, img_wc_zujin_mingxi;
	private TextView tv_yajin_hour, tv_yajin_day, tv_yajin_status,
			tv_zerenxian;// 是押金支付状态
	private TextView tv_yajin_youhuiquan, tv_usecar,tv_pingjia;// 优惠券
	private OrderDetail orderDetail;
	private View mContentView;
	private TextView tv_order_wc_yajin, tv_wc_item_yj_xiaoji,
			tv_wc_yzf_yajin, tv_zjwc_yajin_usecar_time, tv_zjwc_yajin_zuqi,
			tv_zjwc_yajin_zujin_per, tv_zjwc_yajin_zujin,
			tv_zjwc_yajin_insurance, tv_zjwc_yajin_zujin_total,
			tv_wc_yzf_zujin;// 展开支付完成后，两个租金布局，押金布局展开以后的布局
	private OrderAutoCancelListener c_listener;
	/**
	 * Remaining rent payment time, split in refreshView from the expire pay time in seconds and
	 * decremented by daoJiShi on each tick.
	 */
	private int second, minute;
	/**
	 * Remaining deposit payment time, set by calTime or beforeYaJinDJS and decremented by yaJinDJS
	 * on each tick.
	 */
	private long yajin_day, yajin_hour, yajin_minut, yajin_second;
	private String orderId;
	/**
	 * From the fragment arguments; it chooses the request type in getOrderDetail and which tip
	 * view setAuthTips fills while the order is under review.
	 */
	private int status;
	private TextView tv_youhui_quan;
	/**
	 * Chosen coupon id; passed as the "id" extra when paying rent and mirrored into the host
	 * RenterOrderDetailActivity so the choice survives a rebuild of the fragment.
	 */
	private String youhui_id;// 跟优惠券交互的
	private ImageView tv_youhui_quan_arrow;//选择优惠券的布局后面的图片
	public static final int REQUEST_CODE_AUTH = 0X88;

	/**
	 * Implemented by the host; invoked only after the user confirms the payment-timeout dialog.
	 */
	public interface OrderAutoCancelListener {
		void go2OderCancel();
	}

	/**
	 * Inflates the layout and reads "orderId" and "status" from the arguments, so the arguments
	 * must be set. An empty or literal "null" orderId returns no view and skips initView, and
	 * every later method then relies on fields that were never bound.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.zukeorderzhifu, null);
		orderId = getArguments().getString("orderId");
		status = getArguments().getInt("status");
		if (!StringUtils.isEmpty(orderId) && !"null".equals(orderId)) {
			initView();
		} else {
			return null;
		}
		return mContentView;
	}

	/**
	 * Binds every view the panels use and registers this fragment as the click listener. It must
	 * run before any data method, because setdata and the pay methods write into these fields.
	 */
	private void initView() {
		tv_yajin_youhuiquan = (TextView) mContentView
				.findViewById(R.id.tv_yajin_youhui_quan);
		tv_yajin_dzf_tishi = (TextView) mContentView
				.findViewById(R.id.tv_yajin_dzf_tishi);
		tv_order_wc_weizhang_yajin = (TextView) mContentView
				.findViewById(R.id.tv_order_wc_weizhang_yajin);
		tv_yajin_weizhang_yajin = (TextView) mContentView
				.findViewById(R.id.tv_yajin_weizhang_yajin);
		tv_yajin_weizhang_account = (TextView) mContentView
				.findViewById(R.id.tv_yajin_weizhang_account);
		tv_yajin_insurance_help = (TextView) mContentView
				.findViewById(R.id.tv_yajin_insurance_help);

		tv_usecar_time = (TextView) mContentView
				.findViewById(R.id.tv_usecar_time);
		tv_zuqi = (TextView) mContentView.findViewById(R.id.tv_zuqi);
		tv_zujin_per = (TextView) mContentView.findViewById(R.id.tv_zujin_per);
		tv_zujin = (TextView) mContentView.findViewById(R.id.tv_zujin);
		tv_djs_second = (TextView) mContentView.findViewById(R.id.tv_djs_second);
		tv_djs_minute = (TextView) mContentView.findViewById(R.id.tv_djs_minute);
		tv_insurance = (TextView) mContentView.findViewById(R.id.tv_insurance);
		tv_zujin_total = (TextView) mContentView
				.findViewById(R.id.tv_zujin_total);
		btn_zujin_goto_pay = (Button) mContentView
				.findViewById(R.id.btn_zujin_goto_pay);
		llo_youhuiquan = (LinearLayout) mContentView
				.findViewById(R.id.llo_youhuiquan);
		tv_yajin_status = (TextView) mContentView
				.findViewById(R.id.tv_yajin_status);
		llo_zuke_order_yajin = (LinearLayout) mContentView
				.findViewById(R.id.llo_zuke_order_yajin);
		llo_zuke_order_zujin = (LinearLayout) mContentView
				.findViewById(R.id.llo_zuke_order_zujin);
		zujin_daizhifu_tips = (RenderOrderDetailAuthView) mContentView
				.findViewById(R.id.zujin_daizhifu_tips);

		tv_yajin_order_yajin = (TextView) mContentView
				.findViewById(R.id.tv_yajin_order_yajin);
		tv_yajin_xiaoji = (TextView) mContentView
				.findViewById(R.id.tv_yajin_xiaoji);
		tv_yizhifu_zujin = (TextView) mContentView
				.findViewById(R.id.tv_yizhifu_zujin);
		tv_wc_youhuiquan_jine = (TextView) mContentView
				.findViewById(R.id.tv_wc_youhuiquan_jine);
		llo_yifu_zujin_detail = (LinearLayout) mContentView
				.findViewById(R.id.llo_yifu_zujin_detail);
		tv_paytime_zj = (TextView) mContentView.findViewById(R.id.tv_paytime_zj);
		tv_yajin_usecar_time = (TextView) mContentView
				.findViewById(R.id.tv_yajin_usecar_time);
		tv_yajin_zuqi = (TextView) mContentView.findViewById(R.id.tv_yajin_zuqi);
		tv_yajin_zujin_per = (TextView) mContentView
				.findViewById(R.id.tv_yajin_zujin_per);
		tv_yajin_insurance = (TextView) mContentView
				.findViewById(R.id.tv_yajin_insurance);
		tv_yajin_zujin_total = (TextView) mContentView
				.findViewById(R.id.tv_yajin_zujin_total);
		tv_yajin_zujin = (TextView) mContentView
				.findViewById(R.id.tv_yajin_zujin);
		llo_zhankai_mx = (LinearLayout) mContentView
				.findViewById(R.id.llo_zhankai_mx);
		img_mingxi = (ImageView) mContentView.findViewById(R.id.img_mingxi);
		tv_yajin_hour = (TextView) mContentView.findViewById(R.id.tv_yajin_hour);
		tv_yajin_minut = (TextView) mContentView.findViewById(R.id.tv_yajin_minut);
		tv_yajin_second = (TextView) mContentView.findViewById(R.id.tv_yajin_second);
		tv_yajin_day = (TextView) mContentView.findViewById(R.id.tv_yajin_day);
		llo_zujin_lianxikefu = (LinearLayout) mContentView
				.findViewById(R.id.llo_zujin_lianxikefu);
		llo_yajin_lianxikefu = (LinearLayout) mContentView
				.findViewById(R.id.llo_yajin_lianxikefu);
		llo_yajin_lianxi_chezhu = (LinearLayout) mContentView
				.findViewById(R.id.llo_yajin_lianxi_chezhu);
		llo_wc_zk_zujin_mx = (LinearLayout) mContentView
				.findViewById(R.id.llo_wc_zk_zujin_mx);
		btn_chakan_baodan = (Button) mContentView
				.findViewById(R.id.btn_chakan_baodan);
		llo_wc_zkyj_mx = (LinearLayout) mContentView
				.findViewById(R.id.llo_wc_zkyj_mx);
		tv_zhanwei = (TextView) mContentView.findViewById(R.id.tv_zhanwei);
		llo_zifu_wc = (LinearLayout) mContentView.findViewById(R.id.llo_zifu_wc);
		llo_yajin_daizhifu = (LinearLayout) mContentView.findViewById(R.id.llo_yajin_daizhifu);
		yajin_daizhifu_tips = (RenderOrderDetailAuthView) mContentView.findViewById(R.id.yajin_daizhifu_tips);

		llo_wc_yajin_detail = (LinearLayout) mContentView
				.findViewById(R.id.llo_wc_yajin_detail);
		llo_wc_zujin_detail = (LinearLayout) mContentView
				.findViewById(R.id.llo_wc_zujin_detail);

		img_zhifu_wancheng = (ImageView) mContentView
				.findViewById(R.id.img_zhifu_wancheng);
		img_wc_yajin_mingxi = (ImageView) mContentView
				.findViewById(R.id.img_wc_yajin_mingxi);
		img_wc_zujin_mingxi = (ImageView) mContentView
				.findViewById(R.id.img_wc_zujin_mingxi);
		tv_zerenxian = (TextView) mContentView.findViewById(R.id.tv_zerenxian);
		tv_order_wc_yajin = (TextView) mContentView
				.findViewById(R.id.tv_order_wc_yajin);
		tv_wc_item_yj_xiaoji = (TextView) mContentView
				.findViewById(R.id.tv_wc_item_yj_xiaoji);
		tv_wc_yzf_yajin = (TextView) mContentView
				.findViewById(R.id.tv_wc_yzf_yajin);
		tv_zjwc_yajin_usecar_time = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_usecar_time);
		tv_zjwc_yajin_zuqi = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_zuqi);
		tv_zjwc_yajin_zujin_per = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_zujin_per);
		tv_zjwc_yajin_zujin = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_zujin);
		tv_zjwc_yajin_insurance = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_insurance);
		tv_zjwc_yajin_zujin_total = (TextView) mContentView
				.findViewById(R.id.tv_zjwc_yajin_zujin_total);
		tv_wc_yzf_zujin = (TextView) mContentView
				.findViewById(R.id.tv_wc_yzf_zujin);
		tv_youhui_quan = (TextView) mContentView
				.findViewById(R.id.tv_youhui_quan);
		tv_youhui_quan_arrow = (ImageView) mContentView.findViewById(R.id.tv_youhui_quan_arrow);
		tv_youhui_quan.setOnClickListener(this);
		tv_zerenxian.setOnClickListener(this);
		mContentView.findViewById(R.id.tv_yajin_help_weizhang)
				.setOnClickListener(this);
		mContentView.findViewById(R.id.tv_yajin_help_dingdan)
				.setOnClickListener(this);
		mContentView.findViewById(R.id.tv_zujin_help).setOnClickListener(this);
		mContentView.findViewById(R.id.tv_yajin_weizhang_account_tips).setOnClickListener(this);
		llo_zujin_lianxikefu.setOnClickListener(this);
		btn_zujin_goto_pay.setOnClickListener(this);
		llo_youhuiquan.setOnClickListener(this);
		llo_zhankai_mx.setOnClickListener(this);
		llo_yajin_lianxikefu.setOnClickListener(this);
		llo_yajin_lianxi_chezhu.setOnClickListener(this);
		btn_chakan_baodan.setOnClickListener(this);
		llo_wc_zk_zujin_mx.setOnClickListener(this);
		llo_wc_zkyj_mx.setOnClickListener(this);
		tv_yajin_insurance_help.setOnClickListener(this);
		//押金去支付
		btn_yajin_quzhifu = (Button) mContentView
				.findViewById(R.id.btn_yajin_quzhifu);
		// Sets isYajinZhifu before opening the payment screen with type 1, so the next successful
		// getOrderDetail also schedules the delayed five-second status report.
		btn_yajin_quzhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getApplicationContext(),
						ZhiFuAcitivity.class);
				isYajinZhifu = true;
				intent.putExtra("orderDetail", orderDetail);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		img_usecar=(ImageView)mContentView.findViewById(R.id.img_usecar);
		tv_usecar=(TextView)mContentView.findViewById(R.id.tv_usecar);
		img_pingjia=(ImageView)mContentView.findViewById(R.id.img_pingjia);
		tv_pingjia=(TextView)mContentView.findViewById(R.id.tv_pingjia);
	}

	/**
	 * Makes the "use car" label clickable from status 2 upward, and the evaluation label only
	 * above status 7; the clicks are forwarded to the host callbacks in onClick.
	 */
	private void isClickEnable(){
		if(orderDetail.getOrderStatus()>=2){
			tv_usecar.setOnClickListener(this);
			if(orderDetail.getOrderStatus()>7){
				tv_pingjia.setOnClickListener(this);
			}
		}
	}
	/**
	 * Only acts for order status 0 or 1. When the renter's identity check has passed, both tip
	 * views are hidden. Otherwise the rejection reason stored on the session's renter is used. The
	 * branches are tested in order, so a case where both documents failed is caught before the
	 * identity-only (identityStatus 1) and license-only (driverLicenseStatus 1) cases. During
	 * review, only the tip view that matches the fragment's status argument is filled.
	 */
	private void setAuthTips(int orderStatus) {
		if(orderStatus == 0||orderStatus == 1) {
			if(orderDetail.isZuKeAuthOK()) {
				zujin_daizhifu_tips.setVisibility(View.GONE);
				yajin_daizhifu_tips.setVisibility(View.GONE);
			} else {
				String reason = SessionManager.getInstance().getUser().getRenter().getNote(); //保存到了session中了
				if(orderDetail.isZuKeAuthIng()) {
					if(status == 0) {
						zujin_daizhifu_tips.showAuthTips(getResources().getString(R.string.renter_orderdetail_authed_pay_zujin_tips));
					} else if(status == 1) {
						yajin_daizhifu_tips.showAuthTips(getResources().getString(R.string.renter_orderdetail_authed_pay_yajin_tips));
					}
				}
				 else if(orderDetail.isZukeAuthAllFail() || orderDetail.isCombineFailReason()) {
					zujin_daizhifu_tips.setShenHeStatus("身份证、驾驶证审核不通过！请重新上传！", reason);
					yajin_daizhifu_tips.setShenHeStatus("身份证、驾驶证审核不通过！请重新上传！", reason);
				}else if(orderDetail.renterLicenseStatus.identityStatus== 1){
					zujin_daizhifu_tips.setShenHeStatus("身份证审核不通过！", reason);
					yajin_daizhifu_tips.setShenHeStatus("身份证审核不通过！", reason);
				}else if(orderDetail.renterLicenseStatus.driverLicenseStatus==1){
					zujin_daizhifu_tips.setShenHeStatus("驾驶证审核不通过！", reason);
					yajin_daizhifu_tips.setShenHeStatus("驾驶证审核不通过！", reason);
				}

				else {
					zujin_daizhifu_tips.showAuthTips();
					yajin_daizhifu_tips.showAuthTips();
				}
			}


		}
	}

	/**
	 * Chooses the panel by order status. Status 0 shows the rent panel, status 1 the deposit
	 * panel, and 2 or above the completed panel. For the use-car label, status 2 shows waiting, 4
	 * to 6 shows in use and hides both icons, 7 shows settlement, and above 7 shows settlement
	 * with the evaluation icon only at 9. Status 3 leaves the label untouched.
	 */
	private void setdata() {
		if (orderDetail.getOrderStatus() == 0) {// 租金待支付
			tv_yajin_status.setText(getString(R.string.zujin_daizifu));
			llo_zuke_order_zujin.setVisibility(View.VISIBLE);
			setAuthTips(0);
			payZuJin();
		} else if (orderDetail.getOrderStatus() == 1) {// 押金待支付
			llo_zuke_order_yajin.setVisibility(View.VISIBLE);
			llo_yajin_daizhifu.setVisibility(View.VISIBLE);//显示该布局
			llo_zuke_order_zujin.setVisibility(View.GONE);//租金待支付布局直接不显示 loo_zuke_order_zujin
			llo_zifu_wc.setVisibility(View.GONE);//支付完成的大段
			tv_yajin_status.setText(getString(R.string.yajin_daizhifu));
			setAuthTips(1);
			payYaJin();
		} else if (orderDetail.getOrderStatus() >= 2){// 支付完成
			img_zhifu_wancheng.setVisibility(View.VISIBLE);//显示支付完成图标
			llo_yajin_daizhifu.setVisibility(View.GONE);//押金待支付
			llo_zuke_order_zujin.setVisibility(View.GONE);
			llo_zifu_wc.setVisibility(View.VISIBLE);//支付完成

			if (orderDetail.getOrderStatus() == 2){
				tv_usecar.setText(getString(R.string.wait_use_car));
			}else if(orderDetail.getOrderStatus()>=4&&orderDetail.getOrderStatus()<7){
				tv_usecar.setText(getString(R.string.yongchezhong));
				img_usecar.setVisibility(View.GONE);
				img_pingjia.setVisibility(View.GONE);
			}else if(orderDetail.getOrderStatus()==7){
				tv_usecar.setText(getString(R.string.feiyong_jiesuan));
			}else if(orderDetail.getOrderStatus()>7){
				img_usecar.setVisibility(View.VISIBLE);
				tv_usecar.setText(getString(R.string.feiyong_jiesuan));
				if(orderDetail.getOrderStatus() == 9){
					img_pingjia.setVisibility(View.VISIBLE);
				}else{
					img_pingjia.setVisibility(View.GONE);
				}

			}
			// Sizes the placeholder before the completed data is filled in, using whatever heights
			// the headers have been measured at by this point.
			calcuHeight();
			llo_zuke_order_yajin.setVisibility(View.VISIBLE);//押金支付
			tv_yajin_status.setText(getString(R.string.zhifuwancheng));

			// 布局填充数据
			diaplayWC();
		}
	}

	/**
	 * Fills the completed panel. The deposit is parsed from the deposit string and counts as 0
	 * when it is empty or "null". The violation deposit is that deposit minus the order deposit:
	 * for example, 3000 and 1000 give a "2000.00" row. The row is shown only when the difference
	 * is positive. Rent total is the total money plus insurance, both parsed as doubles: 300 and
	 * 40 give "￥340.00". Both strings must parse, or Double.valueOf throws.
	 */
	private void diaplayWC() {

		// 押金
		double order_yajin = 0;
		if (!StringUtils.isEmpty(orderDetail.getRentMoney().getDepositMoney())
				&& !"null".equals(orderDetail.getRentMoney().getDepositMoney())) {
			order_yajin = Double.valueOf(orderDetail.getRentMoney()
					.getDepositMoney());
		}
		// 违章金额
		double weizhang_yajin = DecimalUtils.sub
				(
						order_yajin,
						orderDetail.getRentMoney().getOrderDepositMoney());

		// 订单押金
		tv_order_wc_yajin.setText("￥"
				+ String.format("%.2f", (double) orderDetail.getRentMoney()
						.getOrderDepositMoney()));
		if (weizhang_yajin > 0) {
			mContentView.findViewById(R.id.order_wc_weizhang_yajin_parent).setVisibility(View.VISIBLE);
			tv_order_wc_weizhang_yajin.setText(getString(R.string.rmb)
					+ String.format("%.2f", weizhang_yajin));
		} else {
			mContentView.findViewById(R.id.order_wc_weizhang_yajin_parent).setVisibility(View.GONE);
		}
		tv_wc_item_yj_xiaoji.setText("￥" + String.format("%.2f", order_yajin));//押金小计
		tv_wc_yzf_yajin.setText("￥" + String.format("%.2f", order_yajin));//已支付
		tv_zjwc_yajin_usecar_time.setText(getString(R.string.usecar)
				+ DateUtil.dateChageFormat(orderDetail.getOrderStartTime())
				+ "至"
				+ DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
		// timeDifference returns Long values under "day", "hour", "min" and "second", so the casts
		// below unbox them; a missing key would throw on unboxing.
		HashMap<String, Object> map = DateUtil.timeDifference(
				orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());
		long day = (Long) map.get("day");
		long hour = (Long) map.get("hour");
		long min = (Long) map.get("min");
		long second = (Long) map.get("second");
		tv_zjwc_yajin_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour
				+ "小时" + min + getString(R.string.fenzhong));
		tv_zjwc_yajin_zujin_per.setText("￥"
				+ orderDetail.getRentMoney().getRentTypePrice() + "/天");
		tv_zjwc_yajin_zujin.setText("￥"
				+ orderDetail.getRentMoney().getTotalMoney());
		tv_zjwc_yajin_insurance.setText("￥" + orderDetail.getInsurance());
		double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())
				+ Double.valueOf(orderDetail.getInsurance());
		tv_zjwc_yajin_zujin_total.setText("￥" + String.format("%.2f", total));
		tv_wc_yzf_zujin.setText("￥" + String.format("%.2f", total));
		// The coupon name is shown only when it is non-empty and not the literal "null"; otherwise
		// the label keeps its layout text.
		if (!StringUtils.isEmpty(orderDetail.getOrderPreferentialName())
				&& !"null".equals(orderDetail.getOrderPreferentialName())) {
			tv_wc_youhuiquan_jine
					.setText("" + orderDetail.getOrderPreferentialName());
		}
	}

	/**
	 * Gives the placeholder view whatever screen height is left after a rough 400dp for the fixed
	 * content and the measured heights of the status text and the two detail headers. For example,
	 * a 1920px screen at density 3 (1200px for 400dp) with headers of 60, 90 and 90px leaves
	 * 480px.
	 */
	public void calcuHeight() {
		int height = DensityUtil.deviceHeightPX(getActivity());
		int height_tittle = DensityUtil.dip2px(getActivity(), 400);// 大概
		int height1 = tv_yajin_status.getMeasuredHeight();
		int height2 = llo_wc_zk_zujin_mx.getMeasuredHeight();
		int height3 = llo_wc_zkyj_mx.getMeasuredHeight();
		tv_zhanwei.getLayoutParams().height = height - height_tittle - height1
				- height2 - height3;
	}

	/**
	 * Fills the deposit panel. When the order has violation money and the user's violation account
	 * is enabled, the subtotal is the deposit minus that money, clamped at 0: 3000 and 500 give
	 * 2500.0. Otherwise the subtotal is the full deposit. The subtotal is appended to the text as
	 * a raw double, not formatted to two decimals. parseDouble throws on an empty or non-numeric
	 * deposit string.
	 */
	private void payYaJin() {
		double all = Double.parseDouble(orderDetail.getRentMoney().getDepositMoney());
		boolean enable = SessionManager.getInstance().getUser().isWeizhangAccountEnable();
		double xiaoji =all;
		if(orderDetail.getViolation().money > 0 && enable) {
			xiaoji = DecimalUtils.sub(all, orderDetail.getViolation().money);
			if(xiaoji < 0)
				xiaoji = 0;
		}

		String str = getString(R.string.yajin_xiaoji)+getString(R.string.rmb)+xiaoji;
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Colours the first five characters black, which expects the subtotal label to be at least
		// that long.
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_yajin_xiaoji.setText(style);

		tv_yajin_order_yajin.setText( getString(R.string.rmb) + String.format("%.2f", (double) orderDetail.getRentMoney().getOrderDepositMoney()));
		tv_yajin_weizhang_yajin.setText(getString(R.string.rmb) + String.format("%.2f", DecimalUtils.sub(all, orderDetail.getRentMoney().getOrderDepositMoney())));

		if(orderDetail.getViolation().money > 0 && enable) {
			mContentView.findViewById(R.id.yajin_weizhang_account_parent).setVisibility(View.VISIBLE);
			// Shows the violation account amount negated, so 500 appears as "-500.00", marking it
			// as a deduction from the deposit.
			String money = getString(R.string.rmb) + String.format("%.2f", -orderDetail.getViolation().money);
			tv_yajin_weizhang_account.setText(money);
		} else {
			mContentView.findViewById(R.id.yajin_weizhang_account_parent).setVisibility(View.GONE);
		}

		// A positive pay time is shown as the number of minutes before pickup in which to pay;
		// otherwise a generic pay-before-pickup warning is shown.
		if (orderDetail.getPayTime() > 0){
			tv_yajin_dzf_tishi.setText("取车前" + orderDetail.getPayTime() + getString(R.string.fenzhong)+getString(R.string.pay_or_cancel));
		}else{
			tv_yajin_dzf_tishi.setText("取车前支付,若不支付自动取消订单");
		}

		double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())
				+ Double.valueOf(orderDetail.getInsurance());
		tv_yizhifu_zujin.setText("￥" + String.format("%.2f", total));
		tv_yajin_usecar_time.setText(getString(R.string.usecar)
				+ DateUtil.dateChageFormat(orderDetail.getOrderStartTime())
				+ "至"
				+ DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
		HashMap<String, Object> map = DateUtil.timeDifference(
				orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());
		long day = (Long) map.get("day");
		long hour = (Long) map.get("hour");
		long min = (Long) map.get("min");
		long second = (Long) map.get("second");
		tv_yajin_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour
				+ "小时" + min + getString(R.string.fenzhong));
		tv_yajin_zujin_per.setText("￥"
				+ orderDetail.getRentMoney().getRentTypePrice() + "/天");
		tv_yajin_insurance.setText("￥" + orderDetail.getInsurance());
		tv_yajin_zujin.setText("￥"
				+ orderDetail.getRentMoney().getTotalMoney());
		tv_yajin_zujin_total.setText("￥" + total);
		
		// The deposit pay button stays usable while time remains or whenever the order is no
		// longer in status 1; it is disabled only once a status-1 order has run out of time.
		if (orderDetail.getExpirePayTime() > 0
				|| orderDetail.getOrderStatus() != 1) {
			// 没到时间，或其他状态
			btn_yajin_quzhifu.setEnabled(true);
		} else {
			btn_yajin_quzhifu.setEnabled(false);
		}
		
		if(Utils.isNonBlankString(orderDetail.getOrderPreferentialName()))
			tv_yajin_youhuiquan.setText(orderDetail.getOrderPreferentialName());
	}
	
	
	
	/**
	 * Fills the rent-awaiting-payment panel with the rental period, daily price, rent, insurance
	 * and the two-decimal total of rent plus insurance. The pay button is enabled only while the
	 * expire pay time is still positive.
	 */
	public void payZuJin() {
		tv_usecar_time.setText(getString(R.string.usecar)
				+ DateUtil.dateChageFormat(orderDetail.getOrderStartTime())
				+ "至"
				+ DateUtil.dateChageFormat(orderDetail.getOrderEndTime()));
		HashMap<String, Object> map = DateUtil.timeDifference(
				orderDetail.getOrderStartTime(), orderDetail.getOrderEndTime());
		long day = (Long) map.get("day");
		long hour = (Long) map.get("hour");
		long min = (Long) map.get("min");
		long second = (Long) map.get("second");
		tv_zuqi.setText(getString(R.string.zuqi) + day + "天" + hour
				+ "小时" + min + getString(R.string.fenzhong));
		tv_zujin_per.setText("￥"
				+ orderDetail.getRentMoney().getRentTypePrice() + "/天");
		tv_zujin.setText("￥"
				+ orderDetail.getRentMoney().getTotalMoney());//总租金
		tv_insurance.setText("￥" + orderDetail.getInsurance());
		double total = Double.valueOf(orderDetail.getRentMoney().getTotalMoney())
				+ Double.valueOf(orderDetail.getInsurance());
		tv_zujin_total.setText("￥" + String.format("%.2f", total));
		if (orderDetail.getPayTime() <= 0) {
			tv_paytime_zj.setText(getString(R.string.yongcheqian_zhifu));
		} else {
			tv_paytime_zj.setText(orderDetail.getPayTime()
					+ getString(R.string.time_wzf_cancal));
		}
		if (orderDetail.getExpirePayTime() > 0) {
			// 没到时间
			btn_zujin_goto_pay.setEnabled(true);
		} else {
			btn_zujin_goto_pay.setEnabled(false);
		}
	}

	

	/**
	 * The detail request is asynchronous, so the panels are filled later by its callback. The
	 * coupon restore that follows runs at once and takes a coupon chosen earlier from the host.
	 * The cast requires the host to be RenterOrderDetailActivity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//获取订单详情并显示界面
		getOrderDetail(status);
		if(isAdded()){
			RenterOrderDetailActivity ac = (RenterOrderDetailActivity) getActivity();
			youhui_id = ac.getYouhui_id();
			if(!TextUtils.isEmpty(youhui_id)){
				tv_youhui_quan.setText(ac.getYouhui_name()+"");
				tv_youhui_quan_arrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns early when the fragment is detached. It then reports a page-visit event for the
	 * current status, fills the panels and builds a fresh Timer and task. Only status 0 and status
	 * 1 schedule ticks. A time of zero or less shows the cancel dialog at once instead.
	 */
	private void refreshView() {
		if (getActivity() == null) {
			return;
		} else {
			if (orderDetail.getOrderStatus() >= 2) {
				((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_zfwc_visit");

			} else if (orderDetail.getOrderStatus() == 1) {
				((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_yjdzf_visit");
			} else if (orderDetail.getOrderStatus() == 0) {
				((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_zjdzf_visit");
			}
			if (null != orderDetail) {
				setdata();
				isClickEnable();
				timer = new Timer();
				task = new MyTimerTask();
				//待支付租金
				if (orderDetail.getOrderStatus() == 0) {
					int eTime = orderDetail.getExpirePayTime();//待支付 剩余支付时间
					// Splits the remaining seconds into minutes and seconds, for example 185 into
					// 3 minutes and 5 seconds. For zero or negative values minute and second keep
					// their previous values, and the dialog path below is taken instead.
					if (eTime >= 60) {
						minute = eTime / 60;
						second = eTime % 60;
					} else if (eTime > 0 && eTime < 60) {
						second = eTime;
						minute = 0;
					}
					LogUtils.i("倒计时开始时间 -- > >  second  == " + second
							+ "  min == " + minute);
					//待支付租金未支付，则开始倒计时
					if (orderDetail.getExpirePayTime() > 0) {
						timer.schedule(task, 0, 1000);
					} else {
						orderCancelDilog();
					}
				} else {
					if (orderDetail.getOrderStatus() == 1) {
						int yje_time = orderDetail.getExpirePayTime();  //租客待支付押金的 订单
						LogUtils.i("ectime   === " + yje_time);
						if (yje_time > 0) {
							calTime(yje_time);//押金待支付时间（剩余支付时间）秒
							timer.schedule(task, 0, 1000);
						} else {
							orderCancelDilog();
						}
					}
				}
			}
		}
	}

	/**
	 * Splits the remaining seconds into days, hours, minutes and seconds using integer division.
	 * For example, 90061 gives 1 day, 1 hour, 1 minute and 1 second. Zero or negative input clears
	 * all four fields.
	 */
	private void calTime(int eTime) {
		if (eTime <= 0) {
			yajin_day = 0;
			yajin_hour = 0;
			yajin_minut = 0;
			yajin_second = 0;
		} else {
			//换算成天，时，分，秒
			long day = eTime / (24 * 60 * 60);
			long hour = eTime / (60 * 60) - (day * 24);
			long min = ((eTime / 60) - (day * 24 * 60) - (hour * 60));
			long s = (eTime - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60));
			yajin_day = day;
			yajin_hour = hour;
			yajin_minut = min;
			yajin_second = s;
			LogUtils.i(day + "  " + hour + "   " + min + "   " + s);
		}
	}

	/**
	 * Stops the ticking whenever the fragment pauses, so the timer thread does not keep posting to
	 * the handler while the fragment is not visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * One tick of the rent countdown: seconds borrow from minutes, so 2:00 becomes 1:59, and 0:00
	 * stays at 0:00 instead of going negative. The handler relies on this to detect zero.
	 */
	public void daoJiShi() {
		// 秒
		second--;
		if (second < 0) {
			if (minute == 0) {
				second = 0;
			} else {
				second = 59;
				minute--;
				if (minute < 0) {
					minute = 0;
				}
			}
		}
	}

	/**
	 * Pads each part to two digits, so 5 minutes 7 seconds shows as "05" and "07".
	 */
	private void display() {
		if (minute < 10) {
			tv_djs_minute.setText("0" + minute);
		} else {
			tv_djs_minute.setText(minute + "");
		}
		if (second < 10) {
			tv_djs_second.setText("0" + second);
		} else {
			tv_djs_second.setText("" + second);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			// The use-car and evaluation labels only forward to the host callbacks, and do nothing
			// when no callback has been set.
			case R.id.tv_usecar:
				if (uc_callBack != null)
					uc_callBack.disZFUseCarView();
				break;
			case R.id.tv_pingjia:
				if (pj_callback != null)
					pj_callback.disZFPingJiaView();
				break;
			case R.id.tv_zerenxian:
				Intent intent5 = new Intent(getActivity(), WebViewAcitivity.class);
				intent5.putExtra("url", "http://help.rental-app.example/app/bx.html");
				intent5.putExtra("title", getString(R.string.cocar_zuche_xian));
				startActivity(intent5);
				break;
			case R.id.tv_yajin_help_dingdan:
				intent = new Intent(getActivity(), WebViewAcitivity.class);
				intent.putExtra("url", "http://help.rental-app.example/app/ddyj.html");
				intent.putExtra("title", getString(R.string.dingdan_yajin));
				startActivity(intent);
				break;
			case R.id.tv_yajin_help_weizhang:
				intent = new Intent(getActivity(), WebViewAcitivity.class);
				intent.putExtra("url", "http://help.rental-app.example/app/wzyj.html");
				intent.putExtra("title", getString(R.string.weizhang_yajin));
				startActivity(intent);
				break;
			case R.id.tv_yajin_weizhang_account_tips:
				DialogUtil.showDialog(
							getActivity(),
							"违章账户说明",
							getString(R.string.renter_orderdetail_deposit_tips),
							"我知道了",
							true,
							3,
							new DialogUtil.OnDialogButtonClickListener() {

								@Override
								public void onSingleBtnClick(Dialog dlg) {
									dlg.dismiss();
									
								}
							}
					);
				break;	
			// Toggles the paid-rent detail and swaps the arrow icon so that it matches the new
			// state.
			case R.id.llo_zhankai_mx:
				if (isZhanKaiMingXi == true) {
					isZhanKaiMingXi = false;
					llo_yifu_zujin_detail.setVisibility(View.GONE);
					img_mingxi.setImageResource(R.drawable.down);
				} else {
					isZhanKaiMingXi = true;
					llo_yifu_zujin_detail.setVisibility(View.VISIBLE);
					img_mingxi.setImageResource(R.drawable.up);
				}
				break;
			case R.id.tv_yajin_insurance_help:
				Intent bx_intent = new Intent(getActivity(), WebViewAcitivity.class);
				bx_intent.putExtra("url", "http://help.rental-app.example/app/bx.html");
				bx_intent.putExtra("title", getString(R.string.cocar_zuche_xian));
				startActivity(bx_intent);
				break;
			// Each completed-panel toggle calls zhanWeiDisplay afterward, so the placeholder stays
			// hidden while either detail is expanded.
			case R.id.llo_wc_zkyj_mx:
				if (ZK_WC_YaJin) {
					ZK_WC_YaJin = false;
					llo_wc_yajin_detail.setVisibility(View.GONE);
					img_wc_yajin_mingxi.setImageResource(R.drawable.down);
				} else {
					ZK_WC_YaJin = true;
					llo_wc_yajin_detail.setVisibility(View.VISIBLE);
					img_wc_yajin_mingxi.setImageResource(R.drawable.up);
				}
				zhanWeiDisplay();
				break;
			case R.id.llo_wc_zk_zujin_mx:
				if (ZK_WC_ZuJin) {
					ZK_WC_ZuJin = false;
					llo_wc_zujin_detail.setVisibility(View.GONE);
					img_wc_zujin_mingxi.setImageResource(R.drawable.down);
				} else {
					ZK_WC_ZuJin = true;
					llo_wc_zujin_detail.setVisibility(View.VISIBLE);
					img_wc_zujin_mingxi.setImageResource(R.drawable.up);
				}
				zhanWeiDisplay();
				break;
			case R.id.llo_zujin_lianxikefu:
				lianXiKeFu();
				break;
			case R.id.tv_zujin_help:
				intent = new Intent(getActivity(), WebViewAcitivity.class);
				intent.putExtra("url", "http://help.rental-app.example/app/bx.html");
				intent.putExtra("title", getString(R.string.cocar_zuche_xian));
				startActivity(intent);
				break;
			// Opens the coupon picker with request code 1; its answer is handled in
			// onActivityResult.
			case R.id.tv_youhui_quan:
				//点击选择优惠券
				Intent y_intent = new Intent(getActivity(), YouHuiQuanActivity.class);
				y_intent.putExtra("type", 1);
				startActivityForResult(y_intent, 1);
				break;
			// Reports a rent or deposit submit event depending on whether the rent panel is
			// visible. It then opens the payment screen with type 0 and the chosen coupon id,
			// which is null when no coupon has been picked.
			case R.id.btn_zujin_goto_pay:
				Intent intent1 = new Intent(getActivity().getApplicationContext(),
						ZhiFuAcitivity.class);

				if(isAdded()){
					if(llo_zuke_order_zujin.getVisibility()==View.VISIBLE){
						StatisticsUtils.reportEventStatistics(getActivity(), "pay_rent", "支付租金提交");
					}else{
						StatisticsUtils.reportEventStatistics(getActivity(), "pay_deposit", "支付押金提交");

					}
				}
				intent1.putExtra("orderDetail", orderDetail);
				intent1.putExtra("type", 0);
				intent1.putExtra("id", youhui_id);
				startActivity(intent1);
				break;
			case R.id.btn_chakan_baodan:
				seeBaoDan();
				break;
			// Reports the contact-owner event only for status 1 and then dials the owner's phone,
			// so the order must have an owner.
			case R.id.llo_yajin_lianxi_chezhu:
				if(null!=orderDetail&&orderDetail.getOrderStatus()==1){
					((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_yjdzf_lxcz");
				}
				lianXiCheZhu(orderDetail.getOrderOwner().getPhone());
				break;
			case R.id.llo_yajin_lianxikefu:
				if(null!=orderDetail){
					if(orderDetail.getOrderStatus()==1){
						((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_yjdzf_lxkf");
					}else if(orderDetail.getOrderStatus()==0){
						((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_zjdzf_lxkf");
					}
				}
				lianXiKeFu();
				break;
			default:
				break;
		}
	}

	/**
	 * Any non-null result data is treated as a coupon choice, because neither the request code nor
	 * the result code is checked. The id is replaced even when the name is empty. The label
	 * changes only when both the name and the id are present. The host copy is updated whenever
	 * the name is valid.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择优惠券以后返回的信息
		if(data==null){
			return;
		}
		String name = data.getStringExtra("name");
		youhui_id = data.getStringExtra("id");
		if(!StringUtils.isEmpty(name)&&!"null".equals(name)){
			if(!TextUtils.isEmpty(youhui_id)){
				tv_youhui_quan.setText(name+"");
				tv_youhui_quan_arrow.setVisibility(View.GONE);
			}
			if(isAdded()){
				RenterOrderDetailActivity ac = (RenterOrderDetailActivity) getActivity();
				ac.setYouhui_id(youhui_id);
				ac.setYouhui_name(name+"");
			}
		}
	}

	/**
	 * The placeholder fills space only while both completed details are collapsed.
	 */
	public void zhanWeiDisplay() {
		if (ZK_WC_ZuJin || ZK_WC_YaJin)
			tv_zhanwei.setVisibility(View.GONE);
		else
			tv_zhanwei.setVisibility(View.VISIBLE);
	}



	/**
	 * 计算距取车时间的押金倒计时，返回是否还剩至少一小时
	 */
	public boolean beforeYaJinDJS() {
		// Measures from the current system time to the order start time, using the same
		// "yyyy-MM-dd HH:mm:ss" form that timeDifference parses.
		boolean haveTime = false;
		HashMap<String, Object> map = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), orderDetail.getOrderStartTime());
		if (map == null) {
			return haveTime;
		}
		yajin_day = (Long) map.get("day");
		yajin_hour = (Long) map.get("hour");
		yajin_minut = (Long) map.get("min");
		yajin_second = (Long) map.get("second");
		if (yajin_hour > 0 || yajin_day > 0) {
			haveTime = true;
		} else {
			haveTime = false;
		}

		// When at least an hour remains, one hour is taken off the stored countdown: 1 day 0 hours
		// becomes 0 days 23 hours, and 2 hours becomes 1 hour. Less than an hour is left
		// unchanged.
		if (yajin_hour == 0 && yajin_day == 0) {
		} else {//小时等于0，则天-1
			if (yajin_hour == 0) {
				yajin_hour = 23;
				yajin_day--;
				if (yajin_day < 0) {
					yajin_day = 0;
				}
			} else {
				yajin_hour--;
			}

		}
		return haveTime;
	}

	/**
	 * One tick of the deposit countdown. Each unit borrows from the next larger one, so 1 day
	 * 0:00:00 becomes 0 days 23:59:59. When all four fields are zero they stay at zero, which is
	 * the state the handler tests for.
	 */
	public void yaJinDJS() {
		// 秒
		yajin_second--;
		if (yajin_second < 0) {
			if (yajin_minut == 0 && yajin_hour == 0 && yajin_day == 0) {
				yajin_second = 0;
			} else {//分、时、天不全为0
				yajin_second = 59;
				yajin_minut--;
				if (yajin_minut < 0) {
					if (yajin_hour == 0 && yajin_day == 0) {
						yajin_minut = 0;
					} else {
						yajin_minut = 59;
						yajin_hour--;
						if (yajin_hour < 0) {
							yajin_hour = 23;
							yajin_day--;
							if (yajin_day < 0) {
								yajin_day = 0;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Pads each countdown part to two digits, so a day count of 3 shows as "03".
	 */
	public void displayYJDaoJiShi() {
		if (yajin_day < 10) {
			tv_yajin_day.setText("0" + yajin_day);
		} else {
			tv_yajin_day.setText(yajin_day + "");
		}
		if (yajin_hour < 10) {
			tv_yajin_hour.setText("0" + yajin_hour);
		} else {
			tv_yajin_hour.setText(yajin_hour + "");
		}
		if (yajin_minut < 10) {
			tv_yajin_minut.setText("0" + yajin_minut);
		} else {
			tv_yajin_minut.setText(yajin_minut + "");
		}
		if (yajin_second < 10) {
			tv_yajin_second.setText("0" + yajin_second);
		} else {
			tv_yajin_second.setText(yajin_second + "");
		}
	}

	/**
	 * Created on the thread that builds the fragment, so ticks posted from the Timer thread run on
	 * that thread and can touch views. Message 1 drives the rent countdown and message 2 the
	 * deposit countdown. Reaching zero stops the ticking before the cancel dialog appears, so the
	 * dialog shows only once.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				daoJiShi();
				display();
				if (second == 0 && minute == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					orderCancelDilog();

				}
			} else if (msg.what == 2) {
				yaJinDJS();
				displayYJDaoJiShi();
				if (yajin_day == 0 && yajin_hour == 0 && yajin_minut == 0
						&& yajin_second == 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (task != null) {
						task.cancel();
						task = null;
					}
					orderCancelDilog();
				}
			}
		}
	};

	/**
	 * Runs on the Timer thread and reads the order status on each tick to choose the message type.
	 * Any other status posts nothing. A new Message is built for each tick because one Message
	 * instance cannot be queued twice.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			if (orderDetail.getOrderStatus() == 0) {
				msg.what = 1;
				handler.sendMessage(msg);
			} else if (orderDetail.getOrderStatus() == 1) {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Opens the insurance policy page for this order. The session token is appended as a query
	 * parameter, and only the part of the URL without the token is logged.
	 */
	private void seeBaoDan() {
		Intent intent = new Intent(getActivity(), WebViewAcitivity.class);
		String policyUrl = "https://api.rental-app.example/index.php?r=order/getPolicy&orderId="+ orderDetail.getOrderId();
		String url = policyUrl + "&ACCESS_TOKEN=" + SessionManager.getInstance().getToken();
		 
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.baodan_xaingqing));
		LogUtils.i("保单  url == " + policyUrl);
		startActivity(intent);
	}

	/**
	 * 联系车主
	 */
	private void lianXiCheZhu(String num) {
		if (StringUtils.isEmpty(num)) {
			UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
		} else {
			if(null!=orderDetail ){
				if(orderDetail.getOrderStatus()!=0){
					int status=orderDetail.getOrderStatus();
					
				}
			}
			Utils.showTelConfirmDialog(getActivity(), num);
		}
	}

	/**
	 * The support number string kept by ClientApp is parsed as a JSON object with a "tel" array,
	 * such as {"tel":["A","B"]}. A single entry goes straight to the dial confirmation. Several
	 * entries are shown in a list dialog where tapping one dials it. Malformed JSON is only
	 * printed, and nothing is shown.
	 */
	private void lianXiKeFu() {
		ClientApp ya = (ClientApp) getActivity().getApplication();
		String str = ya.getKeFuNum();
		if (StringUtils.isEmpty(str) || "null".equals(str)) {
			UHelper.showToast(getActivity(), R.string.kefu_bukeyong);
		} else {
			if(null!=orderDetail ){
				if(orderDetail.getOrderStatus()==1){
					((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_yjdzf_lxkf");
				}else if(orderDetail.getOrderStatus()==0){
					((ClientApp) getActivity().getApplication()).EventTongJIFragment(getActivity(),"Order_zk_zjdzf_lxkf");
				}
			
			
			}
			LogUtils.i("解析出电话号码 == " + str);
			JSONArray array;
			try {
				array = new JSONObject(str).getJSONArray("tel");
				if (array == null || array.length() == 0) {
					return;
				}
				final ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				if (list == null || list.size() == 1) {
					contactKeFu(list.get(0));
					return;
				}
				final Dialog dialog = new Dialog(getActivity(),
						R.style.MyDialogStyle_an);
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_item_list, null);
				dialog.setContentView(view);
				ListView listView = (ListView) view.findViewById(R.id.list);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.simple_text, list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
	}

	private void contactKeFu(String num) {
		Utils.showTelConfirmDialog(getActivity(), num);
	}

	/**
	 * Set by the host through setZFUcCallBack; when it is unset, a tap on the use-car label does
	 * nothing.
	 */
	private ZF2UseCarCallBack uc_callBack;

	public interface ZF2UseCarCallBack {
		public void disZFUseCarView();
	}

	public void setZFUcCallBack(ZF2UseCarCallBack uc_callBack) {
		this.uc_callBack = uc_callBack;
	}

	public interface ZF2PingJiaCallBack {
		public void disZFPingJiaView();
	}

	public void setZFPingjiaCallBack(ZF2PingJiaCallBack pj_callback) {
		this.pj_callback = pj_callback;
	}

	/**
	 * Builds a timeout dialog whose single button dismisses it and then asks the host to cancel
	 * the order. With the back key consumed and outside touches ignored, the button is the only
	 * way to close it.
	 */
	private void orderCancelDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 支付超时，点击确定取消订单
		builder.setMessage(getString(R.string.time_over_order_cancel));
		builder.setNegativeButton(getString(R.string.queding),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (c_listener != null)
							c_listener.go2OderCancel();

					}
				});
		// 设置不接收返回键
		builder.setOnKeyListener(keylistener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Consumes back key events with a repeat count of 0, so the back key cannot close the timeout
	 * dialog. Other keys pass through to the dialog.
	 */
	android.content.DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	public void setOrderAutoCancelListener(OrderAutoCancelListener c_listener) {
		this.c_listener = c_listener;
	}

	/**
	 * Posts the order id, plus type 0 or 1 for those statuses (other values send no type), with
	 * the session token and a loading dialog. On success the order info under "result" is parsed
	 * into orderDetail. After a deposit payment, the panels refresh first and the host is told
	 * five seconds later with isRepeat true. Otherwise the host is told immediately with isRepeat
	 * false and the panels refresh afterward. A false status shows the server's message, and a
	 * transport failure does nothing.
	 */
	public void getOrderDetail(int status) {

		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(getActivity(),
				"https://api.rental-app.example/index.php?r=order/getOrderDetail");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		if (status == 0) {
			map.put("type", 0);// 0：待支付租金
		} else if (status == 1) {
			map.put("type", 1);// 待支付押金
		}
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					orderDetail = res.getRFEntityObj("result", "orderinfo",
							new OrderDetail());
					if (orderDetail != null) {
						LogUtils.i("最新加载的订单详情内容 --->" + orderDetail.toString() +"______________");
						if (isYajinZhifu) {
							refreshView();
							mtask = new FiveSecondsTask();
							mtimer = new Timer();
							mtimer.schedule(mtask, 5000);
							isYajinZhifu = false;
						}else{
							//刷新订单tab界面
							if (orderDetail!=null&&oc_listener!=null) {
								oc_listener.orderStatusChanged(orderDetail.getOrderStatus(),false);
							}
							refreshView();
						}
					}

				} else {
					UHelper.showToast(getActivity(), res.getString("msg") + "");
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack,
				SessionManager.getInstance().getToken());
	}

	/**
	 * Runs once on the mtimer thread and hands off to handler2, so the listener call happens on
	 * the handler's thread.
	 */
	private class FiveSecondsTask extends TimerTask {

		@Override
		public void run() {
			handler2.sendEmptyMessage(3);
		}
	}

	/**
	 * Repeats the status notification with isRepeat true, using whatever orderDetail holds when
	 * the message arrives.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3) {
				// 刷新订单状态
				if (orderDetail!=null&&oc_listener!=null) {
					oc_listener.orderStatusChanged(orderDetail.getOrderStatus(),true);
				}


			}
		}
	};

	/**
	 * isRepeat is false for a normal load and true for the delayed report after a deposit payment.
	 */
	public interface OrderStatusChangedListener{
		void orderStatusChanged(int status,boolean isRepeat);
	}

	private OrderStatusChangedListener oc_listener;

	public void setOrderStatusChanedListener(OrderStatusChangedListener oc_listener) {
		this.oc_listener = oc_listener;
	}

	/**
	 * Set by the deposit pay button and cleared by the next successful detail load, which uses it
	 * to choose the delayed notification path.
	 */
	private boolean isYajinZhifu = false;
}
