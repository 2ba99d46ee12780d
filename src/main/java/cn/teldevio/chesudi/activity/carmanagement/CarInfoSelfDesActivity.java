/*
 * Edits a car's free-text description and returns it to the calling screen. The starting text
 * arrives as the "self_des" extra, and an optional CarInfo arrives as "carinfo". With no CarInfo,
 * submitting only stores the text in DataCenter and finishes with result code 2. With a CarInfo,
 * submitting posts the full car record with the new text to the server, then stores it and
 * finishes with RESULT_OK. Both back paths go through handlerback, which closes at once when the
 * text is unchanged and otherwise asks whether to submit.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoSelfDesActivity extends UIParent implements
		View.OnClickListener {
	private EditText mSelfDes;
	/**
	 * Holds the "self_des" extra that initviews reads. handlerback compares the field against it
	 * to decide whether there are unsaved edits.
	 */
	private String lastcontent;
	private View warn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_self_des);
		// Without a "carinfo" extra, carinfo stays null, which sends every submit to
		// handlerAddStatus instead of a server request.
		Serializable seri = getIntent().getSerializableExtra("carinfo");
		if (seri != null) {
			carinfo = (CarInfo) seri;
		}
		initviews();
	}
	
	public void backS(View v){
		handlerback();
	}
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden first, and super is not called, so the screen closes only through
		// the finish calls in handlerback and its dialog.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		handlerback();
	}

	@SuppressLint("InflateParams")
	private void handlerback() {
		// Null and empty lastcontent are treated alike. Example: lastcontent "abc" with field
		// "abc" finishes at once, while field "abd" falls through to the dialog. With no
		// lastcontent, only an empty field closes directly.
		if (!TextUtils.isEmpty(lastcontent)) {
			if (lastcontent.equals(mSelfDes.getText().toString())) {
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
		} else {
			if (TextUtils.isEmpty(mSelfDes.getText().toString())) {
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
		}
		
		// Reached only when the text differs from lastcontent. Tapping outside the dialog just
		// dismisses it and keeps the screen open.
		View view=LayoutInflater.from(this).inflate(R.layout.sel_des, null);
		final Dialog dialog=new Dialog(this,R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		((TextView)view.findViewById(R.id.select_t1)).setText("您的自定义描述内容尚未提交，");
		TextView rent=(TextView)view.findViewById(R.id.select_t2);
		rent.setVisibility(View.VISIBLE);
		rent.setText("是否提交？");
		TextView sure=(TextView)view.findViewById(R.id.sure);
		sure.setText("提交");
		sure.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Repeats the empty check from onClick, because the field may be empty
						// when back is pressed.
						if (TextUtils.isEmpty(mSelfDes.getText())) {
							Toast.makeText(CarInfoSelfDesActivity.this, "请输入爱车描述",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (carinfo == null) {
							handlerAddStatus();
						} else {
							handlerModifyStatus(mSelfDes.getText().toString());
						}
					}
				});
		TextView cancel=(TextView)view.findViewById(R.id.cancel);
		cancel.setText("不提交");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		dialog.show();
	}
	private void initviews() {
		warn=findViewById(R.id.layout_02);
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		
		if (carinfo != null) {
			// The warning layout shows only when carinfo is present, carDescCheck is non-empty,
			// and carDescCheck differs from carDesc ignoring case.
			if (!TextUtils.isEmpty(carinfo.carDescCheck)) {
				if (carinfo.carDescCheck.equalsIgnoreCase(carinfo.carDesc)) {
					warn.setVisibility(View.GONE);
				} else {
					warn.setVisibility(View.VISIBLE);
				}
			} else {
				warn.setVisibility(View.GONE);
			}
		}else{
			warn.setVisibility(View.GONE);
		}
		mTitle.setText(getString(R.string.cheliangmiaoshu));
		lastcontent = getIntent().getStringExtra("self_des");
		mSelfDes = (EditText) findViewById(R.id.self_des);
		mSelfDes.setText(lastcontent);
		findViewById(R.id.iv_ding).setOnClickListener(this);
	}
	
	private CarInfo carinfo;
	
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		switch (v.getId()) {
		case R.id.iv_ding:
			if (TextUtils.isEmpty(mSelfDes.getText())) {
				Toast.makeText(CarInfoSelfDesActivity.this, "请输入爱车描述",
						Toast.LENGTH_SHORT).show();
			} else {
				if (carinfo == null) {
					handlerAddStatus();
				} else {
					handlerModifyStatus(mSelfDes.getText().toString());
				}

			}
			break;
		}
	}

	/**
	 * Sends carId, location, rent, pickup type, fuel and disabled days along with the new
	 * description. On a true "status" it stores cardes in DataCenter and finishes with RESULT_OK.
	 * A false status or a failed request only shows a toast and keeps the screen open.
	 */
	private void handlerModifyStatus(final String cardes) {
        String url = "https://api.rentals.example/index.php?r=car/modifyCarInfo";
        RFRequestCallBack callBack = new RFRequestCallBack(this, url);
        RFRequestManager manager = RFRequestManager.getInstance();
        HashMap<String, Object> map = new HashMap<String, Object>();
        callBack.setLoadingDialogEnable(true);
        callBack.setOnRFRequestListener(new RFRequestListener() {

            @Override
            public void onRequestSuccess(RFResponse res) {
                if(res.getBoolean("status")){
                    Intent t=new Intent();
                    DataCenter.getInstance(getApplicationContext()).setCarDes(cardes);
                    setResult(RESULT_OK,t);
                    finish();
                    UHelper.showToast(CarInfoSelfDesActivity.this,"车辆描述 提交成功");
                }else {
                    UHelper.showToast(CarInfoSelfDesActivity.this,"车辆描述 提交失败");
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestFailure() {
                UHelper.showToast(CarInfoSelfDesActivity.this,"车辆描述 提交失败");
            }


        });
        JSONObject object = new JSONObject();
        try {
			object.put("carId", carinfo.getCarId());
			// Removes each CR and LF, so "a\r\nb" becomes "ab". DataCenter still receives the
			// unstripped cardes.
			String cardess=cardes.replaceAll("\r|\n", "");
			object.put("carDesc", cardess);
			object.put("descAudit", 0);
			// Each value has "" appended so it is sent as a string; a null value becomes the text
			// "null".
			object.put("address", carinfo.getLocation().getAddress()+"");
			object.put("lng",carinfo.getLocation().getPoint().getLng()+"");
			object.put("lat",carinfo.getLocation().getPoint().getLat()+"");
			object.put("rentDay",carinfo.getRentMoney().getDay()+"");
			object.put("rentHour",carinfo.getRentMoney().getHour() + "");
			object.put("getCarType",carinfo.getGetCarType() + "");
			object.put("PetroUseType", carinfo.getGas().getGasType() + "");
			object.put("PetroConsume", carinfo.getGas().getGasConsume() + "");
			// The diableDay array is added only when Utils.getDiableDay reports a non-empty value.
			// Each entry copies from and to as given.
			if (!StringUtils.isEmpty(Utils.getDiableDay(carinfo))) {

				JSONArray array = new JSONArray();

				ArrayList<DiableDay> list = carinfo.getDiableDay();

				if (list != null) {

					for (int i = 0; i < list.size(); i++) {
						JSONObject b = new JSONObject();

						b.put("from", list.get(i).getFrom());
						b.put("to", list.get(i).getTo());

						array.put(b);
					}
				}
				object.put("diableDay", array);

			}
			map.put("data", object.toString()); 
		} catch (JSONException e) {
			e.printStackTrace();
		}

        manager.post(map,callBack, SessionManager.getInstance().getToken());
	}
	/**
	 * Used when there is no carinfo. Nothing goes to the server: the text is kept in DataCenter,
	 * and the caller gets result code 2 with "has_self_des" set to true.
	 */
	private void handlerAddStatus() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Intent data = new Intent();
		DataCenter.getInstance(getApplicationContext()).setCarDes(mSelfDes.getText().toString());
		data.putExtra("has_self_des", true);
		setResult(2, data);
		finish();
	}
}
