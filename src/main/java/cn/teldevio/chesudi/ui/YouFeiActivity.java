/*
 * Lets the user pick a fuel grade and a fuel consumption value for one car, shows the resulting
 * cost per distance, and hands the choice back to the caller or saves it to the server. onCreate
 * runs two requests in a chain. The suggested consumption for the car type comes first. Only on
 * its success is the local price list fetched, and that list preselects the car's saved grade. The
 * radio group, the text field and the ±0.1 buttons all write into the shared fields
 * mSelectedFuelType, mSelectedFulePrice and mShezhiYouhao. setTextViews then recomputes every
 * label from those fields.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.chesudi.entity.OilPrice;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DecimalUtils;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouFeiActivity extends UIParent implements View.OnClickListener
{

	/**
	 * Required. Without it the screen finishes at once, and getOilPriceList and updataCarInfo read
	 * its location, rent and car id without checks.
	 */
	private CarInfo carInfo;
	private String carType;
	private TextView tvJianyiYouhao;
	private TextView tv_selected_fuel_type;
	private TextView tv_selected_fuel_price;
	private TextView tvShezhiYouhao;
	private TextView tv_selected_fuel_price_2;
	private ImageView img_left;
	private TextView tv_middle;
	private TextView tv_right;
	private TextView tv_minus_one;
	private TextView tv_add_one;
	private RadioGroup radioGroup;
	private RadioButton check90;
	private RadioButton check92;
	private RadioButton check95;
	private RadioButton checkChaiyou;
	private EditText mYouhaoEditText;
	/**
	 * The intent value is read but then replaced by the car's own type id, clamped to 0 when
	 * negative.
	 */
	private int carTypeId;
	/**
	 * Chooses what "done" does: 0 and 2 return the values directly, and any other value saves them
	 * to the server first.
	 */
	private int mType;
	/**
	 * Null when the price response has no data array. getSelectedPrice checks for that.
	 */
	private ArrayList<OilPrice> OIL_PRICE_LIST;

	/**
	 * Stays 0.0 until a price list entry matches the chosen grade. Every cost shown before that is
	 * 0.
	 */
	private double mSelectedFulePrice;
	private TextView tv_yf_1;
	private TextView tv_yf_2;
	private String mCarId;

	private final int QIYOU_90 = 0;
	private final int QIYOU_92 = 1;
	private final int QIYOU_95 = 2;
	private final int CHAIYOU = 3;
	/**
	 * Holds one of the four constants 0–3. It is sent as PetroUseType and is matched against
	 * OilPrice.getTypeId().
	 */
	private int mSelectedFuelType = 0;
	/**
	 * Consumption value in the unit of R.string.l_per_bkm. It is set from the server, the car, the
	 * text field or the ±0.1 buttons.
	 */
	private double mShezhiYouhao;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youfei);
		mType = getIntent().getIntExtra("type", 0);
		carTypeId = getIntent().getIntExtra("carTypeId", 0);
		carType = getIntent().getStringExtra("carType");
		carInfo = (CarInfo) getIntent().getSerializableExtra("carinfo");

		if (carInfo == null)
		{
			this.finish();
		}
		else
		{
			if (carInfo != null)
			{
				// Overrides the carTypeId extra read above, so the suggestion request always uses
				// the car's own type.
				carTypeId = carInfo.getCarDetail().getCarTypeId();
				if (carTypeId < 0)
				{
					carTypeId = 0;
				}
			}

			if (mType > 0)
			{
				// Only set here. The update path reads it, although the later put in updataCarInfo
				// replaces it with carInfo.getCarId().
				mCarId = carInfo.getCarId();
				// 修改车辆详情
			}

			initView();
			// Loading must start after initView, because both response handlers write to the views
			// found there.
			getYouHao();
		}
	}

	private void initView()
	{
		OIL_PRICE_LIST = new ArrayList<OilPrice>();
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_minus_one = (TextView) findViewById(R.id.tv_minus_one);
		tv_add_one = (TextView) findViewById(R.id.tv_add_one);
		mYouhaoEditText = (EditText) findViewById(R.id.editText_youhao);

		tvJianyiYouhao = (TextView) findViewById(R.id.tv_jianyi_youhao);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		check90 = (RadioButton) findViewById(R.id.check90);
		check92 = (RadioButton) findViewById(R.id.check92);
		check95 = (RadioButton) findViewById(R.id.check95);
		checkChaiyou = (RadioButton) findViewById(R.id.checkChaiyou);
		// Each branch stores the grade, looks up its price and redraws. setViewsByData calling
		// setChecked on a button that was unchecked also fires this listener.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				if (checkedId == R.id.check90)
				{
					mSelectedFuelType = QIYOU_90;
					getSelectedPrice(QIYOU_90);
					setTextViews(QIYOU_90);

				}
				else if (checkedId == R.id.check92)
				{
					mSelectedFuelType = QIYOU_92;
					getSelectedPrice(QIYOU_92);
					setTextViews(QIYOU_92);

				}
				else if (checkedId == R.id.check95)
				{
					mSelectedFuelType = QIYOU_95;
					getSelectedPrice(QIYOU_95);
					setTextViews(QIYOU_95);

				}
				else if (checkedId == R.id.checkChaiyou)
				{
					mSelectedFuelType = CHAIYOU;
					getSelectedPrice(CHAIYOU);
					setTextViews(CHAIYOU);

				}
			}
		});

		tv_selected_fuel_type = (TextView) findViewById(R.id.tv_selected_fuel_type);
		tv_selected_fuel_price = (TextView) findViewById(R.id.tv_selected_fuel_price);
		tvShezhiYouhao = (TextView) findViewById(R.id.tv_shezhi_youhao);
		tv_selected_fuel_price_2 = (TextView) findViewById(R.id.tv_selected_fuel_price_2);

		tv_yf_1 = (TextView) findViewById(R.id.tv_yf_1);
		tv_yf_2 = (TextView) findViewById(R.id.tv_yf_2);

		img_left.setOnClickListener(this);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.wancheng));
		tv_right.setOnClickListener(this);
		tv_minus_one.setOnClickListener(this);
		tv_add_one.setOnClickListener(this);

		tv_middle.setText(getString(R.string.youfei));

		mYouhaoEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

				// An empty field keeps the previous value. Text that does not parse is only
				// logged, so the shown cost may lag what the field shows. refreshYouHao's setText
				// comes back through here and parses the same value again. No loop follows,
				// because nothing here sets the text.
				if (!StringUtils.isEmpty(s.toString()))
				{
					try
					{
						mShezhiYouhao = Double.valueOf(s.toString());
						setTextViews(mSelectedFuelType);
					}
					catch (NumberFormatException e)
					{
						LogUtils.i(s.toString());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.img_left :
				finish();
				break;

			case R.id.tv_right :
			{
				// For other types the result is set only after the server accepts the update,
				// inside updataCarInfo's success callback.
				if (mType == 0 || mType == 2)
				{
					Intent i = new Intent();
					i.putExtra("youfei", mShezhiYouhao);
					i.putExtra("PetroUseType", mSelectedFuelType);
					i.putExtra("price", mSelectedFulePrice);
					setResult(RESULT_OK, i);
					finish();
				}
				else
				{
					updataCarInfo();

				}
			}
				break;

			case R.id.tv_minus_one :
				// BigDecimal arithmetic keeps steps exact, e.g. 7.3 − 0.1 gives 7.2 rather than
				// 7.199999999999999. Going below zero is clamped, e.g. 0.05 − 0.1 = −0.05 becomes
				// 0.
				mShezhiYouhao = sub(mShezhiYouhao, 0.1);
				if (mShezhiYouhao < (double) 0)
					mShezhiYouhao = 0;
				refreshYouHao();
				break;

			case R.id.tv_add_one :
				mShezhiYouhao = add(mShezhiYouhao, 0.1);
				refreshYouHao();
				break;

			default :
				break;
		}

	}

	/**
	 * 设置建议油耗
	 */

	private double mTuijianYouhao;

	/**
	 * Fetches the suggested consumption for carTypeId. On success it fills the suggestion label
	 * and sets the working value, then chains getOilPriceList. On failure nothing else happens, so
	 * prices are never loaded.
	 */
	public void getYouHao()
	{
		RFRequestCallBack callback = new RFRequestCallBack(YouFeiActivity.this, "https://api.carshare.example/index.php?r=car/getPetroConsume");
		RFRequestManager manager = RFRequestManager.getInstance();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carTypeId", carTypeId);

		callback.setLoadingDialogEnable(true);
		callback.setOnRFRequestListener(new RFRequestListener()
		{

			@Override
			public void onRequestSuccess(RFResponse res)
			{
				LogUtils.i(res.getResult().toString() + "");
				if (res.getBoolean("status"))
				{
					// When status is false mTuijianYouhao keeps its old value (0.0 at first), and
					// the label below is still shown with it.
					mTuijianYouhao = res.getDouble("result", "petroConsume");
				}

				tvJianyiYouhao.setText(carType + getString(R.string.youhao_jianyi) + mTuijianYouhao + getString(R.string.l_per_bkm));

				// A saved consumption of exactly 0 counts as unset and falls back to the
				// suggestion.
				if (carInfo == null || carInfo.getGas() == null || carInfo.getGas().getGasConsume() == (double) 0)
				{
					mShezhiYouhao = mTuijianYouhao;
				}
				else
				{
					mShezhiYouhao = carInfo.getGas().getGasConsume();
				}

				refreshYouHao();
				// Prices are requested only from here, after the consumption value is set, so
				// setViewsByData draws with a real consumption.
				getOilPriceList();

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
		manager.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());

	}

	public void refreshYouHao()
	{
		mYouhaoEditText.setText(mShezhiYouhao + "");
		setTextViews(mSelectedFuelType);
	}

	private void setViewsByData()
	{
		if (carInfo != null && carInfo.getGas() != null)
		{
			if (carInfo.getGas().getGasType() == 0)
			{
				mSelectedFuelType = QIYOU_90;
				check90.setChecked(true);
				getSelectedPrice(QIYOU_90);
				setTextViews(QIYOU_90);

			}
			else if (carInfo.getGas().getGasType() == 1)
			{
				mSelectedFuelType = QIYOU_92;
				check92.setChecked(true);
				getSelectedPrice(QIYOU_92);
				setTextViews(QIYOU_92);

			}
			else if (carInfo.getGas().getGasType() == 2)
			{
				mSelectedFuelType = QIYOU_95;
				check95.setChecked(true);
				getSelectedPrice(QIYOU_95);
				setTextViews(QIYOU_95);

			}
			else if (carInfo.getGas().getGasType() == 3)
			{
				mSelectedFuelType = CHAIYOU;
				checkChaiyou.setChecked(true);
				getSelectedPrice(CHAIYOU);
				setTextViews(CHAIYOU);

			}
			else
			{
				mSelectedFuelType = QIYOU_90;
				check90.setChecked(true);
				getSelectedPrice(QIYOU_90);
				setTextViews(QIYOU_90);

			}
		}
	}

	/**
	 * 根据经纬度获得油价
	 */
	public void getOilPriceList()
	{
		RFRequestCallBack callback = new RFRequestCallBack(this, "https://api.carshare.example/index.php?r=city/getPetrolPrice");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Prices are looked up by the car's coordinates, sent as strings.
		map.put("lat", carInfo.getLocation().getPoint().getLat() + "");
		map.put("lng", carInfo.getLocation().getPoint().getLng() + "");
		callback.setLoadingDialogEnable(true);
		callback.setOnRFRequestListener(new RFRequestListener()
		{
			@Override
			public void onRequestSuccess(RFResponse res)
			{
				LogUtils.i(res.getResult().toString() + "");
				if (res.getBoolean("status"))
				{
					JSONArray jsArray = res.getJSONArray("result", "data");
					OIL_PRICE_LIST = parseJsonArray(jsArray);
					// Runs only when status is true. If the car has no gas data, no radio button
					// is checked and the price stays 0.0.
					setViewsByData();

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
		manager.post(MapUtils.map2Map(map), callback, SessionManager.getInstance().getToken());

	}

	/**
	 * Converts each array element to an OilPrice. Elements whose get throws JSONException, and
	 * null entities, are skipped, so the list may be shorter than the array. A null array gives
	 * null, not an empty list.
	 */
	public ArrayList<OilPrice> parseJsonArray(JSONArray jsArray)
	{

		if (jsArray == null)
		{
			return null;
		}
		else
		{
			ArrayList<OilPrice> list = new ArrayList<OilPrice>();
			for (int i = 0; i < jsArray.length(); i++)
			{
				try
				{
					JSONObject jsObj = (JSONObject) jsArray.get(i);
					new JSONUtils(jsObj);
					OilPrice oilPrice = JSONUtils.getRFEntity(jsObj, new OilPrice());
					if (oilPrice != null)
					{
						list.add(oilPrice);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return list;
		}
	}

	/**
	 * Scans the whole list, so the last entry with a matching type id wins. With no match the
	 * previous price is kept, not reset to 0.
	 */
	public void getSelectedPrice(int type)
	{
		if (OIL_PRICE_LIST != null)
		{
			for (int i = 0; i < OIL_PRICE_LIST.size(); i++)
			{

				if (OIL_PRICE_LIST.get(i).getTypeId() == type)
				{
					mSelectedFulePrice = OIL_PRICE_LIST.get(i).getPrice();
				}
			}
		}
	}

	/**
	 * The type only picks the grade label. Both cost lines come from the two fields. Example: 8.0
	 * × 7.5 gives "=60.0" on the first line and 60.0 / 100 = 0.6 on the per-km line.
	 */
	private void setTextViews(int type)
	{

		switch (type)
		{
			case QIYOU_90 :
				tv_selected_fuel_type.setText(getString(R.string.qiyou_90));
				break;
			case QIYOU_92 :
				tv_selected_fuel_type.setText(getString(R.string.qiyou_92));
				break;
			case QIYOU_95 :
				tv_selected_fuel_type.setText(getString(R.string.qiyou_95));
				break;
			case CHAIYOU :
				tv_selected_fuel_type.setText(getString(R.string.chaiyou_0));
				break;

			default :
				break;
		}
		tv_selected_fuel_price.setText(mSelectedFulePrice + getString(R.string.yuan_per_l));
		tvShezhiYouhao.setText(mShezhiYouhao + getString(R.string.l_per_bkm));
		tv_selected_fuel_price_2.setText(mSelectedFulePrice + getString(R.string.yuan_per_l));

		double yf = DecimalUtils.mul(mShezhiYouhao, mSelectedFulePrice);

		tv_yf_1.setText("=" + yf + getString(R.string.yuan_per_bkm));
		tv_yf_2.setText("=" + DecimalUtils.div(yf, 100.0) + getString(R.string.yuan_per_km));

	}

	/**
	 * The server update sends the fuel settings together with the car's rent, description,
	 * location, unavailable days and pickup type, all taken from carInfo.
	 */
	public void updataCarInfo()
	{

		RFRequestCallBack callback = new RFRequestCallBack(YouFeiActivity.this, "https://api.carshare.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callback.setLoadingDialogEnable(true);
		callback.setOnRFRequestListener(new RFRequestListener()
		{

			@Override
			public void onRequestSuccess(RFResponse res)
			{
				if (res.getBoolean("status"))
				{
					Intent i = new Intent();
					i.putExtra("youfei", mShezhiYouhao);
					i.putExtra("PetroUseType", mSelectedFuelType);
					i.putExtra("price", mSelectedFulePrice);
					setResult(RESULT_OK, i);
					finish();
				}
				else
				{
					UHelper.showToast(YouFeiActivity.this, res.getString("result", "msg"));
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

		map.put("carId", mCarId);
		map.put("PetroUseType", mSelectedFuelType);
		map.put("PetroConsume", mShezhiYouhao);

		// Same key as above, so this value replaces mCarId in the map.
		map.put("carId", carInfo.getCarId());
		map.put("rentDay", carInfo.getRentMoney().getDay() + "");
		map.put("rentHour", carInfo.getRentMoney().getHour() + "");

		map.put("carDesc", carInfo.getCarDesc() + "");
		map.put("address", carInfo.getLocation().getAddress() + "");
		map.put("lng", carInfo.getLocation().getPoint().getLng() + "");
		map.put("lat", carInfo.getLocation().getPoint().getLat() + "");

		// Only a null unavailable-day list is left out. An empty list gives "[]", which is sent.
		if (!StringUtils.isEmpty(getDiableDay()))
			map.put("diableDay", getDiableDay());

		map.put("getCarType", carInfo.getGetCarType() + "");

		manager.post(MapUtils.map2Map(map, true), callback, SessionManager.getInstance().getToken());

	}

	/**
	 * 获得不可用时间
	 */
	public String getDiableDay()
	{
		// Builds one JSON object string per day range and joins them with ArrayList.toString.
		// Example: a single range from A to B gives [{"from":"A","to":"B"}], and two ranges are
		// separated by ", ".
		ArrayList<DiableDay> list = carInfo.getDiableDay();
		if (list != null)
		{
			ArrayList<String> mlist = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++)
			{
				String str = "{\"from\":\"" + list.get(i).getFrom() + "\",\"to\":\"" + list.get(i).getTo() + "\"}";
				mlist.add(str);
			}
			return mlist.toString();
		}
		else
		{
			return "";
		}

	}

	// 加
	public static double add(double v1, double v2)
	{
		// Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 rather than
		// its binary expansion.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	// 减
	public static double sub(double v1, double v2)
	{
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

}
