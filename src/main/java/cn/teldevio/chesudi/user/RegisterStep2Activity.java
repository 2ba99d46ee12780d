/*
 * Runs the second registration step and the automatic login that follows. On start it shows the
 * mobile number from step one, requests an SMS code and locks the resend button for 60 seconds; a
 * voice code can be requested separately. Register checks the code, password and terms flag, posts
 * them in a single JSON "data" field, and on success logs in with the same phone and password.
 * After login it stores the user and a per-phone role preference, then sends owners to add a car
 * and renters to ID-card verification, whose result decides whether renter verification follows.
 */
package cn.teldevio.chesudi.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.carmanagement.CarAddActivity;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.ui.WebViewAcitivity;
import cn.teldevio.chesudi.ui.ZuKeIDCardNumberAuthActivity;
import cn.teldevio.chesudi.ui.ZukeAuthActivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Activity extends UIParent {

	@ViewInject(R.id.tv_middle)
	TextView mTitle;

	@ViewInject(R.id.activity_register_step2_mobile)
	TextView mMobileTextView;

	@ViewInject(R.id.btn_send_yzm)
	Button mSendYanzhengma;

	@ViewInject(R.id.yzm)
	EditText mYanzhengma;

	@ViewInject(R.id.step2_agree)
	ImageView mTiaokuanCheckBox;

	@ViewInject(R.id.mima)
	EditText mPwd;

	@ViewInject(R.id.yaoqingma)
	EditText mYaoqingma;

	private String mMobile;

	private String mRole; // 身份1为车主 2为租客

	private String mType;

	/**
	 * Terms-accepted flag: it starts true in onCreate, flips on each tap, and blocks registration
	 * while false.
	 */
	private boolean mTongyiTiaokuan;

	@OnClick(R.id.ll_back)
	private void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_send_yzm)
	private void sendYanzhengma(View view) {

		// Disabled before the request and timer start, so repeated taps cannot send several codes;
		// only the timer's onFinish enables it again.
		setSendYanzhengmaButton(false);

		mResendTimer.start();

		sendYanZhengMa();
	}

	@OnClick(R.id.btn_send_yzm_yuyin)
	private void yuyinYanzhengma(View view) {
		YuYinCode();
	}

	@OnClick(R.id.step2_agree)
	private void changeTiaokuan(View view) {
		mTongyiTiaokuan = !mTongyiTiaokuan;
		setTonyiTiaokuan();
	}

	@OnClick(R.id.activity_register_step2_tiaokuan)
	private void tiaokuan(View view) {
		Intent intent = new Intent(this, WebViewAcitivity.class);
		intent.putExtra("title", getString(R.string.cocar_tiao_kuan));
		intent.putExtra("url", "http://help.carrental.example/app/tk.html");
		startActivity(intent);

	}

	@OnClick(R.id.activity_register_step2_next)
	private void register(View view) {
		if (checkInput()) {
			register();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_step2);
		ViewUtils.inject(this);
		mTitle.setText("注册");

		mType = getIntent().getStringExtra("type");
		mMobile = getIntent().getStringExtra("mobile");
		mRole = getIntent().getStringExtra("role");

		// Terms start accepted, and a code is sent at once without the user tapping the button.
		mTongyiTiaokuan = true;
		((ClientApp) getApplication()).EventTongJIActivity(this, "Register_visit");
		mMobileTextView.setText(mMobile);
		setTonyiTiaokuan();
		setSendYanzhengmaButton(false);
		mResendTimer.start();
		sendYanZhengMa();
	}

	@Override
	protected void onDestroy() {
		mResendTimer.cancel();
		super.onDestroy();
	}

	private void setTonyiTiaokuan() {
		if (mTongyiTiaokuan) {
			mTiaokuanCheckBox.setImageResource(R.drawable.register_step2_tongyi);
		} else {
			mTiaokuanCheckBox.setImageResource(R.drawable.register_step2_weitongyi);
		}
	}

	public void sendYanZhengMa() {
		((ClientApp) getApplication()).EventTongJIActivity(this, "Register_message");

		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/getCode");
		callBack.setLoadingDialogEnable(false);

		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", mMobile);
		// The value 0 here versus 1 in YuYinCode is the only field that differs between the two
		// code requests.
		map.put("type", 0);
		map.put("status", 1);

		// The response is ignored and the countdown runs whatever the outcome; the user can resend
		// once it ends.
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {

			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	private void setSendYanzhengmaButton(boolean enable) {
		if (enable) {
			mSendYanzhengma.setEnabled(true);
			mSendYanzhengma.setBackgroundResource(R.drawable.register_step2_huoquyanzhengma);
			// Clears the countdown text so the enabled background image shows alone.
			mSendYanzhengma.setText("");
		} else {
			mSendYanzhengma.setEnabled(false);
			mSendYanzhengma.setBackgroundResource(R.drawable.register_step2_chongxinhuoqu);
		}
	}

	/**
	 * Uses step one's constants: 60,000 ms in total, ticking every 1,000 ms.
	 */
	CountDownTimer mResendTimer = new CountDownTimer(RegisterStep1Activity.TIME_OUT * RegisterStep1Activity.SECOND, RegisterStep1Activity.SECOND) {

		@Override
		public void onTick(long millisUntilFinished) {
			// e.g. 17,800 ms remaining gives 17 and shows 17 followed by the resend hint.
			mSendYanzhengma.setText(millisUntilFinished / RegisterStep1Activity.SECOND + "S后重新获取");
		}

		@Override
		public void onFinish() {
			setSendYanzhengmaButton(true);
		}
	};

	/**
	 * Unlike sendYanZhengMa it does not touch the button or the timer, and it shows the server's
	 * message whether or not the request succeeded.
	 */
	public void YuYinCode() {
		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/getCode");
		callBack.setLoadingDialogEnable(false);

		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", mMobile);
		map.put("type", 1);
		map.put("status", 1);

		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(RegisterStep2Activity.this, res.getString("result", "msg"));
				} else {
					UHelper.showToast(RegisterStep2Activity.this, res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * Checks in a fixed order (code, then password, then terms) and shows a toast only for the
	 * first failure.
	 */
	private boolean checkInput() {
		boolean result = false;

		String yanzhengma = mYanzhengma.getText().toString().trim();
		if (Utils.isBlankString(yanzhengma)) {
			UHelper.showToast(this, R.string.please_input_code);
		} else {
			String pwd = mPwd.getText().toString().trim();
			if (Utils.isBlankString(pwd)) {
				UHelper.showToast(this, R.string.please_input_pwd);
			} else {
				if (!mTongyiTiaokuan) {
					UHelper.showToast(this, R.string.disagress_cocar_xieyi);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Passed to startActivityForResult for the renter ID-card screen and checked again in
	 * onActivityResult.
	 */
	public final static int REQUEST_CODE_IDCARD_AUTH = 1; // 身份证认证

	public void register() {

		StatisticsUtils.reportEventStatistics(this, "submit_register", "注册提交");

		final String yanzhengma = mYanzhengma.getText().toString().trim();
		final String pwd = mPwd.getText().toString().trim();
		String yaoqingma = mYaoqingma.getText().toString().trim();

		((ClientApp) getApplication()).EventTongJIActivity(this, "Register_button");

		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/register");
		callBack.setLoadingDialogEnable(false);

		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", mMobile);
		map.put("code", yanzhengma);
		map.put("pwd", pwd);
		// The invitation code is optional and is left out of the request entirely when blank.
		if (Utils.isNonBlankString(yaoqingma)) {
			map.put("invitedCode", yaoqingma);
		}
		map.put("userType", mRole);

		// Built as a JSON string, e.g. {"os":2,"os_version":"<release>","platform":"<model>"}; the
		// local map2Map turns it back into an object.
		String source = "{\"os\":2,\"os_version\":\"" + Build.VERSION.RELEASE + "\",\"platform\":\"" + Build.MODEL + "\"}";
		map.put("source", source);

		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					showRegisterDone(pwd);
				} else {
					UHelper.showToast(RegisterStep2Activity.this, res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});

		// Uses this class's own map2Map rather than MapUtils.map2Map, so the body is a single
		// "data" entry holding the whole map as JSON.
		manager.post(map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	// 转成JSON字符串，并把嵌套的JSON字符串还原为对象
	private HashMap<String, Object> map2Map(HashMap<String, Object> oldMap) {
		HashMap<String, Object> newMap = new HashMap<String, Object>();
		// source is parsed into a nested JSONObject, so it is written as {"os":2,...}
		// rather than as a quoted string.
		JSONObject jsonobject = new JSONObject(oldMap);
		// Other values are copied as they are by the JSONObject(Map) constructor; only a String
		// source is reparsed.
		Object source = oldMap.get("source");
		if (source instanceof String) {
			try {
				jsonobject.put("source", new JSONObject((String) source));
			} catch (JSONException e) {
				// If parsing fails, the exception is logged and source keeps the plain string
				// value the constructor already placed there.
				LogUtils.e(e.getMessage(), e);
			}
		}
		String jsonstr = jsonobject.toString();
		newMap.put("data", jsonstr);
		return newMap;
	}

	// 注册完成后自动登录
	private void showRegisterDone(String pwd) {

		// On success it only logs in; no separate confirmation is shown.
		loginAfterRegister(pwd);
	}

	// 注册之后自动登录
	public void loginAfterRegister(final String pwd) {

		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carrental.example/index.php?r=user/login");
		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", mMobile);
		map.put("pwd", pwd);

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(RegisterStep2Activity.this, R.string.login_succeed);
					User user = res.getRFEntityObj("result", "userInfo", new User());
					// The password and phone are filled in from this screen's values rather than
					// from the server's userInfo.
					user.setPassword(pwd);
					user.setPhone(mMobile);
					LogUtils.i(user.toString());
					int type;
					// The left menu reads 2 as the owner tab and 1 as the renter tab.
					if (mRole.equals("1")) {
						type = 2;
					} else {
						type = 1;
					}
					// The preference file is named after the phone number, so each account keeps
					// its own role tab.
					SharedPreferences sp = getSharedPreferences(mMobile, Context.MODE_PRIVATE);
					sp.edit().putInt("shenfen_type", type).commit();
					((ClientApp) getApplication()).saveUserPhone(mMobile);

					loginSucceed(user, res.getResult());
				} else {
					UHelper.showToast(RegisterStep2Activity.this, res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	private void loginSucceed(User user, String res) {
		((ClientApp) getApplication()).saveLoginUser(user, res, true);
		((ClientApp) getApplication()).LoginSucceed();

		// Only role "1" and "2" lead to follow-up screens; any other value just closes this screen
		// after login is saved.
		if (mRole.equals("1")) {
			startActivity(new Intent(RegisterStep2Activity.this, CarAddActivity.class));
			finish();
		} else if(mRole.equals("2")){
			// This screen stays open so onActivityResult can decide where to go next.
			startActivityForResult(new Intent(this, ZuKeIDCardNumberAuthActivity.class), REQUEST_CODE_IDCARD_AUTH);
		}else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to the ID-card request continues to renter verification; any
		// other result just closes this screen.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IDCARD_AUTH) {
			startActivity(new Intent(this, ZukeAuthActivity.class));
			finish();
		} else {
			finish();
		}
	}
}
