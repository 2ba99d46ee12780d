/*
 * Displays a read-only summary of one car, passed as the serializable extra carmsg, and closes at
 * once when that extra is missing. The back button is the only interaction.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarDetail;

/**
 * 车辆信息活动界面
 */
public class CheLiangXinXiActivity extends UIParent implements View.OnClickListener {

	private ImageView img_left;
	private TextView tv_middle;
	private TextView tv_right;

	private TextView tv_chepai;
	private TextView tv_capacity;
	private TextView tv_discharge;
	private TextView tv_carTime;
	private TextView tv_changeSpeedType;
	private TextView tv_car_type;

	private CarDetail carDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.car_msg);

		carDetail = (CarDetail) this.getIntent().getSerializableExtra("carmsg");
		// Every field filled in initView reads carDetail, so the screen must close before initView
		// runs when the extra is absent.
		if (carDetail == null) {
			this.finish();
			return;
		}

		this.initView();

	}

	private void initView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_chepai = (TextView) findViewById(R.id.tv_chepai);
		tv_capacity = (TextView) findViewById(R.id.tv_capacity);
		tv_discharge = (TextView) findViewById(R.id.tv_discharge);
		tv_carTime = (TextView) findViewById(R.id.tv_carTime);
		tv_changeSpeedType = (TextView) findViewById(R.id.tv_changeSpeedType);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		img_left.setOnClickListener(this);
		tv_middle.setText(this.getString(R.string.car_msg) + "");

		tv_chepai.setText(carDetail.getCarPlateNo() + "");
		// Capacity and displacement get unit strings from resources appended. The other fields use
		// + "", so a null value shows as the text null instead of throwing.
		tv_capacity.setText(carDetail.getCapacity()
				+ this.getString(R.string.ren));
		tv_discharge.setText(carDetail.getDischarge()
				+ this.getString(R.string.t_yishang));
		tv_carTime.setText(carDetail.getCarTime() + "");
		// 0 为手动挡，其余为自动挡
		if (carDetail.getChangeSpeedType() == 0) {
			tv_changeSpeedType.setText(this.getString(R.string.shoudongdang));
		} else {
			tv_changeSpeedType.setText(this.getString(R.string.zidongdang));
		}
		tv_car_type.setText(carDetail.getCarType() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			this.finish();
			break;
		}
	}
}
