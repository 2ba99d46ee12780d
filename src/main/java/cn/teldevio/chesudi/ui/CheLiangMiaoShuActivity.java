/*
 * Lets the user edit a car's description in one of three modes, chosen by the intent extra type.
 * Modes 0 and 2 hand the trimmed text straight back to the caller as the miaoshu result. Mode 1
 * needs a CarInfo extra: it first posts the whole car record with the new description, and returns
 * the text only after the server reports success. Mode 1 prefills the field from the car's current
 * description, and mode 2 from the miaoshu extra.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆描述修改界面
 */
public class CheLiangMiaoShuActivity extends UIParent implements View.OnClickListener {

	private String carDesc;
	/**
	 * Defaults to 0 when the extra is absent. For any value other than 0, 1 or 2 the editor still
	 * shows, but the done button does nothing after its empty check.
	 */
	private int type;

	private ImageView img_left;
	private TextView tv_middle;
	private TextView tv_right;
	private EditText edt_miaoshu;

	private CarInfo carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cheliangmiaoshu);
		type = this.getIntent().getIntExtra("type", 0);
		if (type == 1) {
			carInfo = (CarInfo) this.getIntent()
					.getSerializableExtra("carinfo");
			// Mode 1 cannot submit without the car record, so the screen closes before any view is
			// set up.
			if (carInfo == null) {
				this.finish();
				return;
			}

		} else if (type == 2) {
			carDesc = this.getIntent().getStringExtra("miaoshu");
		}
		this.initView();
	}

	private void initView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		edt_miaoshu = (EditText) findViewById(R.id.edt_miaoshu);
		img_left.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(this.getString(R.string.wancheng));
		tv_right.setOnClickListener(this);
		tv_middle.setText(this.getString(R.string.cheliang_xinxi) + "");

		if (carInfo != null && !StringUtils.isEmpty(carInfo.getCarDesc())) {
			edt_miaoshu.setText(carInfo.getCarDesc() + "");
		}

		// The literal string "null" counts as no description, so text built from a null value is
		// not put into the field.
		if (!StringUtils.isEmpty(carDesc) && !"null".equals(carDesc)) {
			edt_miaoshu.setText(carDesc + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			this.finish();
			break;
		case R.id.tv_right:
			final String content = edt_miaoshu.getText().toString().trim();
			// The text is trimmed first, so input made only of whitespace is rejected here as
			// well.
			if (StringUtils.isEmpty(content)) {
				UHelper.showToast(this, R.string.please_input_content);
				return;
			}
			if (type == 0) {
				Intent data = new Intent();
				data.putExtra("miaoshu", content);
				this.setResult(RESULT_OK, data);
				this.finish();
			} else if (type == 1) {

				// 如果修改车辆信息
				this.updataCarInfo(content);

			} else if (type == 2) {

				Intent data = new Intent();
				data.putExtra("miaoshu", content);
				this.setResult(RESULT_OK, data);
				this.finish();

			}
			break;
		}

	}

	public void updataCarInfo(final String content) {
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Unlike the plain result modes, this request shows a loading dialog while it runs.
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// The caller gets the edited text only once status is true. On false, result.msg
				// is shown as a toast and the screen stays open for another try.
				if (res.getBoolean("status")) {
					Intent data = new Intent();
					data.putExtra("miaoshu", content);
					setResult(RESULT_OK, data);
					finish();
				} else {
					UHelper.showToast(CheLiangMiaoShuActivity.this,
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
		// Apart from the description, every value is copied from the existing CarInfo, so the
		// car's location, rent prices, getCarType value and gas settings are resent unchanged.
		// getLocation, getPoint, getRentMoney and getGas must return non-null objects here.
		map.put("carId", carInfo.getCarId());
		map.put("carDesc", content);
		map.put("address", carInfo.getLocation().getAddress() + "");
		map.put("lng", carInfo.getLocation().getPoint().getLng() + "");
		map.put("lat", carInfo.getLocation().getPoint().getLat() + "");
		map.put("rentDay", carInfo.getRentMoney().getDay() + "");
		map.put("rentHour", carInfo.getRentMoney().getHour() + "");
		// diableDay is sent whenever the car has a list at all, because even an empty list yields
		// "[]", which is not empty.
		if (!StringUtils.isEmpty(this.getDiableDay())) {
			map.put("diableDay", this.getDiableDay());
		}
		map.put("getCarType", carInfo.getGetCarType() + "");
		map.put("PetroUseType", carInfo.getGas().getGasType() + "");
		map.put("PetroConsume", carInfo.getGas().getGasConsume() + "");

		manager.post(MapUtils.map2Map(map, true), callBack,
				SessionManager.getInstance().getToken());

	}

	/**
	 * Builds the array text by hand. Each DiableDay becomes {"from":"…","to":"…"}, and
	 * ArrayList.toString joins the entries, so two ranges give [{"from":"a","to":"b"},
	 * {"from":"c","to":"d"}]. Returns "" only when the car has no list.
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
}
