/*
 * Builds a car description from nine pager pages of options, plus a free-text route through
 * CarInfoSelfDesActivity. Each page's text fragment is kept in builders by page index, with its
 * chosen option in positions. showDES joins them in index order after a fixed greeting. Fragments
 * report changes through the CarDesChange callbacks changeCarDes and getLastSelect. Leaving
 * through backS either hands the text back to the caller when no CarInfo was given, or posts it
 * with the car's other fields to the server when editing an existing car.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoDesActivity extends UIParent implements View.OnClickListener,
		CarDesChange {
	
	/**
	 * Request code for CarInfoSelfDesActivity; any result with data from it is forwarded unchanged
	 * to this activity's caller.
	 */
	private static final int SEL_DES = 1; 
	private TextView[] icons = new TextView[9];
	private List<CarInfoDesFragment> mFragmentList;
	/**
	 * One slot per page; a null slot is skipped when the text is rebuilt.
	 */
	private SpannableStringBuilder[] builders = new SpannableStringBuilder[9];
	private String firstStart = "嗨，你是在看我吗？\n\n";
	/**
	 * Last selected option per page, returned to fragments through getLastSelect.
	 */
	private int[] positions = new int[9];
	private MyPagerAdapter adapter;
	private ViewPager viewpager;
	private TextView mDesTV;
	private String lastContent;
	private CarInfo carinfo;
	private ImageView mLeftArrow, mRightArrow;
	/**
	 * Set only in changeCarDes. Page swipes that copy a fragment's text into builders do not set
	 * it, so such text alone is neither returned nor submitted.
	 */
	private boolean hasChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_des);
		Serializable seri = getIntent().getSerializableExtra("carinfo");
		if (null != seri) {
			carinfo = (CarInfo) seri;
		}
		// Previous free-text description, passed on to CarInfoSelfDesActivity when the custom
		// button is pressed.
		lastContent = getIntent().getStringExtra("self_des");
		initviews();
		initdata();
	}

	private void initdata() {
		mFragmentList = new ArrayList<CarInfoDesFragment>();

		CarInfoDesFragment mFragments_01 = new CarInfoDesFragment();
		// posi runs from 1 to 9 while the list index runs from 0 to 8.
		mFragments_01.posi = 1;

		CarInfoDesFragment mFragments_02 = new CarInfoDesFragment();
		mFragments_02.posi = 2;
		// Only pages 2, 4, 6 and 7 get the callback, so only they can push changes and set
		// hasChange.
		mFragments_02.carDesChange = this;

		CarInfoDesFragment mFragments_03 = new CarInfoDesFragment();
		mFragments_03.posi = 3;

		CarInfoDesFragment mFragments_04 = new CarInfoDesFragment();
		mFragments_04.posi = 4;
		mFragments_04.carDesChange = this;

		CarInfoDesFragment mFragments_05 = new CarInfoDesFragment();
		mFragments_05.posi = 5;

		CarInfoDesFragment mFragments_06 = new CarInfoDesFragment();
		mFragments_06.posi = 6;
		mFragments_06.carDesChange = this;

		CarInfoDesFragment mFragments_07 = new CarInfoDesFragment();
		mFragments_07.posi = 7;
		mFragments_07.carDesChange = this;

		CarInfoDesFragment mFragments_08 = new CarInfoDesFragment();
		mFragments_08.posi = 8;

		CarInfoDesFragment mFragments_09 = new CarInfoDesFragment();
		mFragments_09.posi = 9;

		mFragmentList.add(mFragments_01);
		mFragmentList.add(mFragments_02);
		mFragmentList.add(mFragments_03);
		mFragmentList.add(mFragments_04);
		mFragmentList.add(mFragments_05);
		mFragmentList.add(mFragments_06);
		mFragmentList.add(mFragments_07);
		mFragmentList.add(mFragments_08);
		mFragmentList.add(mFragments_09);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Keeps three pages on each side of the current one alive, so nearby fragments keep their
		// state while swiping.
		viewpager.setOffscreenPageLimit(3);
		changeIcon(0);
		mDesTV.setText(firstStart);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data && requestCode == SEL_DES) {
			setResult(resultCode, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initviews() {
		initTittle();
		icons[0] = (TextView) findViewById(R.id.icon_01);
		icons[1] = (TextView) findViewById(R.id.icon_02);
		icons[2] = (TextView) findViewById(R.id.icon_03);
		icons[3] = (TextView) findViewById(R.id.icon_04);
		icons[4] = (TextView) findViewById(R.id.icon_05);
		icons[5] = (TextView) findViewById(R.id.icon_06);
		icons[6] = (TextView) findViewById(R.id.icon_07);
		icons[7] = (TextView) findViewById(R.id.icon_08);
		icons[8] = (TextView) findViewById(R.id.icon_09);

		viewpager = (ViewPager) findViewById(R.id.loopViewPager);

		mDesTV = (TextView) findViewById(R.id.info_des);

		mLeftArrow = (ImageView) findViewById(R.id.left_arrow);
		mLeftArrow.setOnClickListener(this);
		mRightArrow = (ImageView) findViewById(R.id.right_arrow);
		mRightArrow.setOnClickListener(this);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// On every page after the first, the fragment's current text and selection are
				// pulled when the page is selected. An empty text leaves the stored slot and the
				// shown description as they were.
				if (arg0 > 0) {
					CarInfoDesFragment f = mFragmentList.get(arg0);
					SpannableStringBuilder temp = f.getDes();
					if (!TextUtils.isEmpty(temp)) {
						builders[arg0] = temp;
						positions[arg0] = f.getSelectPosi();
						showDES();
					}
				}
				changeIcon(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	/**
	 * Arrows hide at the ends: index 0 hides the left one and index 8 hides the right one. Only
	 * the current dot shows its 1-based number.
	 */
	protected void changeIcon(int index) {
		if (index == 0) {
			mLeftArrow.setVisibility(View.GONE);
			mRightArrow.setVisibility(View.VISIBLE);
		} else if (index + 1 == icons.length) {
			mLeftArrow.setVisibility(View.VISIBLE);
			mRightArrow.setVisibility(View.GONE);
		} else {
			mLeftArrow.setVisibility(View.VISIBLE);
			mRightArrow.setVisibility(View.VISIBLE);
		}

		int posi = index + 1;
		for (int p = 0; p < icons.length; p++) {
			if (p == index) {
				icons[p].setBackgroundResource(R.drawable.car_info_des_select);
				icons[p].setText("" + posi);
			} else {
				icons[p].setBackgroundResource(R.drawable.car_info_des_not);
				icons[p].setText("");
			}
		}

	}

	/**
	 * Rebuilds from scratch each time, so a replaced slot never leaves stale text behind.
	 */
	protected void showDES() {
		mDesTV.setText(firstStart);
		for (SpannableStringBuilder builder : builders) {
			if (null != builder) {
				mDesTV.append(builder);
			}
		}
	}

	/**
	 * A missing CarInfo marks the adding flow; a present one marks editing an existing car.
	 */
	public void backS(View v) {
		if(carinfo == null){
			addCarStatus();
		}else {
			modifyCarStatus();
		}
		
	}

	private void modifyCarStatus() {
		if (hasChange) {
			submitModify(mDesTV.getText().toString());
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Sends the whole car record together with the new text. The server's status flag decides the
	 * toast, but both branches finish with RESULT_OK. Only on success is the text saved to
	 * DataCenter.
	 */
	private void submitModify(final String cardes) {

		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carrental.example/index.php?r=car/modifyCarInfo");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				boolean status = res.getBoolean("status");
				if (status) {
					Intent t = new Intent();
					DataCenter.getInstance(getApplicationContext()).setCarDes(
							cardes);
					setResult(RESULT_OK, t);
					UHelper.showToast(CarInfoDesActivity.this, "车辆描述 提交成功");
					finish();
				} else {
					setResult(RESULT_OK);
					finish();
					UHelper.showToast(CarInfoDesActivity.this, "车辆描述 提交失败");
				}
			}

			@Override
			public void onRequestFailure() {

			}
		});

		JSONObject object = new JSONObject();
		try {
			object.put("carId", carinfo.getCarId());
			// Carriage returns and newlines are stripped, so the greeting's blank lines and line
			// breaks between fragments are joined into one line.
			String cardess = cardes.replaceAll("\r|\n", "");
			object.put("carDesc", cardess);
			object.put("descAudit", 1);
			object.put("address", carinfo.getLocation().getAddress() + "");
			object.put("lng", carinfo.getLocation().getPoint().getLng() + "");
			object.put("lat", carinfo.getLocation().getPoint().getLat() + "");
			object.put("rentDay", carinfo.getRentMoney().getDay() + "");
			object.put("rentHour", carinfo.getRentMoney().getHour() + "");

			// The diableDay array is added only when Utils.getDiableDay gives a non-empty string.
			// The array is built from carinfo.getDiableDay(), and a null list yields an empty
			// array.
			String diableDay = Utils.getDiableDay(carinfo);
			if (!StringUtils.isEmpty(diableDay)) {
				JSONArray array = new JSONArray();
				ArrayList<DiableDay> list = carinfo.getDiableDay();
				if (null != list) {
					for (int i = 0; i < list.size(); i++) {
						JSONObject diableDayObject = new JSONObject();
						diableDayObject.put("from", list.get(i).getFrom());
						diableDayObject.put("to", list.get(i).getTo());
						array.put(diableDayObject);
					}
				}
				object.put("diableDay", array);
			}

			object.put("getCarType", carinfo.getGetCarType() + "");
			object.put("PetroUseType", carinfo.getGas().getGasType() + "");
			object.put("PetroConsume", carinfo.getGas().getGasConsume() + "");
			map.put("data", object.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		manager.post(map, callBack, SessionManager.getInstance().getToken());

	}

	/**
	 * Result code 3 tells the caller new text is in "self_des" and DataCenter. An unchanged
	 * description returns RESULT_OK with no data.
	 */
	private void addCarStatus() {
		if (hasChange) {
			Intent t = new Intent();
			t.putExtra("self_des", mDesTV.getText());
			DataCenter.getInstance(getApplicationContext()).setCarDes(
					mDesTV.getText().toString());
			setResult(3, t);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void initTittle() {
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.cheliangmiaoshu));
		TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
		mSort.setVisibility(View.VISIBLE);
		mSort.setOnClickListener(this);
		mSort.setText("自定义");
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int paramInt) {
			// Returns the same prebuilt fragment instances from mFragmentList rather than creating
			// new ones.
			return mFragmentList.get(paramInt);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_arrow:
			// The arrows step the pager one page at a time; changeIcon hides whichever arrow would
			// step past either end.
			viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
			break;
		case R.id.right_arrow:
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			break;
		case R.id.tv_quanxuan:
			Intent t = new Intent(this, CarInfoSelfDesActivity.class);
			t.putExtra("self_des", lastContent);
			 if(null!=carinfo){
				 t.putExtra("carinfo",carinfo);
			 }
			startActivityForResult(t, SEL_DES);
			break;
		}

	}

	/**
	 * posi is used directly as the array index, so it must be within 0 to 8.
	 */
	@Override
	public void changeCarDes(int posi, int selectposi, SpannableStringBuilder des) {
		builders[posi] = des;
		positions[posi] = selectposi;
		hasChange = true;
		showDES();
	}

	@Override
	public int getLastSelect(int posi) {
		return positions[posi];
	}
}
