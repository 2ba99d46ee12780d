/*
 * Shows one car's transmission, plate, type, colour and age from the CarInfo passed as the
 * "carinfo" extra. It finishes at once when that extra is missing. The title button opens
 * CarInfoModifyActivity, and the CarInfo it returns replaces the shown one and redraws the fields.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.utils.Utils;

public class CarInfoActivity extends UIParent implements View.OnClickListener {

	private TextView mCarAMT, mCarNum, mCarType, mCarColor, mCarAge;
	private CarInfo carinfo;
	/**
	 * Request code for CarInfoModifyActivity, checked in onActivityResult.
	 */
	private static final int MODIFY_INFO = 1;
	private String[] colors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info);
		carinfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		if (carinfo == null) {
			finish();
			return;
		}
		colors = getResources().getStringArray(R.array.colors);
		initviews();
		initdata();
	}

	/**
	 * Fills the fields from carDetail when it is present. Otherwise only plate and type come from
	 * the top-level CarInfo, and transmission, colour and age are cleared.
	 */
	private void initdata() {
		if (carinfo == null) {
			finish();
		} else if (carinfo.carDetail != null) {
			// A change-speed type of 0 gets the first label; every other value gets the second.
			if (carinfo.carDetail.getChangeSpeedType() == 0) {
				mCarAMT.setText("手动档");
			} else {
				mCarAMT.setText("自动挡");
			}
			mCarNum.setText(new StringBuilder()
					.append(carinfo.carDetail.carPlateNo).toString());
			mCarType.setText(new StringBuilder().append(carinfo.carDetail.carType).toString());
			// color is treated as 1-based into the colors resource array: color 3 shows colors[2],
			// while 0 or a value above the array length shows an empty string.
			if (colors.length >= carinfo.carDetail.color
					&& carinfo.carDetail.color >= 1) {
				mCarColor
						.setText(colors[carinfo.carDetail.color - 1]);
			} else {
				mCarColor.setText("");
			}
			mCarAge.setText(new StringBuilder().append(
					carinfo.carDetail.carAge).append("年").toString());
		} else {
			mCarNum.setText(new StringBuilder().append(carinfo.carPlateNo)
					.toString());
			mCarType.setText(new StringBuilder().append(carinfo.cardType)
					.toString());
			mCarAMT.setText("");
			mCarColor.setText("");
			mCarAge.setText("");
		}

	}

	private void initviews() {
		initTittle();
		mCarNum = (TextView) findViewById(R.id.car_num);
		mCarType = (TextView) findViewById(R.id.car_type);
		mCarAMT = (TextView) findViewById(R.id.car_biansu);
		mCarColor = (TextView) findViewById(R.id.car_color);
		mCarAge = (TextView) findViewById(R.id.car_age);
		findViewById(R.id.car_link).setOnClickListener(this);
	}

	public void backS(View v) {
		finish();
	}

	/**
	 * Needs carinfo already set, which onCreate ensures before calling initviews.
	 */
	private void initTittle() {
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("车辆信息");
		TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
		// At step 8 the modify button is hidden and gets no click listener, so the record cannot
		// be edited from here.
		if (carinfo.step == 8) {
			mSort.setVisibility(View.GONE);
			mSort.setText("修改");
		} else {
			mSort.setVisibility(View.VISIBLE);
			mSort.setOnClickListener(this);
			mSort.setText("修改");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result carrying data refreshes the screen; a cancelled edit without data falls
		// through to the superclass.
		if (requestCode == MODIFY_INFO && data != null) {
			carinfo = (CarInfo) data.getSerializableExtra("carinfo");
			if (carinfo == null)
				finish();
			colors = getResources().getStringArray(R.array.colors);
			initdata();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.car_link:
			linkKeFu();
			break;
		case R.id.tv_quanxuan: {
			Intent modify_intent = new Intent(this, CarInfoModifyActivity.class);
			modify_intent.putExtra("carinfo", carinfo);
			startActivityForResult(modify_intent, MODIFY_INFO);
		}
			break;

		}
	}

	private void linkKeFu() {
		Utils.linkKeFu(this);
	}
}
