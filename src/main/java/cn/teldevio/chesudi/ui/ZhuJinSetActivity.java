/*
 * Edits a car's daily and hourly rent and keeps them linked by a factor of 8: day = hour × 8, and
 * hour = day / 8. Start values come from the intent extras, with 130 and 16 used when those are
 * missing or zero. When type is above zero, positive rates from the passed CarInfo replace them.
 * The ±5 buttons change the day rate and the ±1 buttons change the hour rate; each step recomputes
 * the other rate and rewrites both fields. Typing in a field recomputes the other rate through a
 * text watcher, which is attached only while that field has focus. Done either returns both rates
 * as the result, or first saves them to the server with the car's other details.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuJinSetActivity extends UIParent implements OnClickListener {

	private ImageView img_left; // 左侧的返回

	private TextView tv_middle; // 中间的标题

	private TextView tv_right; // 右侧的完成

	private EditText tv_zujin_day;

	private EditText tv_zujin_hour;

	private TextView tv_add_one;
	private TextView tv_minus_five;
	private TextView tv_add_five;
	private TextView tv_minus_one;

	/**
	 * Day rate. Every path that changes it also recomputes zuJin_hour, so the two stay in the 8:1
	 * ratio.
	 */
	private double zuJin_day = 130;

	private double zuJin_hour = 16;

	/**
	 * 0 means the rates are handed straight back to the caller on Done. Above 0 means a CarInfo is
	 * required and the rates are posted to the server before returning.
	 */
	private int type;

	/**
	 * These flags record which field currently has its text watcher attached. Each focus listener
	 * acts only while the other field's flag is clear, so only one watcher is ever attached.
	 */
	private boolean dayIsSelected = false;

	private boolean hourIsSelected = false;

	private CarInfo carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhujinset);
		type = getIntent().getIntExtra("type", 0);
		zuJin_day = getIntent().getDoubleExtra("day", 0);
		// A missing extra reads as 0, so both "absent" and an explicit 0 fall back to the default
		// rate.
		if (zuJin_day == 0) {
			zuJin_day = 130;
		}
		zuJin_hour = getIntent().getDoubleExtra("hour", 0);
		if (zuJin_hour == 0) {
			zuJin_hour = 16;
		}
		if (type > 0) {
			carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
			// Without a car there is nothing to save. The screen closes before any view is bound.
			if (carInfo == null) {
				this.finish();
				return;
			}
			// A stored rate is taken only if it is non-empty, is not the literal text "null", and
			// parses to a value above 0. Otherwise the intent or default value stays.
			if (!StringUtils.isEmpty(carInfo.getRentMoney().getDay())
					&& !"null".equals(carInfo.getRentMoney().getDay())
					&& Double.valueOf(carInfo.getRentMoney().getDay()) > 0) {
				zuJin_day = Double.valueOf(carInfo.getRentMoney().getDay());
			}
			if (!StringUtils.isEmpty(carInfo.getRentMoney().getHour())
					&& !"null".equals(carInfo.getRentMoney().getHour())
					&& Double.valueOf(carInfo.getRentMoney().getHour()) > 0) {
				zuJin_hour = Double.valueOf(carInfo.getRentMoney().getHour());
			}

		}
		intView();
	}

	private void intView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_zujin_day = (EditText) findViewById(R.id.tv_zujin_day);
		tv_zujin_hour = (EditText) findViewById(R.id.tv_zujin_hour);

		tv_add_one = (TextView) findViewById(R.id.tv_add_one);
		tv_minus_five = (TextView) findViewById(R.id.tv_minus_five);
		tv_add_five = (TextView) findViewById(R.id.tv_add_five);
		tv_minus_one = (TextView) findViewById(R.id.tv_minus_one);

		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		tv_minus_one.setOnClickListener(this);
		tv_add_five.setOnClickListener(this);
		tv_minus_five.setOnClickListener(this);
		tv_add_one.setOnClickListener(this);

		tv_right.setVisibility(View.VISIBLE);
		tv_middle.setText(getString(R.string.zujin));

		// The watcher is attached on focus gain and removed on focus loss. Because of this, when
		// the hour field is rewritten programmatically, that does not trigger a watcher which
		// would rewrite the day field, and so on in a loop.
		tv_zujin_day.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hourIsSelected) {
					if (hasFocus) {
						dayIsSelected = true;
						tv_zujin_day.addTextChangedListener(d_watcher);
					} else {
						dayIsSelected = false;
						tv_zujin_day.removeTextChangedListener(d_watcher);
					}
				}
			}
		});

		tv_zujin_hour.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!dayIsSelected) {
					if (hasFocus) {
						hourIsSelected = true;
						tv_zujin_hour.addTextChangedListener(h_watcher);
					} else {
						hourIsSelected = false;
						tv_zujin_hour.removeTextChangedListener(h_watcher);
					}
				}
			}
		});
		// Fills both fields from the start values.
		refrehZuJinHour();
		refreshZuJinDay();

	}

	/**
	 * Runs while the day field is focused. Typing 200 sets zuJin_day to 200.0, zuJin_hour to 200 /
	 * 8 = 25.0, and rewrites the hour field.
	 */
	private TextWatcher d_watcher = new TextWatcher() {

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
			tv_zujin_day.setFocusable(true);
			// Empty text leaves both rates as they were. Text that does not parse (for example a
			// lone ".") also leaves them unchanged, because of the early return.
			if (s != null && !StringUtils.isEmpty(s.toString())) {
				try {
					zuJin_day = Double.valueOf(s.toString());
				} catch (NumberFormatException e) {
					return;
				}
				zuJin_hour = DecimalUtils.div(zuJin_day, 8);
				refrehZuJinHour();
			}
		}
	};

	/**
	 * Runs while the hour field is focused. Typing 20 sets zuJin_hour to 20.0, zuJin_day to 20 × 8
	 * = 160.0, and rewrites the day field.
	 */
	private TextWatcher h_watcher = new TextWatcher() {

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
			if (s != null && !StringUtils.isEmpty(s.toString())) {
				try {
					zuJin_hour = Double.valueOf(s.toString());
				} catch (NumberFormatException e) {
					return;
				}
				zuJin_day = DecimalUtils.mul(zuJin_hour, 8);
				refreshZuJinDay();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.tv_right:
			// With type 0 nothing is saved here. The caller receives "zujin_day" and "zujin_hour"
			// directly.
			if (type == 0) {
				Intent intent = new Intent();
				intent.putExtra("zujin_day", zuJin_day);
				intent.putExtra("zujin_hour", zuJin_hour);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				updataCarInfo();
			}
			break;
		case R.id.tv_minus_one:
			minusOne();
			break;
		case R.id.tv_add_one:
			addOne();
			break;
		case R.id.tv_minus_five:
			minusFive();
			break;
		case R.id.tv_add_five:
			addFive();
			break;
		}
	}

	/**
	 * @Description 修改车辆信息
	 */
	public void updataCarInfo() {
		// Posts the car's current details, with the new rates, to the modify endpoint. The screen
		// returns only when the response status is true.
		RFRequestCallBack callBack = new RFRequestCallBack(
				ZhuJinSetActivity.this, "https://api.rentservice.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// On success this returns the same extras as the type 0 path. On a false status it
				// stays open and shows the server's result.msg text.
				if (res.getBoolean("status")) {
					Intent intent = new Intent();
					intent.putExtra("zujin_day", zuJin_day);
					intent.putExtra("zujin_hour", zuJin_hour);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					UHelper.showToast(ZhuJinSetActivity.this,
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
		long from = DateUtil.getStringToDate("20140911");
		long to = DateUtil.getStringToDate("20140915");
		LogUtils.i("from == " + from + "\t to == " + to);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("from", from);
		map1.put("to", to);
		JSONObject jsonObject = new JSONObject(map1);
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);

		// Every other field is copied from carInfo. Appending "" turns each value into a string,
		// so a null value becomes the text "null".
		map.put("carId", carInfo.getCarId());
		map.put("rentDay", zuJin_day);
		map.put("rentHour", zuJin_hour);
		map.put("carDesc", carInfo.getCarDesc() + "");
		map.put("address", carInfo.getLocation().getAddress() + "");
		map.put("lng", carInfo.getLocation().getPoint().getLng() + "");
		map.put("lat", carInfo.getLocation().getPoint().getLat() + "");
		// The unavailable-days field is sent only when the car has a list. A null list yields "",
		// and the key is then left out.
		if (!StringUtils.isEmpty(getDiableDay())) {
			map.put("diableDay", getDiableDay());
		}
		map.put("getCarType", carInfo.getGetCarType() + "");
		map.put("PetroUseType", carInfo.getGas().getGasType() + "");
		map.put("PetroConsume", carInfo.getGas().getGasConsume() + "");
		manager.post(MapUtils.map2Map(map, true), callBack, SessionManager
				.getInstance().getToken());
	}

	/**
	 * Builds a JSON-style array from the car's unavailable date ranges. ArrayList.toString joins
	 * the items with ", " inside brackets, for example [{"from":"a","to":"b"},
	 * {"from":"c","to":"d"}]. An empty list gives "[]", which is still sent.
	 */
	public String getDiableDay() {
		ArrayList<DiableDay> list = carInfo.getDiableDay();
		if (list != null) {
			ArrayList<String> mlist = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				String str = "{\"from\":\"" + list.get(i).getFrom()
						+ "\",\"to\":\"" + list.get(i).getTo() + "\"}";
				mlist.add(str);
			}
			return mlist.toString();
		}
		return "";
	}

	/**
	 * 130 becomes 125, and hour becomes 125 / 8 = 15.625. Results below 0 are clamped to 0, so 3
	 * becomes 0.
	 */
	public void minusFive() {
		zuJin_day = DecimalUtils.sub(zuJin_day, 5);
		if (zuJin_day < 0) {
			zuJin_day = 0;
		}
		zuJin_hour = DecimalUtils.div(zuJin_day, 8);
		// Rewriting the focused field fires its attached watcher. That watcher re-derives the same
		// other rate from the same value, so the fields stay consistent.
		refreshZuJinDay();
		refrehZuJinHour();
	}

	/**
	 * There is no upper limit: 130 becomes 135, and hour becomes 16.875.
	 */
	public void addFive() {
		zuJin_day = DecimalUtils.add(zuJin_day, 5);
		zuJin_hour = DecimalUtils.div(zuJin_day, 8);
		refreshZuJinDay();
		refrehZuJinHour();
	}

	/**
	 * Hour 16 becomes 17, and day becomes 17 × 8 = 136.
	 */
	public void addOne() {
		zuJin_hour = DecimalUtils.add(zuJin_hour, 1);
		zuJin_day = DecimalUtils.mul(zuJin_hour, 8);
		refreshZuJinDay();
		refrehZuJinHour();
	}

	/**
	 * Hour is clamped at 0, so day also bottoms out at 0.
	 */
	public void minusOne() {
		zuJin_hour = DecimalUtils.sub(zuJin_hour, 1);
		if (zuJin_hour < 0) {
			zuJin_hour = 0;
		}
		zuJin_day = DecimalUtils.mul(zuJin_hour, 8);
		refreshZuJinDay();
		refrehZuJinHour();
	}

	/**
	 * Shows the value as Double.toString gives it, so 130 is displayed as "130.0".
	 */
	public void refreshZuJinDay() {
		tv_zujin_day.setText(zuJin_day + "");
	}

	public void refrehZuJinHour() {
		tv_zujin_hour.setText(zuJin_hour + "");
	}
}
