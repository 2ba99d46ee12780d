/*
 * Shows one rentable car, chosen by the "carid", "carType" and "addressId" intent extras, by
 * posting two requests: one for the car's comments and one for the car's details. The details
 * callback fills in prices, a masked plate, owner data, a configuration grid, a week grid, a photo
 * pager and rating icons. It also stores the parsed car in info and minfo, and most click handlers
 * need minfo. The rent button runs a chain: login, then ID card check, then an optional auth page,
 * then the rental request screen. onActivityResult picks that chain up again after login or ID
 * verification.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.CarCommentAdapter;
import cn.teldevio.chesudi.adapter.CarDetailViewPagerAdapter;
import cn.teldevio.chesudi.adapter.CarInfoAdapter;
import cn.teldevio.chesudi.adapter.DateAdapter;
import cn.teldevio.chesudi.entity.CarComment;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.wxapi.WXEntryActivity;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CarDetailActivity extends UIParent implements View.OnClickListener {

	private TextView tv_accept_time, tv_cheliangmaoshu, tv_dingdanjieshou,
			tv_money_tian, tv_money_shi, txt_nodata,tv_gengduo_pingjia,
			no_d;
	private TextView tv_guang,tv_qian,tv_qian_mei_tian,tv_qian_tian;
	private TextView tv_address, tv_chepai, tv_chezhu;

	private GridView gv_car, gv_date;
	private LinearLayout layout_lijizuyong;
	private CirclePageIndicator indicator;
	private ViewPager viewPager;
	private ArrayList<View> views;
	private RatingBar rb_dengji;
	private ScrollView scrollview;
	private ImageView iv_img1,iv_img2,iv_img3,iv_img4,
	iv_img5,iv_ding;
	/**
	 * Filled only by the car details callback, in a fixed order of eight labels: gearbox,
	 * displacement, pickup type, age, mileage, seats, navigation and MP3.
	 */
	private ArrayList<String> list_carinfo = new ArrayList<String>();// 车的配置信息

	private CarInfoAdapter carInfoAdapter;
	private DateAdapter dateAdapter;
	private ListView listView;

	private String carId,carType,addressId;
	private CarCommentAdapter commentAdapter;
	private Intent intent;
	/**
	 * info takes whatever the details response parses to, which can be null; minfo is set only
	 * when that result is non-null, so handlers test minfo to know whether details have loaded.
	 */
	private CarInfo info,minfo;
	/**
	 * Holds at most two comments from each comment response, because only the first two are copied
	 * in.
	 */
	private ArrayList<CarComment> list_carCommnet = new ArrayList<CarComment>();
	private ArrayList<String> list_zhou;
	private ArrayList<String> list_time;
	/**
	 * Photo strings from the car details, kept in the same order as the ImageViews in views so the
	 * pager adapter can pair them by index.
	 */
	private ArrayList<String> lis = new ArrayList<String>();
	/**
	 * Request codes for startActivityForResult; only REQUEST_CODE_LOGIN and
	 * REQUEST_CODE_IDCARD_AUTH are acted on in onActivityResult.
	 */
	private static final int REQUEST_CODE = 2;
	private final int REQUEST_CODE_LOGIN = 3;
	private final int REQUEST_CODE_IDCARD_AUTH = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
		init();

	}

	public void backS(View v) {
		finish();
	}

	private void init() {
		// All three extras may be absent and then stay null; carType is shown as the screen title.
		carId = getIntent().getStringExtra("carid");
		carType = getIntent().getStringExtra("carType");
		addressId = getIntent().getStringExtra("addressId");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(carType);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.loopViewPager);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		no_d = (TextView) findViewById(R.id.no_d);
		iv_ding = (ImageView) findViewById(R.id.iv_ding);
		iv_ding.setVisibility(View.VISIBLE);
		gv_date = (GridView) findViewById(R.id.gv_date);
		// Tapping any day of the week grid opens the calendar screen; the car is attached only
		// once details have loaded, otherwise the screen opens without it.
		gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent= new Intent(CarDetailActivity.this, CalendarCheckActivity.class);
				if(info!=null){
				intent.putExtra("carinfo", info);

				}
				startActivity(intent);
			}
		});
		gv_car = (GridView) findViewById(R.id.gv_car);
		tv_money_tian = (TextView) findViewById(R.id.tv_money_tian);
		tv_money_shi = (TextView) findViewById(R.id.tv_money_shi);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_chepai = (TextView) findViewById(R.id.tv_chepai);
		tv_chezhu = (TextView) findViewById(R.id.tv_chezhu);
		tv_guang = (TextView) findViewById(R.id.tv_tv_guang);
		tv_gengduo_pingjia = (TextView) findViewById(R.id.tv_gengduo_pingjia);
		tv_qian = (TextView) findViewById(R.id.tv_qian);
		tv_qian_tian = (TextView) findViewById(R.id.tv_qian_tian);
		tv_qian_mei_tian = (TextView) findViewById(R.id.tv_qian_mei_tian);
		tv_cheliangmaoshu = (TextView) findViewById(R.id.tv_cheliangmaoshu);
		tv_accept_time = (TextView) findViewById(R.id.tv_accept_time);
		tv_dingdanjieshou = (TextView) findViewById(R.id.tv_dingdanjieshou);
		layout_lijizuyong = (LinearLayout) findViewById(R.id.layout_lijizuyong);
		layout_lijizuyong.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		carInfoAdapter = new CarInfoAdapter(this);
		txt_nodata = (TextView) findViewById(R.id.txt_nodata);
		LinearLayout layout_car_address=(LinearLayout) findViewById(R.id.layout_car_address);
		layout_car_address.setOnClickListener(this);
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_img4 = (ImageView) findViewById(R.id.iv_img4);
		iv_img5 = (ImageView) findViewById(R.id.iv_img5);
		commentAdapter = new CarCommentAdapter(getApplicationContext());
		// Both requests are posted before getTime runs, but the details callback reads
		// dateAdapter, list_zhou and list_time, so getTime must have finished before that response
		// is handled.
		getCarPingjia();// 获取车评价
		getCarInfo();// 获取车详情
		getTime();
		tv_gengduo_pingjia.setOnClickListener(this);
		iv_ding.setOnClickListener(this);
	}
	// 获取一个礼拜的日期
	private void getTime() {
		// Weekday labels run Sunday to Saturday, so index 0 lines up with the Sunday-first week
		// computed below.
		list_zhou = new ArrayList<String>();
		list_zhou.add("日");
		list_zhou.add("一");
		list_zhou.add("二");
		list_zhou.add("三");
		list_zhou.add("四");
		list_zhou.add("五");
		list_zhou.add("六");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Setting DAY_OF_WEEK moves the date within the current Sunday-first week: on a Wednesday,
		// SUNDAY goes back three days and SATURDAY then goes six days past that Sunday.
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		String start = sdf.format(cal.getTime());
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		String end = sdf.format(cal.getTime());
		list_time = DateUtil.getDateList(start, end);
		// The adapter is only created here; its lists and car are set in the details callback.
		dateAdapter = new DateAdapter(this);
	}

	// 获取车详情
	private void getCarInfo() {
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carshare.example/index.php?r=car/getCarInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carId", carId);
		map.put("addressId", addressId);
		// Details show a loading dialog; the comment request does not.
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {

					// A successful status with a result that parses to null still falls into the
					// no-data view below.
					info = res.getRFEntityObj("result", "carInfo",
							new CarInfo());
					if (info != null) {
						// Reveals the scroll content and rent button, which no_data hides on every
						// failure path.
						no_data(false);
						minfo=info;
						
						tv_money_tian.setText(info.getRentMoney().getDay()+"");
						for (int i = 0; i < info.getDiableDay().size(); i++) {
							if (info.getDiableDay().get(i).getFrom() == null
									|| "null".equals(info.getDiableDay().get(i)
											.getFrom())
									|| "".equals(info.getDiableDay().get(i)
											.getFrom())) {
							} else {
								DateUtil.getDateByShiJianChuo(info
										.getDiableDay().get(i).getFrom());
							}
							if (info.getDiableDay().get(i).getTo() == null
									|| "null".equals(info.getDiableDay().get(i)
											.getTo())
									|| "".equals(info.getDiableDay().get(i)
											.getTo())) {
							} else {
								DateUtil.getDateByShiJianChuo(info
										.getDiableDay().get(i).getTo());
							}
						}
						// 日租金和时租金
						if("null".equals(info.getRentMoney().getDay()) ||
								info.getRentMoney().getDay()==null){
							// A missing day rent hides the amount and both of its label views, and
							// the same is done for hourly rent below; a missing value is either
							// null or the string "null".
							tv_money_tian.setVisibility(View.GONE);
							tv_qian_mei_tian.setVisibility(View.GONE);
							tv_qian_tian.setVisibility(View.GONE);
						}else{
							tv_money_tian.setText(info.getRentMoney().getDay()+"");
						}
						if("null".equals(info.getRentMoney().getHour()) ||
								info.getRentMoney().getHour()==null){
							tv_money_shi.setVisibility(View.GONE);
							tv_qian.setVisibility(View.GONE);
							tv_guang.setVisibility(View.GONE);
						}else{
							tv_money_shi.setText(info.getRentMoney().getHour()+"");
						}

						// 地址
						tv_address.setText(Utils.cutString(info.getLocation()
								.getAddress()));
						// 车牌
						String chepai = "";
						// Any non-empty plate keeps its first two characters and its last one,
						// e.g. "AB12345" becomes "AB****5"; a non-empty plate shorter than two
						// characters makes substring throw.
						if (info.getCarDetail().getCarPlateNo() == null
								|| "null".equals((info.getCarDetail()
										.getCarPlateNo()))
								|| "".equals(info.getCarDetail()
										.getCarPlateNo())) {
							tv_chepai.setText(chepai);
						} else {
							chepai = info.getCarDetail().getCarPlateNo();
							chepai = chepai.substring(0, 2) + "****"
									+ chepai.substring(chepai.length() - 1);
							tv_chepai.setText(chepai);
						}
						// 车主名字
						if ("null".equals(info.getOwner().getNickname())
								|| "".equals(info.getOwner().getNickname())
								|| info.getOwner().getNickname() == null) {
							// A null nickname fails both string tests above and is caught by the
							// final null test, so null, "null" and "" all show the placeholder.
							tv_chezhu.setText("暂无名字");
						} else {
							tv_chezhu.setText(info.getOwner().getNickname());
						}
						// 车主接单率
						tv_dingdanjieshou
						.setText(String.format("%.1f", info.getOwner()
								.getOrderAcceptPercent() * 100.0) + "%");
						// 车主接单时间
						if (info.getAcceptTime() == null
								|| "null".equals(info.getAcceptTime())
								|| "".equals(info.getAcceptTime())) {
							tv_accept_time
							.setText(getString(R.string.zanwushuju));
						} else {
							// The accept time is divided by 60 and shown as minutes, truncated,
							// e.g. "150" becomes 2; a non-numeric value throws
							// NumberFormatException.
							int i=(int) (Long.parseLong(info.getAcceptTime()) / 60);
							tv_accept_time
							.setText(i+ "分钟");
						}
						// 车辆配置信息

						if (info.getCarDesc() == null
								|| "null".equals(info.getCarDesc())) {
							// Only null and "null" show the placeholder; an empty description is
							// shown as empty text.
							tv_cheliangmaoshu
							.setText(getString(R.string.zanwushuju));
						} else {
							tv_cheliangmaoshu.setText(info.getCarDesc());
						}
						String changeSpeedtype = "";
						// Values other than 0 and 1 leave the label empty, but it is still added,
						// so the grid keeps eight entries.
						switch (info.getCarDetail().getChangeSpeedType()) {
						// 手动档
						case 0:
							changeSpeedtype = "手动挡";
							break;
							// 自动档
						case 1:
							changeSpeedtype = "自动挡";
							break;
						default:
							break;
						}
						list_carinfo.add(changeSpeedtype);// 添加变速器类型
						list_carinfo.add(info.getCarDetail().getDischarge());// 添加排气量
						String getCarType = "";
						switch (info.getGetCarType()) {
						// 自动取车
						case 0:
							getCarType = "自动取车";
							break;
							// 当面取车
						case 1:
							getCarType = "当面取车";
							break;
						default:
							break;
						}
						list_carinfo.add(getCarType); // 添加取车类型
						// An age of 0 is written back into the car detail as 1, and since minfo is
						// the same object, screens opened later also receive 1.
						if(info.getCarDetail().getCarAge()==0){
							info.getCarDetail().setCarAge(1);
						}
						list_carinfo.add(info.getCarDetail().getCarAge() + "年车龄");
						if (info.getCarDetail().getMileAge() == null
								|| "null".equals(info.getCarDetail()
										.getMileAge())) {
							// Missing mileage is shown as "0.0万公里".
							list_carinfo.add(0.0 + "万公里");
						} else {
							list_carinfo.add(info.getCarDetail().getMileAge()
									+ "万公里");// 添加车千米
						}
						int capacity = info.getCarDetail().getCapacity();
						// Seat counts outside 2 to 8 are shown as 5; e.g. 0 or 12 both become 5,
						// while 7 stays 7.
						if(capacity<2||capacity>8){
							capacity=5;
						}
						list_carinfo.add("可载" +capacity+ "人");// 添加载人量
						
						String hang="无";
						// Any nonzero navigation value counts as having a navigator, and the MP3
						// flag below follows the same rule.
						if (info.getCarDetail().getNavigation() == 0) {
							hang="无";
						}else{
							hang="有";
						}
						
						list_carinfo.add(hang+"导航仪");// 添加导航仪
						
						String ke="不可";

						if (info.getCarDetail().getMp3() == 0) {
							ke="不可";
						}else{
							ke="可";
						}
						list_carinfo.add(ke+"外接MP3");
						// 外接MP3

						carInfoAdapter.setList(list_carinfo);
						// The grid is given its adapter only after the list is complete, so it
						// renders all eight labels at once.
						gv_car.setAdapter(carInfoAdapter);
						dateAdapter.setList(list_zhou);
						dateAdapter.setListDate(list_time);
						dateAdapter.setCar(info);
						gv_date.setAdapter(dateAdapter);
						// 图片列表
						views = new ArrayList<View>();
						// One full-size, center-cropped ImageView is made per photo; without
						// photos the pager gets empty lists.
						if(info.getCarDetail() != null
								&&info.getCarDetail().getCarPhoto() != null){
							for (int i = 0; i < info.getCarDetail().getCarPhoto().length; i++) {
								ImageView view = new ImageView(CarDetailActivity.this);
									ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
									view.setScaleType(ImageView.ScaleType.CENTER_CROP);
									view.setLayoutParams(params);
									views.add(view);
									lis.add(info.getCarDetail().getCarPhoto()[i]);
								}
						}
						int level = 0;
						// Rating icons change only when a level object is present; otherwise the
						// layout's default icons stay.
						if(info.getLevel()!=null){
							level = info.getLevel().getLevel();
							jisuan(level);
						}
						CarDetailViewPagerAdapter pagerAdapter = new CarDetailViewPagerAdapter();
						pagerAdapter.setList(views, lis);
						viewPager.setAdapter(pagerAdapter);
						indicator.setViewPager(viewPager);
					} else {
						no_data(true);
					}
				} else {
					// A false status hides the whole page and then, if a result object exists,
					// handles its code and message.
					no_data(true);
					if (res.getJSONObject("result") == null
							|| "".equals(res.getJSONObject("result"))
							|| "null".equals(res.getJSONObject("result"))) {

					} else {
						// A result code of 0 is treated as an ended session: stored user info is
						// cleared and the login screen opens, and the server message is toasted in
						// both cases.
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getApplicationContext())
							.clearUserInfo();
							startActivity(new Intent(
									getApplicationContext(),
									UILogin.class));
						}
						UHelper.showToast(getApplicationContext(),
								res.getString("result", "msg"));
					}
				}

			}

			@Override
			public void onRequestFailure() {
				// Network failure hides the whole page through no_data.
				no_data(true);
			}
		});

		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	/**
	 * Affects only the comment section (empty text, list and "more" link), unlike no_data, which
	 * toggles the whole page.
	 */
	private void noData(boolean isdata) {
		if (isdata) {
			txt_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			tv_gengduo_pingjia.setVisibility(View.GONE);
		} else {
			txt_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			tv_gengduo_pingjia.setVisibility(View.VISIBLE);
		}
	}

	// 等级1-5、6-10、11-15各用一种图标，每档显示1-5个
	private void jisuan(int level) {
		// Levels 1 to 5, 6 to 10 and 11 to 15 each choose one drawable, and baseLevel is the
		// position within that band; e.g. level 8 uses the second drawable with baseLevel 3, so
		// icons one to three are set and four and five are hidden. Level 0 or above 15 leaves
		// baseLevel at 0 and changes nothing.
		int drawableId = 0;
		int baseLevel = 0;
		if (level > 0 && level < 6) {
			drawableId = R.drawable.chezhu_xinyu1;
			baseLevel = level;
		} else if (level >= 6 && level < 11) {
			drawableId = R.drawable.chezhu_xinyu2;
			baseLevel = level - 5;
		} else if (level >= 11 && level < 16) {
			drawableId = R.drawable.chezhu_xinyu3;
			baseLevel = level - 10;
		}
		// Views are only hidden here, never made visible again.
		switch (baseLevel) {
		case 1:
			iv_img2.setVisibility(View.GONE);
			iv_img3.setVisibility(View.GONE);
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(drawableId);
			break;
		case 2:
			iv_img3.setVisibility(View.GONE);
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(drawableId);
			iv_img2.setImageResource(drawableId);
			break;
		case 3:
			iv_img4.setVisibility(View.GONE);
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(drawableId);
			iv_img2.setImageResource(drawableId);
			iv_img3.setImageResource(drawableId);
			break;
		case 4:
			iv_img5.setVisibility(View.GONE);
			iv_img1.setImageResource(drawableId);
			iv_img2.setImageResource(drawableId);
			iv_img3.setImageResource(drawableId);
			iv_img4.setImageResource(drawableId);
			break;
		case 5:
			iv_img1.setImageResource(drawableId);
			iv_img2.setImageResource(drawableId);
			iv_img3.setImageResource(drawableId);
			iv_img4.setImageResource(drawableId);
			iv_img5.setImageResource(drawableId);
			break;

		default:
			break;
		}
	}

	public void no_data(boolean isNodata) {
		if (isNodata) {
			layout_lijizuyong.setVisibility(View.GONE);
			scrollview.setVisibility(View.GONE);
			no_d.setVisibility(View.VISIBLE);
		} else {
			layout_lijizuyong.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.VISIBLE);
			no_d.setVisibility(View.GONE);
		}
	}

	// 获取车评论
	private void getCarPingjia() {
		// Posts only carId; the response fills the comment list under the car details.
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carshare.example/index.php?r=car/getCarComment");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carId", carId);
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					ArrayList<CarComment> list = (ArrayList) res.getList("result", "list",
							new CarComment());
					if (list != null) {
						// Copies at most the first two comments; e.g. five comments give two rows
						// and one comment gives one.
						if (list.size() >= 2) {
							for (int i = 0; i < 2; i++) {
								list_carCommnet.add(list.get(i));
							}
						} else {
							for (int i = 0; i < list.size(); i++) {
								list_carCommnet.add(list.get(i));
							}
						}

						commentAdapter.setList(list_carCommnet);
						listView.setAdapter(commentAdapter);

						// Each row is measured and the heights are summed, so the ListView gets a
						// fixed height and shows every row inside the ScrollView; e.g. rows of 80
						// and 100 with a divider of 2 give 182. The cast below needs the list's
						// layout params to be MarginLayoutParams.
						int totalHeight = 0;
						for (int i = 0; i < commentAdapter.getCount(); i++) {
							View listItem = commentAdapter.getView(i, null,
									listView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight();
						}
						ViewGroup.LayoutParams params = listView.getLayoutParams();
						params.height = totalHeight
								+ (listView.getDividerHeight() * (commentAdapter
										.getCount() - 1));
						((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10,
								10);
						listView.setLayoutParams(params);
					} else {
						// A null list hides the comment section; an empty list still goes through
						// the branch above.
						noData(true);
					}
				} else {
					if (res.getJSONObject("result") == null
							|| "".equals(res.getJSONObject("result"))
							|| "null".equals(res.getJSONObject("result"))) {

					} else {
						if (res.getInt("result", "code") == 0) {
							((ClientApp) getApplicationContext())
							.clearUserInfo();
							startActivity(new Intent(
									getApplicationContext(),
									UILogin.class));
						}
						UHelper.showToast(getApplicationContext(),
								res.getString("result", "msg"));
					}
				}

			}

			@Override
			public void onRequestFailure() {
				// On failure only the comment section is hidden, and the rest of the page stays as
				// it is.
				noData(true);
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 立即租用
		case R.id.layout_lijizuyong:
			// The rent flow continues only when checkLoginForResult returns true; its result comes
			// back under REQUEST_CODE_LOGIN.
			if(checkLoginForResult(REQUEST_CODE_LOGIN)){
				// The ID card check comes first and returns early; a successful result clicks this
				// button again from onActivityResult.
				if (SessionManager.getInstance().shuldVertifyIDCardNumber()) {
					startActivityForResult(new Intent(this, ZuKeIDCardNumberAuthActivity.class), REQUEST_CODE_IDCARD_AUTH);
					return ;
				}
				if(SessionManager.getInstance().shuldJumpAuthPageDirectly()){
					startActivity(new Intent(this, ZukeAuthActivity.class));
				}else{
					// The rental request needs loaded details and a carId that is not null, empty
					// or "null"; otherwise the tap does nothing.
					if(minfo!=null&&carId!=null&&!"".equals(carId)&&!"null".equals(carId)){
						intent = new Intent(this, ZuCheRequest.class);
						intent.putExtra("carid", carId);
						intent.putExtra("addressId", addressId);
						intent.putExtra("zujin_tian", minfo.getRentMoney().getDay());
						intent.putExtra("zujin_xiao", minfo.getRentMoney().getHour());
						//GPS
						intent.putExtra("GpsTrackerInstalled", minfo.getCarDetail().getGpsBox());
						intent.putExtra("GpsTrackerInstalled",minfo.getCarDetail().getGpsBox());
						intent.putExtra("carInfo", minfo);
						startActivityForResult(intent, REQUEST_CODE);
					}
				
				}
				
			}
			break;
			// 车的地址
		case R.id.layout_car_address:
			if(minfo!=null){
				intent = new Intent(this, DisplayJiaocheDidianActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("info", minfo);
				startActivity(intent);
			}
			
			break;
		case R.id.tv_gengduo_pingjia:
			// Opens the full comment list even before details load, in which case the "info" extra
			// is null.
			intent=new Intent(this, GengDuoCarPingLun.class);
			intent.putExtra("carid", carId);
			intent.putExtra("info", minfo);
			startActivity(intent);
			break;
		case R.id.iv_ding:
			// The share screen receives the car type and day rent as text; the image is added only
			// when it is a non-blank string, otherwise the value is logged.
			if(minfo!=null){
				intent=new Intent(this, WXEntryActivity.class);
				intent.putExtra("chepai", minfo.getCarDetail().getCarType()+"");
				intent.putExtra("price", minfo.getRentMoney().getDay()+"");
				String carImage = minfo.getCarImage();
				if(Utils.isNonBlankString(carImage)){
					intent.putExtra("carImage", minfo.getCarImage());
				} else {
					LogUtils.e("minfo获得carImage返回："+carImage);
				}
				startActivity(intent);
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under REQUEST_CODE are not handled here.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 登录请求返回
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// After a successful login the same ID card and auth checks run, but the rental
			// request is not opened here, so the user taps rent again.
			if (SessionManager.getInstance().shuldVertifyIDCardNumber()) {
				startActivityForResult(new Intent(this, ZuKeIDCardNumberAuthActivity.class), REQUEST_CODE_IDCARD_AUTH);
				return ;
			}
			
			if(SessionManager.getInstance().shuldJumpAuthPageDirectly()){
				startActivity(new Intent(this, ZukeAuthActivity.class));
			}
		}
		
		// 身份证验证确认更新
		if (requestCode == REQUEST_CODE_IDCARD_AUTH && resultCode == RESULT_OK) {
			// After ID verification, performClick runs onClick for the rent button again, so the
			// login and session checks are redone before the rental request opens.
			layout_lijizuyong.performClick();
			return ;
		}
	}

}
