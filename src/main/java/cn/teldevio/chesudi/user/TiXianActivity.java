/*
 * Lets the user request a withdrawal from the account passed in as the "user" intent extra. init
 * fills in the name, available balance, amount hint and bank choices from that User. It then
 * prefills bank city, branch, bank name and card number from a preferences file named after the
 * user's phone. As the card number is typed, handler regroups it into blocks of four. Submitting
 * runs tijiao, which validates the form and the balance before setTixian posts the withdrawal; on
 * success the bank details are saved for next time and getUserInfo refreshes the shown balance.
 */
package cn.teldevio.chesudi.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.XuanYinHangAdapter;
import cn.teldevio.chesudi.entity.User;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class TiXianActivity extends UIParent implements OnClickListener {

	private TextView tv_name;
	private EditText et_kahao;
	private TextView et_kaihuhang;
	private EditText et_tixianjine;
	private TextView tv_ketixian;
	private Dialog dialog;
	/**
	 * Bank names offered in the picker dialog, copied from the User's bank list in init.
	 */
	private ArrayList<String> listBank = new ArrayList<String>();
	private User user;

	private EditText mArea;
	private EditText mSubbranch;
	private String phone;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		init();

		et_kahao.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void init() {
		user = (User) getIntent().getSerializableExtra("user");
		phone = user.phone;
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tixian));
		et_kahao = (EditText) findViewById(R.id.et_kahao);

		et_tixianjine = (EditText) findViewById(R.id.et_tixianjine);
		tv_ketixian = (TextView) findViewById(R.id.tv_ketixian);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_kaihuhang = (TextView) findViewById(R.id.et_kaihuhang);

		// Every edit of the card number, including the setText calls made by initlocalData, is
		// passed to handler for regrouping.
		et_kahao.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				handler(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.et_kaihuhang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getKaiHuHang_dialog();
			}
		});

		if (user != null && user.getBankList() != null) {
			for (int i = 0; i < user.getBankList().size(); i++) {
				listBank.add(user.getBankList().get(i));
			}
			tv_name.setText(user.getName());
			// The balance is shown as plain text, and tijiao later parses it back as the limit for
			// the amount.
			tv_ketixian.setText(user.getMoney() + "");
			// A non-empty note from the server becomes the hint of the amount field.
			if (user.getNote().toString() != null
					&& !"".equals(user.getNote().toString())
					&& !"null".equals(user.getNote().toString())) {
				et_tixianjine.setHint(user.getNote().toString());
			}
		}
		mArea = (EditText) findViewById(R.id.et_guishudi);
		mSubbranch = (EditText) findViewById(R.id.et_zhihang);
		findViewById(R.id.submit).setOnClickListener(this);
		initlocalData();
	}

	/**
	 * Text most recently handled by handler; it ends the loop caused by handler's own setText
	 * firing onTextChanged again.
	 */
	private String last;

	// 卡号每4位插入一个空格
	protected void handler(CharSequence s) {
		if (!TextUtils.isEmpty(s)) {
			// Typing "12345": last is empty, so it becomes "12345" and the text is set to "1234
			// 5"; that fires again with "1234 5", which differs from last, is regrouped to the
			// same text and set once more; the third call matches last and stops.
			if (TextUtils.isEmpty(last)
					|| !last.equalsIgnoreCase(s.toString())) {

				last = s.toString();
				String data = s.toString().replaceAll(" ", "");
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < data.length(); i++) {
					// A space follows every fourth digit except the final character, e.g.
					// "12345678" becomes "1234 5678" with no trailing space.
					if ((i + 1) % 4 == 0) {
						if (i == data.length() - 1) {
							buffer.append(data.charAt(i));
						} else {
							buffer.append(data.charAt(i));
							buffer.append(" ");
						}
					} else {
						buffer.append(data.charAt(i));
					}
				}
				int length = buffer.length();
				et_kahao.setText(buffer.toString());
				// Places the cursor after the last character of the regrouped text.
				et_kahao.setSelection(length);
			}
		}

	}

	private void initlocalData() {

		if (!TextUtils.isEmpty(phone)) {
			// Saved details are stored under the key "info" as JSON written by saveLocalInfo; each
			// field is restored only if its key is present, and unparsable JSON is logged and
			// ignored.
			String info = getSharedPreferences(phone, MODE_PRIVATE).getString(
					"info", "");
			if (!TextUtils.isEmpty(info)) {
				try {
					JSONObject object = new JSONObject(info);
					if (object.has("bankcity")) {
						mArea.setText(object.getString("bankcity"));
					}
					if (object.has("bankadress")) {
						mSubbranch.setText(object.getString("bankadress"));
					}
					if (object.has("bank")) {
						et_kaihuhang.setText(object.getString("bank"));
					}
					if (object.has("banknum")) {
						et_kahao.setText(object.getString("banknum"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * 从网络获取用户信息
	 */
	private void getUserInfo() {
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.autohire.example/index.php?r=user/getAccount");
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					// Copies the fresh account values onto user, taking the session's user if none
					// came with the intent; only the balance text is redrawn.
					User userd = res.getRFEntityObj("result", "account",
							new User());
					if (userd != null) {
						if (user == null) {
							user = SessionManager.getInstance().getUser();
						}
						user.setFrozenMoney(userd.getFrozenMoney());
						user.setMoney(userd.getMoney());
						user.setWithdrawMin(userd.getWithdrawMin());
						user.setBankList(userd.getBankList());
						user.setName(userd.getName());
						user.setNote(userd.getNote().toString());
						tv_ketixian.setText(user.getMoney() + "");
					}
				}
			}

			@Override
			public void onRequestFailure() {

			}

		});

		// The empty map is posted directly, so only the token identifies the account.
		manager.post(map, callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * Builds a new picker each time; choosing a row writes that bank name into et_kaihuhang and
	 * dismisses the dialog, which is kept in a field so the listener can reach it.
	 */
	private void getKaiHuHang_dialog() {
		View linearLayout = View
				.inflate(this, R.layout.search_xiala_list_dialog_view, null);
		TextView tv_dialog_title = (TextView) linearLayout
				.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setVisibility(View.GONE);
		ListView lv_kaihuhang_dialog = (ListView) linearLayout
				.findViewById(R.id.listView);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(linearLayout);

		XuanYinHangAdapter adapter = new XuanYinHangAdapter(getApplicationContext());
		adapter.setList(listBank);
		lv_kaihuhang_dialog.setAdapter(adapter);

		if (listBank != null) {
			adapter.setList(listBank);
		}

		lv_kaihuhang_dialog.setAdapter(adapter);
		dialog = builder.create();
		dialog.show();
		lv_kaihuhang_dialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				et_kaihuhang.setText(listBank.get(position));

				dialog.dismiss();
			}
		});
	}

	public void backS(View v) {
		this.finish();

	}

	private void tijiao() {
		double tixian = 0;
		double ketixian = 0;
		// Spaces added by handler are stripped, so "1234 5678" is submitted as "12345678".
		String kahao = et_kahao.getText().toString().replaceAll(" ", "");

		String kaihuhang = et_kaihuhang.getText().toString().trim();
		String ti = et_tixianjine.getText().toString().trim();

		// Checks run in order and the first failure shows its toast: card number, bank, amount,
		// numeric amount, balance limit, city, then branch.
		if (TextUtils.isEmpty(kahao) || "null".equals(kahao)) {
			UHelper.showToast(TiXianActivity.this, R.string.benrenkaihuhang);
		} else if (TextUtils.isEmpty(kaihuhang) || "null".equals(kaihuhang)) {
			UHelper.showToast(TiXianActivity.this, R.string.xuankaihuhang);
		} else if (TextUtils.isEmpty(ti) || "null".equals(ti)) {
			UHelper.showToast(TiXianActivity.this, R.string.qingshurutixian);
		} else {
			if (ti == "null" || "".equals(ti) || ti == null) {
			} else {
				try {
					// A non-numeric amount such as "12a" shows the amount toast and aborts.
					tixian = Double.parseDouble(ti);
				} catch (NumberFormatException e) {
					UHelper.showToast(TiXianActivity.this, R.string.qingshurutixian);
					return;
				}
			}

			// The limit is read back from the balance text; empty or "null" leaves it at 0, so any
			// positive amount is then rejected.
			if ("null".equals(tv_ketixian.getText().toString().trim())
					|| "".equals(tv_ketixian.getText().toString().trim())) {
			} else {
				ketixian = Double.parseDouble(tv_ketixian.getText().toString()
						.trim());
			}
			// With 100 available, 150 is refused while 100 passes; an amount equal to the balance
			// is allowed.
			if (tixian > ketixian) {
				UHelper.showToast(TiXianActivity.this, R.string.ninde_no);
			} else {
				final String sub = mSubbranch.getText().toString();

				final String area = mArea.getText().toString();

				if (TextUtils.isEmpty(area)) {
					UHelper.showToast(this, "请填写开户行城市");
				} else if (TextUtils.isEmpty(sub)) {
					UHelper.showToast(this, "请填写支行名称");

				} else {
					setTixian(tixian, kahao, kaihuhang);
				}

			}
		}
	}

	private void setTixian(double tixian, final String kahao,
			final String bankName) {
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.autohire.example/index.php?r=user/withdraw");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("money", tixian);
		map.put("bankAccount", kahao);
		map.put("bankName", bankName);
		final String area = mArea.getText().toString();
		map.put("bankCity", area);
		final String sub = mSubbranch.getText().toString();
		map.put("branchBankName", sub);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// The success toast comes from result.message; a failure uses result.msg, and code
				// 0 there sends the user to the login screen.
				if (res.getBoolean("status")) {
					UHelper.showToast(TiXianActivity.this,
							res.getString("result", "message"));
					// Details are saved only after a successful withdrawal, then the account is
					// fetched again so the balance shown comes from the server.
					saveLocalInfo(bankName, kahao, area, sub);
					getUserInfo();
				} else {

					if (res.getJSONObject("result") != null
							&& !"".equals(res.getJSONObject("result"))
							&& !"null".equals(res.getJSONObject("result"))) {
						if (res.getInt("result", "code") == 0) {
							startActivity(new Intent(getApplicationContext(),
									UILogin.class));
						}
						UHelper.showToast(getApplicationContext(),
								res.getString("result", "msg"));
					}
				}

			}

			@Override
			public void onRequestFailure() {

			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());

	}

	protected void saveLocalInfo(String bankName, String banknum,
			String bankcity, String bankadress) {
		if (!TextUtils.isEmpty(phone)) {
			SharedPreferences preferences = getSharedPreferences(phone,
					MODE_PRIVATE);

			try {
				JSONObject object = new JSONObject();
				object.put("bank", bankName);
				object.put("bankadress", bankadress);
				object.put("bankcity", bankcity);
				object.put("banknum", banknum);
				String info = object.toString();
				// commit writes synchronously, and the new JSON replaces any info saved earlier
				// for this phone.
				preferences.edit().putString("info", info).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.submit:
			tijiao();
			break;

		}
	}
}
