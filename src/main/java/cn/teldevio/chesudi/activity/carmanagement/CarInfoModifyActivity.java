/*
 * Edits the details of one car, passed in as the "carinfo" extra, and sends them to the server.
 * onCreate loads the province, age and colour arrays, binds the views, then copies the car's
 * current values into fields and labels. Each row opens a picker dialog or, for the car type, a
 * separate activity whose result comes back through onActivityResult. All choices are kept in
 * fields rather than read back from the views. Submitting posts the fields; on success it writes
 * them back into the same CarInfo, returns it with RESULT_OK and closes.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.quickrent.CarTypeSelectActivity;
import cn.teldevio.chesudi.customview.NumberPicker;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

public class CarInfoModifyActivity extends UIParent implements OnClickListener {
	/**
	 * Request code for the car type picker activity, matched in onActivityResult.
	 */
	static final int RQUEST_CODE = 0x1;
	/**
	 * Gear type as an index into speedtype: 0 is manual, 1 is automatic.
	 */
	private int awt;
	/**
	 * One-based index into colors; setData reads colors[color-1].
	 */
	private int color;
	/**
	 * Car age in years, one-based to match the age picker.
	 */
	private int age;
	private String[] provices;
	private String[] ages;
	private String[] colors;
	private String typeId;
	private String typeName = "";
	/**
	 * Plate region prefix, a province entry followed by a letter; the rest of the plate lives in
	 * mCarNum.
	 */
	private String area = "";
	private TextView mCarAreaTV;
	private TextView mCarAWT;
	private TextView mCarType;
	private TextView mCarColorTV;
	private TextView mCarAgeTV;
	private TextView mCarNum;
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	private String[] speedtype = { "手动挡", "自动挡" };
	private CarInfo carinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_modify);
		// Without a car there is nothing to edit, so the screen closes at once.
		carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		if (carinfo == null) {
			finish();
			return;
		}
		provices = getResources().getStringArray(R.array.provinces);
		ages = getResources().getStringArray(R.array.ages);
		colors = getResources().getStringArray(R.array.colors);
		// initviews must run first because initdata writes into mCarNum and the label views.
		initviews();
		initdata();
	}

	private void initdata() {
		if (carinfo.carDetail != null) {
			awt = carinfo.carDetail.getChangeSpeedType();
			typeId = carinfo.carDetail.carTypeId + "";
			typeName = carinfo.carDetail.carType;
			// Clamps the stored colour into 1..colors.length so setData can index safely; e.g. a
			// stored 0 becomes 1 and shows colors[0].
			if (colors.length >= carinfo.carDetail.color) {
				this.color = carinfo.carDetail.color;
				if (color < 1) {
					color = 1;
				}
			} else {
				this.color = 1;
			}
			this.age = carinfo.carDetail.carAge;
			String temp = carinfo.carDetail.carPlateNo;
			if (!TextUtils.isEmpty(temp) && temp.length() > 2) {
				// Inner Mongolia plates carry a three-character region prefix
				if (temp.startsWith("内蒙古")) {
					if (temp.length() > 4) {
						this.area = temp.substring(0,4);
						mCarNum.setText(temp.substring(4));
					}
				} else {
					// The first two characters are the region prefix; e.g. a seven-character plate
					// splits into a two-character area and a five-character number.
					this.area = temp.substring(0,2);
					mCarNum.setText(temp.substring(2));
				}
			}

		} else {
			// Defaults for a car that has no details.
			awt = 0;
			typeId = null;
			typeName = "";
			color = 1;
			age = 1;
			area = "";
			mCarNum.setText("");
		}
		setData();
	}

	private void setData() {
		mCarAreaTV.setText(area);
		if (awt == 0) {
			mCarAWT.setText("手动档");
		} else {
			mCarAWT.setText("自动挡");
		}
		mCarType.setText(typeName + "");
		mCarColorTV.setText(colors[color-1]);
		mCarAgeTV.setText(this.age + "年");
	}

	public void backS(View v) {
		finish();
	}

	private void initviews() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("修改车辆信息");
		TextView showall = (TextView) findViewById(R.id.tv_quanxuan);
		showall.setVisibility(View.INVISIBLE);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.car_age_click_area).setOnClickListener(this);
		mCarAgeTV = (TextView) findViewById(R.id.car_age_show);
		findViewById(R.id.car_color_click_area).setOnClickListener(this);
		mCarColorTV = (TextView) findViewById(R.id.car_color_show);
		findViewById(R.id.car_awt_click_area).setOnClickListener(this);
		findViewById(R.id.car_type_click_area).setOnClickListener(this);
		mCarType = (TextView) findViewById(R.id.car_type_show);
		findViewById(R.id.car_num_area).setOnClickListener(this);
		mCarAreaTV = (TextView) findViewById(R.id.car_num_area_hint);
		mCarAWT = (TextView) findViewById(R.id.car_awt_show);
		mCarNum = (TextView) findViewById(R.id.car_num_digital);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the car type request is handled here; a cancelled pick with no data intent falls
		// through to the superclass and keeps the old type.
		if (requestCode == RQUEST_CODE && data != null) {
			typeId = data.getStringExtra("typeId");
			typeName = data.getStringExtra("typeName");
			// An empty id clears the label, while typeName is still stored for submission.
			if (TextUtils.isEmpty(typeId)) {
				mCarType.setText("");
			} else {

				mCarType.setText(typeName);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit: {
			if (checkProfile()) {
				submitModify();
			}
			break;
		}
		case R.id.car_num_area: // 选择车牌号
			showCarType(this);
			break;
		case R.id.car_type_click_area: {
			Intent intent = new Intent(this, CarTypeSelectActivity.class);
			intent.putExtra("hide", true);
			startActivityForResult(intent, RQUEST_CODE);
			break;
		}
		case R.id.car_awt_click_area: {
			// The gear, colour and age pickers open only after some plate text exists.
			if (checkPlateNo())
				showCarType(this, R.id.car_awt_click_area, speedtype);
			break;
		}
		case R.id.car_color_click_area: {
			if (checkPlateNo())
				showCarType(this, R.id.car_color_click_area, colors);
			break;
		}
		case R.id.car_age_click_area: {
			if (checkPlateNo())
				showCarType(this, R.id.car_age_click_area, ages);
			break;
		}
		}
	}

	/**
	 * Sends carId, the full plate and the current fields as one post with the session token, with
	 * the loading dialog enabled on the callback.
	 */
	private void submitModify() {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=car/modifyReleaseInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					UHelper.showToast(CarInfoModifyActivity.this,
							R.string.xiugai_succeed);
					Intent intent = new Intent();
					// Local fields are copied back only after the server confirms, so a rejected
					// request leaves carinfo unchanged and the screen open.
					if (carinfo.carDetail != null) {
						carinfo.carDetail.changeSpeedType = awt;
						if (!TextUtils.isEmpty(typeId)) {
							// typeId is expected to be a numeric string here; a non-numeric value
							// would throw from parseInt.
							carinfo.carDetail.carTypeId = Integer.parseInt(typeId);
						}
						carinfo.carDetail.carAge = age;
						carinfo.carDetail.carType = typeName;
						carinfo.carDetail.color = color;
						carinfo.carDetail.carPlateNo = area+mCarNum.getText();
					}
					intent.putExtra("carinfo",carinfo);
					CarInfoModifyActivity.this.setResult(RESULT_OK, intent);
					finish();
				} else {
					UHelper.showToast(CarInfoModifyActivity.this,
							res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});
		map.put("carId", carinfo.getCarId());
		String temp = area + mCarNum.getText();
		map.put("carNumber", temp);
		// The gear type is sent only when it differs from the stored one or there is no stored
		// detail.
		if (carinfo.carDetail == null || awt != carinfo.carDetail.changeSpeedType) {
			map.put("changespeedType", awt);
		}
		map.put("color", color);
		map.put("age", age);
		map.put("carType", typeId);
		map.put("carNumber", temp);

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	private boolean checkPlateNo() {
		String temp = area + mCarNum.getText();
		if (TextUtils.isEmpty(temp)) {
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * The id picks which field the confirmed picker value updates; des supplies the labels and the
	 * range 0..des.length-1.
	 */
	protected void showCarType(Context context, final int id, final String[] des) {
		View view = View.inflate(context, R.layout.select_des, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		final NumberPicker picker = (NumberPicker) view
				.findViewById(R.id.np_hour);
		picker.setMinValue(0);
		picker.setMaxValue(des.length - 1);
		picker.setDisplayedValues(des);
		view.findViewById(R.id.sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (id) {
						case R.id.car_awt_click_area: {
							awt = picker.getValue();
							mCarAWT.setText(speedtype[awt]);
							break;
						}
						case R.id.car_color_click_area: {
							// The picker index is zero-based while color is one-based; e.g. index
							// 2 stores 3 and shows colors[2].
							color = picker.getValue()+1;
							mCarColorTV.setText(des[picker.getValue()]);
							break;
						}
						case R.id.car_age_click_area: {
							// Age uses the same shift: index 0 stores 1 and shows "1年".
							age = picker.getValue()+1;
							mCarAgeTV.setText(age + "年");
							break;
						}
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * Shows two side-by-side pickers, provinces in one and the 26 letters in the other.
	 */
	protected void showCarType(Context context) {
		View view = View.inflate(context, R.layout.car_add_provice_select, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.hour);
		picker1.setMinValue(0);
		picker1.setMaxValue(provices.length - 1);
		picker1.setDisplayedValues(provices);
		final NumberPicker picker = (NumberPicker) view
				.findViewById(R.id.np_hour);
		picker.setMinValue(0);
		picker.setMaxValue(letters.length - 1);
		picker.setDisplayedValues(letters);
		view.findViewById(R.id.sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// e.g. a province at index p and the letter picker at 1 give area
						// provices[p]+"B".
						area = provices[picker1.getValue()]
								+ letters[picker.getValue()];
						mCarAreaTV.setText(area);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private boolean checkProfile() {
		// Only the number part is required; the region prefix may still be empty.
		if (TextUtils.isEmpty(mCarNum.getText())) {
			Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
