/*
 * Checks a car owner's name and citizen ID number locally, then submits them to the server for
 * verification. Each resume fetches the user's status to get the remaining attempt count and
 * decide whether the inputs are editable. Every rejected submission lowers that count; when it
 * reaches zero the inputs lock and a dialog that cannot be dismissed sends the user to the
 * document authentication screen. A passed check leads either to that screen or to the car list,
 * depending on a flag on the session user. Any carId received at launch is passed on only to the
 * document authentication screen.
 */
package cn.teldevio.chesudi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.carmanagement.CarListActivity;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.CitizenIdValidator;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车主版用户身份证认证Activty
 *
 */
public class ChezhuCitizenIdAuthActivity extends UIParent {
	@ViewInject(R.id.activity_chezhu_citizen_id_auth_name) private EditText mNameEditText;
	@ViewInject(R.id.activity_chezhu_citizen_id_auth_number) private EditText mNumberEditText;
	@ViewInject(R.id.activity_chezhu_citizen_id_auth_commit) private Button mCommitButton;
	@ViewInject(R.id.tv_middle) private TextView mTitle;
	/**
	 * Loaded from the server's leftError in getUserStatus and decremented locally after each
	 * server rejection.
	 */
	private int mLeftCount;
	/**
	 * Taken from the launching intent and passed on only when not blank.
	 */
	private String mCarId;

	@OnClick(R.id.img_left)
	private void back(View view) {
		finish();
	}
	
	/**
	 * Skips straight to document authentication; finish removes this screen from the back stack.
	 */
	@OnClick(R.id.activity_chezhu_citizen_id_auth_zhengjian_auth)
	private void gotoZhengjianAuth(View view) {
		
		Intent intent = new Intent(ChezhuCitizenIdAuthActivity.this,
				ChezhuZhengjianAuthActivity2.class);
		if (Utils.isNonBlankString(mCarId)) {
			intent.putExtra("carId", mCarId);
		}
		startActivity(intent);
		finish();
	}
	
	
	@OnClick(R.id.activity_chezhu_citizen_id_auth_commit)
	private void commit(View view) {
		// The request is sent only when both fields pass the local checks.
		if (checkInput()) {
			httpCommit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCarId = getIntent().getStringExtra("carId");
		setContentView(R.layout.activity_chezhu_citizen_id_auth);
		// Injection must follow setContentView so the annotated fields and click handlers bind to
		// the inflated views; mTitle is used on the next line.
		ViewUtils.inject(this);
		mTitle.setText("验证身份证");
	}
	
	private void setEnable(boolean enable) {
		mNameEditText.setEnabled(enable);
		mNumberEditText.setEnabled(enable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen refreshes the attempt count and the
		// enabled state.
		getUserStatus();
	}

	/**
	 * 检查输入
	 */
	private boolean checkInput() {
		boolean valid = false;
		String name = mNameEditText.getText().toString().trim();
		String number = mNumberEditText.getText().toString().trim();

		// The name is checked first; only the first failing field gets a toast and focus.
		if (!Utils.isValidName(name)) {
			Utils.showMyToast(this, "姓名格式有误，请重新输入", 1);
			mNameEditText.requestFocus();
		} else if (!new CitizenIdValidator().isValidatedAllIdcard(number)) {
			Utils.showMyToast(this, "身份证号格式有误，请重新输入", 1);
			mNumberEditText.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 联系客服
	 */
	private void lianXiKeFu() {
		String keFuNum = ((ClientApp) getApplication()).getKeFuNum();
		// The literal text "null" counts as a missing number.
		if (StringUtils.isEmpty(keFuNum) || "null".equals(keFuNum)) {
			UHelper.showToast(ChezhuCitizenIdAuthActivity.this, R.string.kefu_bukeyong);
			return;
		}
		try {
			// Expects a JSON object with a "tel" array: one number is used at once, several open a
			// list to choose from, and bad JSON is only logged.
			JSONObject json = new JSONObject(keFuNum);
			JSONArray array = json.getJSONArray("tel");
			if (array == null || array.length() == 0) {
				return;
			}
			final ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			if (list != null && list.size() == 1) {
				contactKeFu(list.get(0));
				return;
			}
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_an);
			View view = LayoutInflater.from(ChezhuCitizenIdAuthActivity.this).inflate(
					R.layout.dialog_item_list, null);
			dialog.setContentView(view);
			ListView listView = (ListView) view.findViewById(R.id.list);
			listView.setAdapter(new ArrayAdapter<String>(ChezhuCitizenIdAuthActivity.this,
					R.layout.simple_text, list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					contactKeFu(list.get(position));
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void contactKeFu(String num) {
		Utils.showTelConfirmDialog(this, num);
	}

	/**
	 * 提交接口调用，提交验证身份证信息
	 */
	private void httpCommit() {
		String name = mNameEditText.getText().toString().trim();
		String number = mNumberEditText.getText().toString().trim();
		RFRequestCallBack callback = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=user/checkID"); 
		// Shows the loading dialog while the check runs.
		callback.setLoadingDialogEnable(true);
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("name", name);
		map.put("IDnumber", number);
		callback.setOnRFRequestListener(new RFRequestListener() {
			
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					checkAfterCitizenIdPassed();
				} else {
					int result = res.getInt("result", "code");
					String msg = res.getString("result", "msg");
					// Example: with leftError 3, the first rejection leaves 2 and the toast says 2
					// remain, and the third leaves 0, which locks the inputs.
					mLeftCount --;
					if (mLeftCount > 0) {
						ViewUtil.showCustomToast(ChezhuCitizenIdAuthActivity.this, "身份证号验证失败，请核对输入信息，剩余" + mLeftCount + "次验证机会");
					} else {
						setEnable(false);
						// The listener runs when the dialog's button cancels it, moving on to
						// document authentication.
						showDialog(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								Intent intent = new Intent(ChezhuCitizenIdAuthActivity.this,
										ChezhuZhengjianAuthActivity2.class);
								if (Utils.isNonBlankString(mCarId)) {
									intent.putExtra("carId", mCarId);
								}
								startActivity(intent);
								finish();
							}
						});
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
		manager.post(map, callback, SessionManager.getInstance().getToken());
	}
	
	private void getUserStatus() {
		LogUtils.e("刷新用户状态");
		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.rental.example/index.php?r=user/getUserStatus");
		RFRequestManager manager = RFRequestManager.getInstance();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener()
		{
			
			@Override
			public void onRequestSuccess(RFResponse res)
			{

				if (res.getBoolean("status"))
				{
					User user = (User) res.getRFEntityObj("result", "userInfo", new User());
					if (user != null)
					{
						mLeftCount = user.getCertificateInfo().leftError;
						// A canCheck of 1 enables the inputs and any other value disables them; a
						// null user changes nothing.
						if (user.getCertificateInfo().canCheck == 1) {
							setEnable(true);
						} else {
							setEnable(false);
						}
					}
				} else {
					// A rejected status request also locks the inputs.
					setEnable(false);
				}
			}

			@Override
			public void onRequestStart()
			{
			}

			@Override
			public void onRequestFailure()
			{
			}
		});
		// The status request is sent with null parameters.
		manager.post(null, callBack,SessionManager.getInstance().getToken());
	}
	
	private Dialog showDialog(DialogInterface.OnCancelListener l) {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.zuke_idcard_vertify_dialog, null);
		// Back and outside taps cannot dismiss it, so its button is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The custom view is set on the window after show, once the AlertDialog has installed its
		// own content.
		dialog.getWindow().setContentView(view);
		View btn = view.findViewById(R.id.vertify_dialog_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Calling cancel from the button triggers this listener.
		dialog.setOnCancelListener(l);
		return dialog;
	}
	
	/**
	 * 身份证验证成功后的跳转流程
	 */
	private void checkAfterCitizenIdPassed() {
		Intent intent;
		// A true flag shows a success toast and goes to document authentication with the carId;
		// otherwise the user goes to the car list.
		if (SessionManager.getInstance().getUser().isChezhuWeishangchuan()) {
			Utils.showMyToast(this, "身份验证成功，车辆已发布！补全证件将使您的车辆更容易被租客看到", 1);
			intent = new Intent(ChezhuCitizenIdAuthActivity.this,
					ChezhuZhengjianAuthActivity2.class);
			if (Utils.isNonBlankString(mCarId)) {
				intent.putExtra("carId", mCarId);
			}
		} else {
			intent = new Intent(ChezhuCitizenIdAuthActivity.this, CarListActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
