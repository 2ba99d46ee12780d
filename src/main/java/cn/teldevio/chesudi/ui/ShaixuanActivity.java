/*
 * Edits a cloned Shaixuan for one scene id and saves it back only when the user applies it.
 * onCreate reads the scene id, clones the Shaixuan from ZucheSceneManager, builds the rent range
 * seek bar, fills the views from the copy, and splits starttime and endtime into dateTimeItem.
 * Each click opens a picker with startActivityForResult, and onActivityResult copies the returned
 * values into mClonedTemp and the matching views. The date and time pickers pass dateTimeItem back
 * and forth, and setShow turns it back into starttime or endtime strings. Applying checks the copy
 * and saves it under the scene id. It then either runs the banner action or opens
 * CarSearchResultActivity, whose OK result finishes this screen.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.quickrent.CarSearchResultActivity;
import cn.teldevio.chesudi.activity.quickrent.CarTypeSelectActivity;
import cn.teldevio.chesudi.activity.singlerent.DateAdapterItem;
import cn.teldevio.chesudi.activity.singlerent.DateTimeItem;
import cn.teldevio.chesudi.activity.speedrent.DateSelectActivity;
import cn.teldevio.chesudi.activity.speedrent.TimeSelectActivity;
import cn.teldevio.chesudi.customview.UserStatusBannerView;
import cn.teldevio.chesudi.entity.CarType;
import cn.teldevio.chesudi.entity.Citys;
import cn.teldevio.chesudi.entity.LBSManager;
import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.ZucheSceneManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.RangeSeekBar;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ShaixuanActivity extends UIParent implements ClientApp.AddressCallBack {
	@ViewInject(R.id.include_title_title)
	TextView mTitle;
	@ViewInject(R.id.activity_shaixuan_qucheshijian_date)
	private TextView mQucheDate;
	@ViewInject(R.id.activity_shaixuan_qucheshijian_time)
	private TextView mQucheTime;

	@ViewInject(R.id.activity_shaixuan_huancheshijian_date)
	private TextView mHuancheDate;
	@ViewInject(R.id.activity_shaixuan_huancheshijian_time)
	private TextView mHuancheTime;

	@ViewInject(R.id.activity_shaixuan_quchedizhi_text)
	private TextView mQucheweizhi;
	@ViewInject(R.id.activity_shaixuan_zujin_container)
	private LinearLayout mSeekBarContainer;
	@ViewInject(R.id.activity_shaixuan_zujin_min)
	private TextView mZujinMin;
	@ViewInject(R.id.activity_shaixuan_zujin_max)
	private TextView mZujinMax;

	@ViewInject(R.id.activity_shaixuan_shoudong)
	private ImageView mShoudong;
	@ViewInject(R.id.activity_shaixuan_zidong)
	private ImageView mZidong;

	@ViewInject(R.id.activity_shaixuan_reason_parent)
	private View mReasonParent;
	@ViewInject(R.id.activity_shaixuan_reason_text)
	private TextView mReasonText1;
	@ViewInject(R.id.activity_shaixuan_reason_text2)
	private TextView mReasonText2;

	@ViewInject(R.id.activity_shaixuan_pingpai_text)
	private TextView mPinpai;

	/**
	 * The copy that every edit goes to. It is public and assigned in onCreate, so it is null until
	 * onCreate runs.
	 */
	public Shaixuan mClonedTemp;

	public static final String SCENEID = "SCENEID";
	/**
	 * Key for ZucheSceneManager reads and saves. It is 100 when the launching intent has no
	 * SCENEID extra.
	 */
	private int mSceneId;
	private static final int TIME_START = 0x01;
	private static final int TIME_END = 0x02;

	private RangeSeekBar<Integer> mSeekBar;

	/**
	 * Request codes for the non-date pickers. The date and time pickers use their type numbers 1,
	 * 2, 3, 5 and 7 as request codes, and these must not collide with 32, 48, 64 or 80.
	 */
	private static final int REQUEST_CODE_QUCHE_WEIZHI = 0x20;
	private static final int REQUEST_CODE_REASON = 0x40;
	private static final int REQUEST_CODE_PINPAI = 0x30;
	private static final int REQUEST_CODE_DO_SHAIXUAN = 0x50;

	/**
	 * Holds the pick-up fields (year to minute) and the return fields (the same names ending in
	 * l). It is passed to each date or time picker and replaced by the item that picker returns.
	 */
	private DateTimeItem dateTimeItem;

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ArrayList<CarType> mCarTypeList;

	@OnClick(R.id.include_title_back)
	private void back(View view) {
		finish();
	}

	@OnClick(R.id.activity_shaixuan_quchedizhi)
	private void qucheDizhi(View view) {
		Intent intent = new Intent(this, QucheWeizhiActivity2.class);
		intent.putExtra("mode", 1);
		// The initial city and address come from the filter being edited.
		intent.putExtra("initCity", mClonedTemp.city);
		intent.putExtra("initAddress", mClonedTemp.address_jingxuan);
		// The result is handled in the REQUEST_CODE_QUCHE_WEIZHI branch. That branch runs for any
		// resultCode as long as data is non-null.
		startActivityForResult(intent, REQUEST_CODE_QUCHE_WEIZHI);
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_poi");
	}

	@OnClick(R.id.activity_shaixuan_qucheshijian_date)
	private void qucheDate(View view) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_Time1");
		// Type 1 with request code 1 starts a two-step chain: case 1 in onActivityResult applies
		// the pick-up date and then opens the picker again with type 3 for the return date.
		Intent t = new Intent(ShaixuanActivity.this, DateSelectActivity.class);
		t.putExtra("type", 1);
		t.putExtra("dateitem", dateTimeItem);
		startActivityForResult(t, 1);
	}

	@OnClick(R.id.activity_shaixuan_qucheshijian_time)
	private void qucheTime(View v) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_Time1");
		Intent t1 = new Intent(ShaixuanActivity.this, TimeSelectActivity.class);
		t1.putExtra("type", 5);
		t1.putExtra("dateitem", dateTimeItem);
		// The picker receives the whole dateTimeItem plus a DateAdapterItem holding only the
		// pick-up fields. The result is handled by case 5.
		t1.putExtra("item", getFakeAdapterItem(true));
		startActivityForResult(t1, 5);
	}

	@OnClick(R.id.activity_shaixuan_huancheshijian_date)
	private void huancheDate(View view) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_Time2");
		// Picks the return date on its own, without the chain that case 1 starts.
		Intent t2 = new Intent(ShaixuanActivity.this, DateSelectActivity.class);
		t2.putExtra("type", 2);
		t2.putExtra("dateitem", dateTimeItem);
		startActivityForResult(t2, 2);
	}

	@OnClick(R.id.activity_shaixuan_huancheshijian_time)
	private void huancheTime(View view) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_Time2");
		Intent t3 = new Intent(ShaixuanActivity.this, TimeSelectActivity.class);
		t3.putExtra("type", 7);
		t3.putExtra("dateitem", dateTimeItem);
		// Same as qucheTime, but it passes the return fields and its result is handled by case 7.
		t3.putExtra("item", getFakeAdapterItem(false));
		startActivityForResult(t3, 7);
	}

	@OnClick(R.id.activity_shaixuan_shoudong)
	private void shoudong(View view) {
		// Flips the flag on the copy, then redraws the icon from that flag, so the icon always
		// follows the stored value.
		mClonedTemp.shoudong = !mClonedTemp.shoudong;
		setShoudong();
	}

	@OnClick(R.id.activity_shaixuan_zidong)
	private void zidong(View view) {
		mClonedTemp.zidong = !mClonedTemp.zidong;
		setZidong();
	}

	@OnClick(R.id.activity_shaixuan_pingpai)
	private void pinpai(View view) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_brand");

		Intent intent = new Intent(ShaixuanActivity.this, CarTypeSelectActivity.class);
		// The result comes back under REQUEST_CODE_PINPAI with a CarType and an optional
		// brandName.
		intent.putExtra(CarTypeSelectActivity.KEY_INTENT_FROM, CarTypeSelectActivity.VALUE_INTENT_FROM_ORDER);
		startActivityForResult(intent, REQUEST_CODE_PINPAI);
	}

	@OnClick(R.id.activity_shaixuan_reason_parent)
	private void reason(View v) {

		Intent intent = new Intent(this, ReasonActivity.class);
		startActivityForResult(intent, REQUEST_CODE_REASON);

	}

	@OnClick(R.id.activity_shaixuan_shiyong_shaixuan)
	private void shiyong(View view) {
		((ClientApp) getApplication()).EventTongJIFragment(this, "Home_search_search");
		shiyongShaixuan2();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read first because the clone below looks up the Shaixuan by this id.
		mSceneId = getIntent().getIntExtra(SCENEID, 100);
		// Starts before the layout is set. The callback only stores mCarTypeList, and this method
		// reads no views.
		getRequestCarType();
		setContentView(R.layout.activity_shaixuan);

		// Injection has to come before any view access below. mTitle and mSeekBarContainer are
		// null until it runs.
		ViewUtils.inject(this);

		// Because edits go to a clone, the scene's saved Shaixuan stays unchanged until
		// shiyongShaixuan2 saves the copy.
		mClonedTemp = (Shaixuan) ZucheSceneManager.getShaixuan(mSceneId).clone();
		mTitle.setText("筛选条件");

		// The seek bar must exist before setViewsByShaixuan, which sets its selected values from
		// the copy.
		initZujinSeekBar();
		setViewsByShaixuan();

		// Runs last, so dateTimeItem is still null while setViewsByShaixuan runs; nothing in that
		// method reads it.
		initdata();
	}

	/**
	 * Fills a new DateTimeItem from starttime (pick-up fields) and endtime (return fields).
	 * Calendar months start at 0, so 1 is added: January's 0 is stored as 1.
	 */
	private void initdata() {
		dateTimeItem = new DateTimeItem();
		try {
			Date date = format.parse(mClonedTemp.starttime);// 取出时间
			Calendar cal = Calendar.getInstance();// 使用日历类
			cal.setTime(date);
			dateTimeItem.year = cal.get(Calendar.YEAR);
			dateTimeItem.month = cal.get(Calendar.MONTH) + 1;
			dateTimeItem.day = cal.get(Calendar.DATE);
			dateTimeItem.hour = cal.get(Calendar.HOUR_OF_DAY);
			dateTimeItem.minute = cal.get(Calendar.MINUTE);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			Date date = format.parse(mClonedTemp.endtime);// 取出时间
			Calendar cal = Calendar.getInstance();// 使用日历类
			cal.setTime(date);
			dateTimeItem.yearl = cal.get(Calendar.YEAR);
			dateTimeItem.monthl = cal.get(Calendar.MONTH) + 1;
			dateTimeItem.dayl = cal.get(Calendar.DATE);
			// The return hour and minute are parsed from endtime.
			dateTimeItem.hourl = cal.get(Calendar.HOUR_OF_DAY);
			dateTimeItem.minutel = cal.get(Calendar.MINUTE);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@ViewInject(R.id.activity_shaixuan_user_status_banner_view)
	private UserStatusBannerView mUserStatusBannerView;

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the banner from the copy each time the screen comes back, for example after a
		// picker closes.
		mUserStatusBannerView.setBanner(mClonedTemp);
	}

	private void initZujinSeekBar() {
		// The range is 0 to 505. setZujinTextView shows 不限 for any value above 500, so the top
		// five steps share that label, and the initial max of 505 matches the label set below.
		mSeekBar = new RangeSeekBar<Integer>(0, 505, this, R.drawable.shaixuan_huadonganniu, R.drawable.shaixuan_huadonganniu);
		mSeekBar.setSelectedMinValue(0);
		mSeekBar.setSelectedMaxValue(505);
		mSeekBar.setKeepScreenOn(false);
		mZujinMin.setText("￥ " + 0 + "/天");
		mZujinMax.setText("不限");

		mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// Every drag writes both ends to the copy before relabelling them, so the copy
				// always matches the thumbs.
				mClonedTemp.setMinMoney(minValue);
				setZujinTextView(mZujinMin, minValue);
				mClonedTemp.setMaxMoney(maxValue);
				setZujinTextView(mZujinMax, maxValue);
			}
		});
		// Fixed width from the seekbar_all_width dimension, with wrap-content height, before the
		// bar is added to the container.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.seekbar_all_width),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mSeekBar.setLayoutParams(params);
		mSeekBarContainer.addView(mSeekBar);

	}

	@Override
	public void addressBack(Intent data) {

	}

	/**
	 * For example, 120 shows ￥ 120/天 and 501 shows 不限. 500 itself still shows a price.
	 */
	private void setZujinTextView(TextView which, int money) {
		if (money > 500) {
			which.setText("不限");
		} else {
			which.setText("￥ " + money + "/天");
		}
	}

	/**
	 * Paints every field from mClonedTemp. It needs mSeekBar to be built already, because the
	 * selected range is pushed into it here.
	 */
	private void setViewsByShaixuan() {
		setQucheShijian();
		setHuancheShijian();

		if (Utils.isNonBlankString(mClonedTemp.address_jingxuan))
			mQucheweizhi.setText(mClonedTemp.address_jingxuan);
		else {
			mQucheweizhi.setText("不限");
		}

		// Each end's label and thumb are set from the same getter, so label and thumb agree when
		// the screen opens.
		setZujinTextView(mZujinMin, mClonedTemp.getMinMoney());
		mSeekBar.setSelectedMinValue(mClonedTemp.getMinMoney());
		setZujinTextView(mZujinMax, mClonedTemp.getMaxMoney());
		mSeekBar.setSelectedMaxValue(mClonedTemp.getMaxMoney());

		setShoudong();
		setZidong();
		setReason();

		// With no carType chosen, the label falls back to 不限, as the address does.
		if (mClonedTemp.carType != null)
			mPinpai.setText(mClonedTemp.carType.getTypeName());
		else
			mPinpai.setText("不限");
	}

	private void setQucheShijian() {
		mQucheDate.setText(mClonedTemp.getQucheDate());
		mQucheTime.setText(mClonedTemp.getQucheTime());
	}

	private void setHuancheShijian() {
		mHuancheDate.setText(mClonedTemp.getHuancheDate());
		mHuancheTime.setText(mClonedTemp.getHuancheTime());
	}

	private void setShoudong() {
		if (mClonedTemp.shoudong) {
			mShoudong.setImageResource(R.drawable.jisu_shoudong_yixuan);
		} else {
			mShoudong.setImageResource(R.drawable.jisu_shoudong_weixuan);
		}
	}

	private void setZidong() {
		if (mClonedTemp.zidong) {
			mZidong.setImageResource(R.drawable.jisu_zidongdang_yixuan);
		} else {
			mZidong.setImageResource(R.drawable.jisu_zidongdang_weixuan);
		}
	}

	/**
	 * With a reason, its val replaces the prompt and the second text is hidden but keeps its space
	 * (INVISIBLE). With null, the prompt 请选择 shows alongside it.
	 */
	private void setReason() {
		if (mClonedTemp.reason != null) {
			mReasonText1.setText(mClonedTemp.reason.val);
			mReasonText2.setVisibility(View.INVISIBLE);
		} else {
			mReasonText1.setText("请选择");
			mReasonText2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取车型
	 */
	private void getRequestCarType() {
		RFRequestManager manager = RFRequestManager.getInstance();
		String actionurl = "https://api.carrental.example/index.php?r=car/getCarType";
		RFRequestCallBack callBack = new RFRequestCallBack(ShaixuanActivity.this, actionurl);

		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// The list is kept only when status is true and the result/data list parses to
				// non-null. Otherwise mCarTypeList keeps its previous value, which is also true on
				// failure.
				if (res.getBoolean("status")) {
					ArrayList<CarType> list = (ArrayList<CarType>) res.getList("result", "data", new CarType());
					if (list != null) {
						mCarTypeList = list;
					}
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {

			}

		});

		// Posts an empty parameter map through the shared manager; the response goes to the
		// listener above.
		manager.post(MapUtils.map2Map(map), callBack);
	}

	private void shiyongShaixuan2() {

		// When check returns false, nothing is saved and no screen is opened.
		if (mClonedTemp.check(ShaixuanActivity.this)) {

			// Saving before the branch means both routes start only after the scene store holds
			// the copy.
			ZucheSceneManager.saveShaixuan(mSceneId, mClonedTemp);

			// While the banner is visible, the apply button runs the banner's action instead of
			// the search.
			if (mUserStatusBannerView.getVisibility() == View.VISIBLE) {
				mUserStatusBannerView.performActiionClick();
			} else {
				Intent intent = new Intent(this, CarSearchResultActivity.class);
				// An OK result from this screen finishes ShaixuanActivity through the
				// REQUEST_CODE_DO_SHAIXUAN branch.
				startActivityForResult(intent, REQUEST_CODE_DO_SHAIXUAN);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Takes the address, coordinates and city from the extras, then sets cityId by a
		// case-insensitive name match. If several cities match, the last one wins; if none match,
		// cityId keeps its old value.
		if (requestCode == REQUEST_CODE_QUCHE_WEIZHI) {
			if (data != null) {
				mClonedTemp.address_jingxuan = data.getStringExtra("address");
				mClonedTemp.lng_jingxuan = data.getStringExtra("lng");
				mClonedTemp.lat_jingxuan = data.getStringExtra("lat");
				mClonedTemp.city = data.getStringExtra("city");

				if (Utils.isNonEmptyList(LBSManager.getCityList())) {
					for (Citys c : LBSManager.getCityList()) {
						if (mClonedTemp.city.equalsIgnoreCase(c.getCityName())) {
							mClonedTemp.cityId = c.getCityID();
						}
					}
				}

				mQucheweizhi.setText(mClonedTemp.address_jingxuan);
			}
		} else if (requestCode == REQUEST_CODE_PINPAI) {
			if (resultCode == RESULT_OK) {
				mClonedTemp.carType = (CarType) data.getSerializableExtra("CarType");
				String brandName = data.getStringExtra("brandName");
				if (!TextUtils.isEmpty(brandName)) {
					// Joins brand and type with a space, so brand X with type Y shows X Y. Without
					// a brand, only the type name shows.
					mPinpai.setText(brandName + " " + mClonedTemp.carType.getTypeName());
				} else {
					mPinpai.setText(mClonedTemp.carType.getTypeName());
				}

			}
		} else if (requestCode == REQUEST_CODE_REASON && resultCode == RESULT_OK) {
			// A RESULT_OK with null data clears the reason.
			ReasonActivity.ReasonItem reason = null;
			if (data != null)
				reason = (ReasonActivity.ReasonItem) data.getSerializableExtra("extra_reason");

			mClonedTemp.reason = reason;
			setReason();

		} else if (requestCode == REQUEST_CODE_DO_SHAIXUAN && resultCode == RESULT_OK) {
			this.finish();
		} else {
			// The remaining codes are the date and time pickers. Each one replaces dateTimeItem
			// with the returned item; setShow(true) then writes the pick-up half and
			// setShow(false) the return half.
			switch (requestCode) {
			case 1:
				if (data != null) {
					dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
					setShow(true);

					// Goes straight on to the return-date picker (type 3). Its result is handled
					// by case 3.
					Intent t1 = new Intent(ShaixuanActivity.this, DateSelectActivity.class);
					t1.putExtra("type", 3);
					t1.putExtra("dateitem", dateTimeItem);
					startActivityForResult(t1, 3);
				}
				break;
			case 2:
				if (data != null) {
					dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
					setShow(false);
				}
				break;
			case 3:
				if (data != null) {
					dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
					setShow(false);
				}
				break;

			case 5:
				if (data != null) {
					dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
					setShow(true);
				}
				break;
			case 7:
				if (data != null) {
					dateTimeItem = (DateTimeItem) data.getSerializableExtra("dateitem");
					setShow(false);
				}
				break;
			default:
				// Only codes not matched by any branch above reach the parent class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Copies one half of dateTimeItem into a DateAdapterItem: the pick-up fields when b is true,
	 * the return fields otherwise.
	 */
	private DateAdapterItem getFakeAdapterItem(boolean b) {
		DateAdapterItem item = new DateAdapterItem();
		if (b) {
			item.year = dateTimeItem.year;
			item.month = dateTimeItem.month;
			item.day = dateTimeItem.day;
			item.hour = dateTimeItem.hour;
			item.minute = dateTimeItem.minute;
		} else {
			item.year = dateTimeItem.yearl;
			item.month = dateTimeItem.monthl;
			item.day = dateTimeItem.dayl;
			item.hour = dateTimeItem.hourl;
			item.minute = dateTimeItem.minutel;
		}

		return item;
	}

	/**
	 * Builds a Calendar from one half of dateTimeItem, shows it as MM-dd and HH:mm, and stores it
	 * in starttime or endtime using format's pattern. Only the pick-up half refreshes the banner.
	 */
	private void setShow(Boolean type) {
		// SECOND and MILLISECOND are set to zero, so the formatted time carries no clock seconds.
		Calendar cal = Calendar.getInstance();// 使用日历类
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (type) {

			cal.set(Calendar.YEAR, dateTimeItem.year);
			// Subtracting 1 undoes the +1 added in initdata, so a stored 1 becomes Calendar's
			// January.
			cal.set(Calendar.MONTH, dateTimeItem.month - 1);
			cal.set(Calendar.DATE, dateTimeItem.day);
			cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hour);
			cal.set(Calendar.MINUTE, dateTimeItem.minute);

			mQucheDate.setText(getDoubleDigital(true, dateTimeItem.month, dateTimeItem.day));
			mQucheTime.setText(getDoubleDigital(false, dateTimeItem.hour, dateTimeItem.minute));

			mClonedTemp.starttime = format.format(cal.getTime());

			mUserStatusBannerView.setBanner(mClonedTemp);

		} else {

			cal.set(Calendar.YEAR, dateTimeItem.yearl);
			cal.set(Calendar.MONTH, dateTimeItem.monthl - 1);
			cal.set(Calendar.DATE, dateTimeItem.dayl);
			cal.set(Calendar.HOUR_OF_DAY, dateTimeItem.hourl);
			cal.set(Calendar.MINUTE, dateTimeItem.minutel);

			mHuancheDate.setText(getDoubleDigital(true, dateTimeItem.monthl, dateTimeItem.dayl));
			mHuancheTime.setText(getDoubleDigital(false, dateTimeItem.hourl, dateTimeItem.minutel));

			mClonedTemp.endtime = format.format(cal.getTime());

		}

	}

	/**
	 * Pads both numbers to at least two digits and joins them with - for a date or : for a time.
	 * For example, (true, 3, 5) gives 03-05 and (false, 14, 0) gives 14:00.
	 */
	private CharSequence getDoubleDigital(boolean b, int month, int day) {
		StringBuffer buffer = new StringBuffer();
		if (month < 10) {
			buffer.append("0" + month);
		} else {
			buffer.append("" + month);
		}

		if (b) {
			buffer.append("-");
		} else {
			buffer.append(":");
		}

		if (day < 10) {
			buffer.append("0" + day);
		} else {
			buffer.append("" + day);
		}
		return buffer.toString();
	}
}
