/*
 * Shows a renter's order-cancel notice passed in the "notice" extra and lets the user answer it.
 * onCreate finishes at once without the extra; otherwise setViewsByMsg fills the note, renter name
 * and avatar, rental period and order id. Each answer button calls handleZukeCancelOrder with its
 * own status code, which posts to order/cancelOrder with the session token. Success returns
 * RESULT_OK and closes; a server refusal shows its message and may open UILogin.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CircleImageView;
import cn.teldevio.chesudi.entity.Renter;
import cn.teldevio.chesudi.entity.XiaoXi;
import cn.teldevio.chesudi.entity.XiaoXiList;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.OrderUtils;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * 这是处理租客取消订单消息的dialog
 */
public class ZukeCancelOrderDialogActivity extends UIParent {

	@ViewInject(R.id.activity_dialog_zuke_cancel_order_msg)
	TextView mCancelMsg;

	@ViewInject(R.id.activity_dialog_zuke_cancel_order_zuke_name)
	TextView mZukeName;

	@ViewInject(R.id.activity_dialog_zuke_cancel_order_zuke_avatar)
	CircleImageView mZukeAvatar;

	@ViewInject(R.id.activity_dialog_zuke_cancel_order_yongche_shijian)
	TextView mYongcheShijian;

	@ViewInject(R.id.activity_dialog_zuke_cancel_order_dingdanhao)
	TextView mDingdanhao;

	/**
	 * Set only in onCreate; the click handlers dereference it, so they assume onCreate did not
	 * take the early finish.
	 */
	private XiaoXiList mMsgWithType;

	@OnClick(R.id.activity_dialog_zuke_cancel_order_tongyi)
	private void tongyi(View view) {
		// The tongyi button sends status 4, the butongyi button status 3; the text argument is not
		// included in the request.
		handleZukeCancelOrder(4,
				"那好吧我同意吧。");
	}

	@OnClick(R.id.activity_dialog_zuke_cancel_order_butongyi)
	private void butongyi(View view) {
		handleZukeCancelOrder(3,
				"对不起，我拒绝了。");
	}

	@OnClick(R.id.activity_dialog_zuke_cancel_order_lianxi_zuke)
	private void lianxiZuke(View view) {
		String mobile = mMsgWithType.getXi().getRenter().getMobile();
		// A blank number gives a toast instead of the call-confirm dialog.
		if (Utils.isNonBlankString(mobile)) {
			Utils.showTelConfirmDialog(this, mobile);
		} else {
			Toast.makeText(this, "服务器端给出的租客手机号码为空", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_zuke_cancel_order);
		ViewUtils.inject(this);
		mMsgWithType = (XiaoXiList) getIntent().getSerializableExtra("notice");
		if (mMsgWithType == null) {
			// Only skips setViewsByMsg; onCreate still returns normally and the activity closes
			// afterward.
			finish();
		} else {
			setViewsByMsg();
		}
	}

	private void setViewsByMsg() {
		XiaoXi msg = mMsgWithType.getXi();
		// A blank note leaves the layout's own text in place.
		if (Utils.isNonBlankString(msg.getNote())) {
			mCancelMsg.setText(msg.getNote());
		}
		Renter zuke = msg.getRenter();
		mZukeName.setText(zuke.getInitiateName());
		BitmapHelper.getBaseBitmapUtils().display(mZukeAvatar, zuke.getHeadUrl());
		String startTime = msg.getStartTime();
		String endTime = msg.getEndTime();
		if (Utils.isNonBlankString(startTime)
				&& Utils.isNonBlankString(endTime)) {
			// Shown only when both times are non-blank; all whitespace is stripped from the
			// getTenacy result, e.g. "2 天" becomes "2天".
			mYongcheShijian.setText("用车时间："
					+ OrderUtils.getTenacy(startTime, endTime).replaceAll(
							"\\s+", ""));
		}
		mDingdanhao.setText("订单号：" + msg.getOrderId());
	}

	private void handleZukeCancelOrder(int status, String msg) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", mMsgWithType.getXi().getOrderId());
		map.put("status", status);
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=order/cancelOrder");
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(ZukeCancelOrderDialogActivity.this,
							res.getString("result", "msg"));
					// The server's result.msg is toasted, then RESULT_OK tells the caller the
					// answer was accepted.
					setResult(RESULT_OK);
					finish();
				} else {
					// A refusal is acted on only when a result object is present; otherwise
					// nothing is shown and the screen stays open.
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						int code = res.getInt("result", "code");
						// Code 0 opens UILogin, but this screen is not finished and the message is
						// still toasted.
						if (code == 0) {
							startActivity(new Intent(
									ZukeCancelOrderDialogActivity.this,
									UILogin.class));
						}
						UHelper.showToast(ZukeCancelOrderDialogActivity.this,
								res.getString("result", "msg"));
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
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

}
