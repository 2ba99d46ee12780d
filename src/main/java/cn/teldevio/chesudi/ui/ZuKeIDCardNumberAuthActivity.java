/*
 * Lets the user confirm their name and ID number, with a server-side cap on failed attempts.
 * onCreate calls getUserStatus, which loads the cached User and copies its certificate's leftError
 * into mLeftCount, locking the screen at once if checks are not allowed or none remain. commit
 * validates locally through checkVal, then posts name and IDnumber with the session token. Success
 * sets isVertifySuccess and finishes; each failure decrements mLeftCount until vertifyFailure
 * locks the inputs and shows a dialog that leads to ZukeAuthActivity. The overridden finish turns
 * isVertifySuccess into the result code.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CertificateInfo;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.CitizenIdValidator;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class ZuKeIDCardNumberAuthActivity extends UIParent {

	@ViewInject(R.id.zuke_idcard_auth_name)
	private EditText mNameEdit;
	@ViewInject(R.id.zuke_idcard_auth_idcard)
	private EditText mIdCardEdit;
	@ViewInject(R.id.zuke_idcard_auth_commit)
	private Button mCommitBtn;
	@ViewInject(R.id.zuke_idcard_auth_tips)
	private TextView mTipsView;
	@ViewInject(R.id.tv_middle)
	private TextView mTitieView;

	/**
	 * Null until getUserStatus succeeds; canFinish and vertifyFailure read its certificate info
	 * and treat null as "not yet known".
	 */
	private User mUserInfo;
	private boolean isVertifySuccess = false;
	/**
	 * Remaining attempts, copied from leftError. It starts at 0, so a failed check sent before the
	 * status reply arrives goes 0 to -1 and locks at once.
	 */
	private int mLeftCount = 0;
	/**
	 * Set only by vertifyFailure and never cleared here, so once locked canFinish stays true.
	 */
	private boolean isLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuke_idcardnumber_auth);
		ViewUtils.inject(this);
		initView();
		// Asynchronous: the fields it fills are still at their defaults when onCreate returns.
		getUserStatus();
	}

	private void initView() {
		mTitieView.setText("验证身份证");
		// Opens ZukeAuthActivity and closes this screen only when canFinish allows; otherwise this
		// screen stays in the back stack beneath it.
		mTipsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZuKeIDCardNumberAuthActivity.this,
						ZukeAuthActivity.class);
				startActivity(intent);
				if (canFinish()) {
					finish();
				}
			}
		});
	}

	@OnClick(R.id.rl_back)
	private void back(View view) {
		finish();
	}

	@OnClick(R.id.zuke_idcard_auth_commit)
	private void commit(View view) {

		// On failure checkVal has already shown a toast and focused the bad field, so nothing is
		// sent.
		if (checkVal()) {
			RFRequestCallBack callback = new RFRequestCallBack(this,
					"https://api.carrental.example/index.php?r=user/checkID");
			callback.setLoadingDialogEnable(true);
			RFRequestManager mgr = RFRequestManager.getInstance();
			String id = mIdCardEdit.getText().toString();
			String name = mNameEdit.getText().toString();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("IDnumber", id);
			callback.setOnRFRequestListener(new RFRequestListener() {
				@Override
				public void onRequestSuccess(RFResponse res) {
					if (res.getBoolean("status")) {
						isVertifySuccess = true;
						// Stores status value 3 in the shared SessionManager before finish, which
						// reports RESULT_OK because isVertifySuccess is now true.
						SessionManager.getInstance().setIDCardNumberStatus(3);
						ViewUtil.showCustomToast(ZuKeIDCardNumberAuthActivity.this, "身份验证成功！");
						finish();
					} else {
						// Countdown example: leftError 3 gives toasts for 2 and 1 left, and the
						// third failure reaches 0 and locks.
						mLeftCount--;
						if (mLeftCount <= 0) {
							vertifyFailure();
						} else {
							ViewUtil.showCustomToast(ZuKeIDCardNumberAuthActivity.this, "验证失败，还剩下" + mLeftCount + "次机会！");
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
			// The start and failure callbacks are empty, so a network failure changes no counter
			// and shows no message.
			mgr.post(map, callback, SessionManager.getInstance().getToken());
		}
	}

	private void getUserStatus() {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=user/getUserStatus");
		RFRequestManager manager = RFRequestManager.getInstance();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					// Reads the object at result.userInfo into a new User.
					mUserInfo = (User) res.getRFEntityObj("result", "userInfo",
							new User());
					if (mUserInfo != null && mUserInfo.getCertificateInfo() != null) {
						mLeftCount = mUserInfo.getCertificateInfo().leftError;
						boolean canVertify = mUserInfo.getCertificateInfo().canCheck == 1 ? true
								: false;
						// Locks when canCheck is not 1 or no attempts remain; for example canCheck
						// 1 with leftError 0 still locks.
						if ((!canVertify || mLeftCount <= 0)) {
							vertifyFailure();
						}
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
		// Sends no parameters, only the session token.
		manager.post(null, callBack, SessionManager.getInstance().getToken());
	}

	private void vertifyFailure() {
		isVertifySuccess = false;
		isLocked = true;
		// Writes the lock into the cached certificate (canCheck 0) so canFinish sees it as
		// unverifiable too.
		if (mUserInfo != null && mUserInfo.getCertificateInfo() != null) {
			mUserInfo.getCertificateInfo().canCheck = 0;
			mUserInfo.getCertificateInfo().leftError = mLeftCount;
		}
		mNameEdit.setEnabled(false);
		mIdCardEdit.setEnabled(false);
		// Cancelling the dialog opens ZukeAuthActivity and finishes here, since isLocked makes
		// canFinish true.
		showDialog(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(ZuKeIDCardNumberAuthActivity.this,
						ZukeAuthActivity.class);
				startActivity(intent);
				if (canFinish()) {
					finish();
				}
			}
		});
	}

	/**
	 * The dialog ignores back and outside touches, so its button, which cancels it and so fires
	 * the listener, is the only way out. The custom layout replaces the window content after
	 * show().
	 */
	private Dialog showDialog(OnCancelListener listener) {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.zuke_idcard_vertify_dialog,
				null);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(view);
		View btn = (View) view.findViewById(R.id.vertify_dialog_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(listener);
		return dialog;
	}

	@Override
	public void finish() {
		// Applies to every exit, including back and the tips link, so the caller gets RESULT_OK
		// only after a successful check.
		if (isVertifySuccess) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	private boolean checkVal() {
		boolean isSuccess = false;
		String name = mNameEdit.getText().toString();
		String idcard = mIdCardEdit.getText().toString();
		// The name is checked first; only the first bad field is reported and focused.
		if (!Utils.isValidName(name)) {
			ViewUtil.showCustomToast(this, "姓名格式有误，请重新输入");
			mNameEdit.requestFocus();
		} else if (!new CitizenIdValidator().isValidatedAllIdcard(idcard)) {
			ViewUtil.showCustomToast(this, "身份证号格式有误，请重新输入");
			mIdCardEdit.requestFocus();
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * True when verified, when the screen has been locked, or when the cached certificate has
	 * canCheck other than 1 or leftError of 0 or less. Before user info or certificate info
	 * arrives, it is true only if verified or locked.
	 */
	private boolean canFinish() {
		boolean result = false;
		boolean canVertify = true;
		if (mUserInfo != null) {
			CertificateInfo cer = mUserInfo.getCertificateInfo();
			if (cer != null) {
				if (cer.canCheck == 1 && cer.leftError > 0) {
					canVertify = true;
				} else {
					canVertify = false;
				}
			}
		}
		if (isVertifySuccess || !canVertify || isLocked) {
			result = true;
		}
		return result;
	}

}
