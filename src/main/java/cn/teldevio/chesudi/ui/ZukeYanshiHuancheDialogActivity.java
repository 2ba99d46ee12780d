/*
 * Shows a renter's request to delay returning the car, read from the "notice" extra, and sends the
 * answer. onCreate finishes immediately without the extra; otherwise it shows the new return time
 * and the rent amount. Both answer buttons call handleZukeYanshiHuanche, which posts the order id,
 * notice id and accept flag to request/carAnswerDelay with the session token. Success returns
 * RESULT_OK and closes; on a refusal with code 0 the app's user info is cleared before UILogin
 * opens.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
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
 * 这是处理租客延时还车请求的Dialog
 */
public class ZukeYanshiHuancheDialogActivity extends UIParent {

	@ViewInject(R.id.activity_dialog_zuke_yanshi_huanche_xin_shijian)
	TextView mXinHuancheShijian;

	@ViewInject(R.id.activity_dialog_zuke_yanshi_huanche_xin_zujin)
	TextView mYanshiZujin;

	/**
	 * Set only in onCreate; the click handlers dereference it without checking.
	 */
	private XiaoXiList mMsgWithType;

	@OnClick(R.id.activity_dialog_zuke_yanshi_huanche_tongyi)
	private void tongyi(View view) {
		// true becomes accept 1, false accept 0.
		handleZukeYanshiHuanche(true);
	}

	@OnClick(R.id.activity_dialog_zuke_yanshi_huanche_butongyi)
	private void butongyi(View view) {
		handleZukeYanshiHuanche(false);
	}

	@OnClick(R.id.activity_dialog_zuke_yanshi_huanche_lianxi_zuke)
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
		setContentView(R.layout.activity_dialog_zuke_yanshi_huanche);
		ViewUtils.inject(this);
		mMsgWithType = (XiaoXiList) getIntent().getSerializableExtra("notice");
		if (mMsgWithType == null) {
			finish();
		} else {
			setViewsByMsg();
		}
	}

	private void setViewsByMsg() {
		XiaoXi msg = mMsgWithType.getXi();
		// Unlike the cancel dialog, the end time and rent are shown without blank checks.
		mXinHuancheShijian.setText("新还车时间："
				+ OrderUtils.getFormattedTime(msg.getEndTime()));
		mYanshiZujin.setText("￥" + msg.getRentMoney());
	}

	private void handleZukeYanshiHuanche(boolean canDelay) {
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=request/carAnswerDelay");
		map.put("orderId", mMsgWithType.getXi().getOrderId());
		// The notice id is sent under the key delayRetunId, spelled as here.
		map.put("delayRetunId", mMsgWithType.getXi().getNoticeId());
		map.put("accept", (canDelay ? 1 : 0));

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(ZukeYanshiHuancheDialogActivity.this,
							"响应租客延时还车请求操作成功");
					setResult(RESULT_OK);
					finish();
				} else {
					// A refusal is acted on only when a result object is present; otherwise the
					// screen stays open silently.
					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						int code = res.getInt("result", "code");
						// Code 0 clears the stored user info through ClientApp and opens UILogin;
						// this screen is not finished.
						if (code == 0) {
							((ClientApp) getApplicationContext())
									.clearUserInfo();
							startActivity(new Intent(
									ZukeYanshiHuancheDialogActivity.this,
									UILogin.class));
						}
						UHelper.showToast(ZukeYanshiHuancheDialogActivity.this,
								res.getString("result", "msg"));
					}
				}
			}

			@Override
			public void onRequestFailure() {

			}

			@Override
			public void onRequestStart() {

			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}
}
