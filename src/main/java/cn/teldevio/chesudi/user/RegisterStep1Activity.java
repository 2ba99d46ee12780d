/*
 * Runs the first registration step: the user picks a role (car owner or renter), enters a mobile
 * number, and the number is posted to the server. A valid number is also posted in the background
 * whenever the field loses focus, and if the server reports it is already registered, a dialog
 * offers SMS login instead. "Next" posts the number with a loading dialog, and on success opens
 * step two with the mobile, type and role, then closes this screen. A process-wide list of numbers
 * that passed this step locks the Next button behind a 60-second countdown once it holds three
 * entries.
 */
package cn.teldevio.chesudi.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.statistics.StatisticsUtils;
import cn.teldevio.chesudi.utils.DialogUtil;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册界面
 */
public class RegisterStep1Activity extends UIParent {

	// 60秒之后才能重发验证码
	public static final int SECOND = 1000;
	/**
	 * TIME_OUT is in seconds and SECOND in milliseconds, so the timers here and in step two run 60
	 * * 1000 = 60,000 ms with a tick every 1,000 ms.
	 */
	public static final int TIME_OUT = 60;
	// 记录输入过的手机号
	private static List<String> sRegisteredMobile;

	/**
	 * Taken from the caller's "type" extra; login() compares it with "login", and it is passed on
	 * unchanged to step two.
	 */
	private String mType;

	@ViewInject(R.id.tv_middle)
	TextView mTitle;

	@ViewInject(R.id.activity_register_step1_chezhu)
	ImageView mChezhu;// 我是车主

	@ViewInject(R.id.activity_register_step1_zuke)
	ImageView mZuKe;// 我是租客

	@ViewInject(R.id.activity_register_step1_mobile)
	EditText mMobile;

	@ViewInject(R.id.activity_register_step1_next)
	Button mNext;

	/**
	 * True means car owner, false means renter; it picks the icons, the userType sent to the
	 * server and the role extra for step two.
	 */
	private boolean mIsChezhu;

	@OnClick(R.id.ll_back)
	private void back(View view) {
		finish();
	}

	@OnClick(R.id.activity_register_step1_chezhu)
	private void chezhu(View view) {
		mMobile.clearFocus();

		// Redraws only when the role really changes; the clearFocus call above makes the mobile
		// field lose focus, which can start the background registration check.
		if (!mIsChezhu) {
			mIsChezhu = true;
			setRole();
		}
	}

	@OnClick(R.id.activity_register_step1_zuke)
	private void zuke(View view) {
		mMobile.clearFocus();

		if (mIsChezhu) {
			mIsChezhu = false;
			setRole();
		}
	}

	@OnClick(R.id.activity_register_step1_next)
	private void next(View view) {

		mMobile.clearFocus();

		// clearFocus has already run, so an invalid number gets this toast, while a valid one also
		// triggers the background check alongside xiayibu.
		if (!checkInput()) {
			Toast.makeText(this, "请确认输入的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// 一点下一步，就向服务端登记下手机号
			xiayibu();
		}
	}

	@OnClick(R.id.activity_register_step1_login)
	private void login(View view) {
		// When opened with type "login" this screen just closes; otherwise it opens UILogin before
		// closing.
		if (mType.equalsIgnoreCase("login")) {
			finish();
		} else {
			startActivity(new Intent(this, UILogin.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step1);

		ViewUtils.inject(this);
		mTitle.setText("注册");

		// The list is static, so it outlives this activity and is shared by every later instance
		// in the same process.
		if (sRegisteredMobile == null)
			sRegisteredMobile = new ArrayList<String>();

		mType = getIntent().getStringExtra("type");
		// Each new screen starts with the owner role selected.
		mIsChezhu = true;
		setRole();

		mMobile.setOnFocusChangeListener(focusChangeListenr);
		// Must run after ViewUtils.inject, because it touches mNext and may start the countdown.
		checkRegisteredMobile();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks do not update the button after the screen is gone.
		mResendTimer.cancel();
		super.onDestroy();
	}

	// 设置角色图标状态
	private void setRole() {
		if (mIsChezhu) {
			mChezhu.setImageResource(R.drawable.register_step1_woshichezhu_yixuan);
			mZuKe.setImageResource(R.drawable.register_step1_woshizuke_weixuan);
		} else {
			mChezhu.setImageResource(R.drawable.register_step1_woshichezhu_weixuan);
			mZuKe.setImageResource(R.drawable.register_step1_woshizuke_yixuan);
		}
	}

	// 检查记录的手机号。如果连续输入三次的话，强制定时60秒注册按钮才可点
	private void checkRegisteredMobile() {
		// Nothing in this file removes entries, so once three numbers are stored every later visit
		// starts with Next disabled until the countdown ends.
		if (sRegisteredMobile.size() < 3) {
			mNext.setEnabled(true);
			mNext.setText("下一步");
		} else {
			mNext.setEnabled(false);
			mResendTimer.start();
		}
	}

	private boolean checkInput() {
		String mobile = mMobile.getText().toString().trim();
		return Utils.isValidMobile2(mobile);
	}

	// 点击下一步
	private void xiayibu() {

		if (mIsChezhu) {
			StatisticsUtils.reportEventStatistics(this, "carowner_intent", "车主意向提交");
		} else {
			StatisticsUtils.reportEventStatistics(this, "renter_intent", "租客意向提交");
		}

		// Read again rather than reusing checkInput's value; it is final so the callback below can
		// store it and pass it on.
		final String mobile = mMobile.getText().toString().trim();

		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=user/saveCollectUser");
		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userMobile", mobile);
		// 1车主 2租客
		map.put("userType", mIsChezhu ? "1" : "2");
		// 注册终端
		map.put("terminal", "2");
		// 用户来源
		map.put("source", "0");

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					// Duplicates are skipped, so registering the same number again does not move
					// the list toward the three-number limit.
					if (!sRegisteredMobile.contains(mobile)) {
						sRegisteredMobile.add(mobile);
					}
					Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("type", mType);
					intent.putExtra("role", mIsChezhu ? "1" : "2");
					startActivity(intent);
					finish();
				} else {
					UHelper.showToast(RegisterStep1Activity.this, res.getString("result", "msg"));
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
	 * Created with the activity, so it exists before onCreate calls checkRegisteredMobile.
	 */
	CountDownTimer mResendTimer = new CountDownTimer(TIME_OUT * SECOND, SECOND) {

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division gives whole seconds, e.g. 42,500 ms left shows 42.
			mNext.setText("请等待" + millisUntilFinished / SECOND + "秒");
		}

		@Override
		public void onFinish() {

			mNext.setEnabled(true);
			mNext.setText("下一步");
		}
	};

	private View.OnFocusChangeListener focusChangeListenr = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The check runs only when focus is lost, e.g. after a role tap or Next calls
			// clearFocus.
			if (hasFocus == false) {
				vertifyPhoneRegister();
			}

		}
	};

	/**
	 * 验证手机号是否已注册
	 */
	private void vertifyPhoneRegister() {
		// Sends the same request fields as xiayibu, but without a loading dialog and only for a
		// valid number.
		if (checkInput()) {

			final String mobile = mMobile.getText().toString().trim();

			RFRequestCallBack callBack = new RFRequestCallBack(this,
					"https://api.carrental.example/index.php?r=user/saveCollectUser");
			RFRequestManager manager = RFRequestManager.getInstance();

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userMobile", mobile);
			// 1车主 2租客
			map.put("userType", mIsChezhu ? "1" : "2");
			// 注册终端
			map.put("terminal", "2");
			// 用户来源
			map.put("source", "0");

			callBack.setLoadingDialogEnable(false);
			callBack.setOnRFRequestListener(new RFRequestListener() {

				@Override
				public void onRequestSuccess(RFResponse res) {
					// Success and any other error code are ignored here; only code 1014 opens the
					// dialog.
					if (!res.getBoolean("status")) {
						// 手机号码已经被注册
						if (res.getInt("result", "code") == 1014) {
							showDialog();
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
			manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
		}
	}

	/**
	 * 显示当前手机号码已经注册
	 */
	private void showDialog() {
		DialogUtil.showDialog(this, "提示", getString(R.string.registed_dlg_tip), "取消", "发送验证码", new DialogUtil.OnDialogButtonClickListener() {

			@Override
			public void onRightBtnClick(Dialog dlg) {
				// Stores the typed number with the application, then opens SMS login and closes
				// this screen so it is not left behind.
				super.onRightBtnClick(dlg);
				((ClientApp) getApplication()).saveLastPhone(mMobile.getText().toString());
				dlg.cancel();
				Intent intent = new Intent(RegisterStep1Activity.this, LoginBySmsCodeActivity.class);
				startActivity(intent);
				// 同时将该页面finish
				finish();
			}

			@Override
			public void onLeftBtnClick(Dialog dlg) {
				dlg.cancel();
			}
		});
	}
}
