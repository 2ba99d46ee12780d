/*
 * Lets the user choose pickup type 0 or 1 for the CarInfo passed in the "carinfo" extra, with its
 * current value preselected. With extra type 0 the choice is returned to the caller at once as the
 * result. Any other type posts the whole car record to the server with the new pickup type. The
 * activity then returns the choice only after the server reports success.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class QuCheFangShi extends UIParent implements View.OnClickListener {
	private LinearLayout layout_zizhu_quche, dangmian_jiaoche;
	private ImageView img_left;
	private TextView tv_middle;
	private RadioButton rb_1, rb_2;
	private String carId;
	/**
	 * Set by the click handler before updataCarInfo reads it, so the request always carries the
	 * row just tapped; it is 0 until a row is clicked.
	 */
	private int getCarType;
	private int type; // type = 0 代表发布车 1.表示更新车
	private CarInfo carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quchefangshi);
		// Defaults to 0, the direct-return mode, when the caller passes no type.
		type = getIntent().getIntExtra("type", 0);
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");
		// Without carinfo the screen closes at once, since initView and the update both read
		// carInfo.
		if (carInfo == null)
			finish();
		else {
			carId = carInfo.getCarId();
			initView();
		}
	}

	private void initView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		img_left.setOnClickListener(this);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setText(getString(R.string.quche_fangshi));
		layout_zizhu_quche = (LinearLayout) findViewById(R.id.layout_zizhu_quche);
		dangmian_jiaoche = (LinearLayout) findViewById(R.id.dangmian_jiaoche);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		dangmian_jiaoche.setOnClickListener(this);
		layout_zizhu_quche.setOnClickListener(this);
		// A pickup type other than 0 or 1 leaves both buttons unchecked.
		if (carInfo.getGetCarType() == 0)
			rb_1.setChecked(true);
		else if (carInfo.getGetCarType() == 1)
			rb_2.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;
		case R.id.layout_zizhu_quche:
			getCarType = 0;
			rb_1.setChecked(true);
			rb_2.setChecked(false);
			// In direct-return mode the choice goes back under "type" with no request.
			if (type == 0) {
				data.putExtra("type", 0);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// In update mode the activity stays open until the server replies; a false status
				// shows the server message, and a failed request leaves the screen as is so the
				// user can tap again.
				updataCarInfo();
			}
			break;
		case R.id.dangmian_jiaoche:
			getCarType = 1;
			rb_1.setChecked(false);
			rb_2.setChecked(true);
			if (type == 0) {
				data.putExtra("type", 1);
				setResult(RESULT_OK, data);
				finish();
			} else {
				updataCarInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新车辆
	 */
	public void updataCarInfo() {
		RFRequestCallBack callBack = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					Intent intent = new Intent();
					// Uses the same "type" key as the direct-return branch, so the caller reads
					// both results the same way.
					intent.putExtra("type", getCarType);
					setResult(RESULT_OK, intent);
					finish();
				} else
					UHelper.showToast(QuCheFangShi.this, res.getString("result", "msg"));
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}
		});

		map.put("carId", carId);// carId 车辆id
		map.put("getCarType", getCarType); // getCarType 提车方式 （0自助取车，1当面交车）
		// Appending "" turns each value into a string, so a null field is sent as the text "null".
		map.put("carDesc", carInfo.getCarDesc() + "");// carDesc 车辆描述
		map.put("address", carInfo.getLocation().getAddress() + "");// address 详细地址
		map.put("lng", carInfo.getLocation().getPoint().getLng() + "");// lng 经度
		map.put("lat", carInfo.getLocation().getPoint().getLat() + "");// lat 纬度
		map.put("rentDay", carInfo.getRentMoney().getDay() + "");// rentDay 日租金
		map.put("rentHour", carInfo.getRentMoney().getHour() + "");// rentHour 时租金
		// Sent only when carInfo has a list: a null list gives "" and the key is left out, while
		// an empty list gives "[]", which is still sent.
		if (!StringUtils.isEmpty(getDiableDay()))
			map.put("diableDay", getDiableDay());// diableDay 不可租时间段的集合
		map.put("PetroUseType", carInfo.getGas().getGasType() + ""); // PetroUseType 油品类型
		map.put("PetroConsume", carInfo.getGas().getGasConsume() + "");
		manager.post(MapUtils.map2Map(map, true), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 获取不可用的时间数组
	 */
	public String getDiableDay() {
		// Each period becomes a hand-built JSON object, and ArrayList.toString joins them with ",
		// " inside brackets. Example: two periods a–b and c–d give [{"from":"a","to":"b"},
		// {"from":"c","to":"d"}].
		ArrayList<DiableDay> list = carInfo.getDiableDay();
		if (list != null) {
			ArrayList<String> mlist = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				String str = "{\"from\":\"" + list.get(i).getFrom() + "\",\"to\":\"" + list.get(i).getTo() + "\"}";
				mlist.add(str);
			}
			return mlist.toString();
		} else
			return "";

	}
}
