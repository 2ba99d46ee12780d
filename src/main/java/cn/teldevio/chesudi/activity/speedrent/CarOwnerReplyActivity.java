/*
 * Runs a countdown screen for a speed-rental request: it lists the car owners who have accepted
 * and lets the user confirm one of them. onCreate fixes a deadline in elapsed-realtime seconds.
 * onResume rebuilds restCount from that deadline and starts a one-second Handler tick, and
 * changeRest redraws the status line until time runs out. getHastNotify polls the server and
 * refills details.noticeList in place; the adapter wraps that same list, so notifyDataSetChanged
 * shows the new rows. Push and status callbacks of type 2 trigger a new poll. Confirming a row
 * sends the order through sendCarOrder.
 */
package cn.teldevio.chesudi.activity.speedrent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.activity.singlerent.NotRentTimeCalUtils;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.SpeedNotifyDetail;
import cn.teldevio.chesudi.entity.SpeedResult;
import cn.teldevio.chesudi.entity.SpeedResultDetail;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.ui.CarDetailActivity;
import cn.teldevio.chesudi.ui.JisuShaixuanActivity;
import cn.teldevio.chesudi.ui.RenterOrderDetailActivity;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车主接单界面
 */
public class CarOwnerReplyActivity extends UIParent implements DataCenter.JGPushMessage, DataCenter.SpeedRentStatus {

	private TextView mCountTimeTV;
	private TextView mCountTimepostfix;
	private ListView mList;
	/**
	 * Seconds left on the countdown; onCreate replaces this default with the intent extra, which
	 * itself defaults to 20 minutes.
	 */
	private int restCount = 15 * 60;
	private String downcount;
	private String outtime1;
	private String outtime2;
	private String batchId;
	private SpeedResultDetail details;
	private OwnerReplyAdapter adapter;
	private Handler mhandler;
	/**
	 * Message code for the one-second countdown tick.
	 */
	private static final int ADD = 0x1;
	/**
	 * startTime and targetTime are in seconds of SystemClock.elapsedRealtime, which keeps counting
	 * during sleep and ignores wall-clock changes.
	 */
	private long startTime;
	private long targetTime;
	/**
	 * Set after the first usable poll result, so a type-12 request takes its deadline from the
	 * server only once.
	 */
	private boolean hascount = false;
	/**
	 * Set in onDestroy so getHastNotify stops issuing requests once the screen is gone.
	 */
	private boolean destroyed = false;
	private View editCondition;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_car_owne_reply);
		DataCenter.getInstance(this).clearSpeedRendSeeds();
		details = new SpeedResultDetail();
		startTime = SystemClock.elapsedRealtime() / 1000;
		restCount = getIntent().getIntExtra("restcount", 20 * 60);
		type = getIntent().getIntExtra("type", 0);
		// Example: startTime 1000 with restcount 1200 gives targetTime 2200. Type 12 starts with a
		// provisional 40-second window that the first poll result replaces.
		if (type != 12) {
			targetTime = startTime + restCount;
		} else {
			targetTime = startTime + 40;
		}
		initview();
		initdata();
	}

	private void initdata() {
		downcount = getString(R.string.speed_rent_t11);
		outtime1 = getString(R.string.speed_rent_t16);
		outtime2 = getString(R.string.speed_rent_t17);
		// The adapter holds details.noticeList itself, so the list must be changed in place
		// (clear/addAll) and never reassigned, or the rows would go stale.
		adapter = new OwnerReplyAdapter(this, 0, details.noticeList);
		mList.setAdapter(adapter);
		// Created on the main thread, so it runs on the main looper. Only ADD is acted on.
		mhandler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case ADD:
					changeRest();
					break;

				default:
					break;
				}
			};
		};

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against a click whose position falls outside the current notice list.
				if (position < details.noticeList.size()) {
					SpeedNotifyDetail tcar = details.noticeList.get(position);
					Intent intent = new Intent(CarOwnerReplyActivity.this, CarDetailActivity.class);
					intent.putExtra("carid", tcar.car.carId);
					intent.putExtra("carType", tcar.car.carType);
					intent.putExtra("addressId", tcar.car.addressId);
					startActivity(intent);
				}
			}
		});
		getHastNotify(batchId);
	}

	/**
	 * The owner count goes between prefix and postfix, and the span offsets in changeShow depend
	 * on these exact strings.
	 */
	private String prefix = "已有 ";
	private String postfix = " 位车主接单，您的选车时间还剩:  ";

	/**
	 * Performs one tick: it draws the current value, then either shows the expired state or
	 * decrements and schedules the next tick. Example: at 1 the screen shows 00:01 and the value
	 * drops to 0. On the next tick 00:00 is drawn and at once replaced by the timeout texts.
	 */
	protected void changeRest() {
		if (restCount <= 0) {
			restCount = 0;
		}
		changeShow();
		if (restCount <= 0) {
			restCount = 0;
			// Drops any queued tick so the chain ends here.
			mhandler.removeMessages(ADD);
			mCountTimeTV.setText(outtime1);
			mCountTimepostfix.setText(outtime2);
			mList.setVisibility(View.GONE);
			editCondition.setVisibility(View.VISIBLE);
		} else {
			restCount--;
			mhandler.sendEmptyMessageDelayed(ADD, 1000);

		}

	}

	/**
	 * Builds a status line of the form 已有 N 位车主接单，您的选车时间还剩:  MM:SS. The count and the time are
	 * enlarged and coloured red.
	 */
	private void changeShow() {
		int count = details.noticeList.size();
		String pre = prefix + count;
		StringBuffer buffer = new StringBuffer(pre + postfix);
		int length = buffer.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString() + getTime());
		// The cast applies before the multiplication, so a 45px text size gives 54px. The range
		// runs from prefix.length() to pre.length() and covers only the count digits: with count 3
		// it is [3,4).
		builder.setSpan(new AbsoluteSizeSpan((int) mCountTimeTV.getTextSize() * 54 / 45), prefix.length(), pre
				.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		builder.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.c_red_drak)),
				prefix.length(), pre
						.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// length marks the end of the fixed text, so this span covers only the MM:SS part.
		builder.setSpan(new AbsoluteSizeSpan((int) mCountTimeTV.getTextSize() * 54 / 45), length, builder.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		builder.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.c_red_drak)),
				length, builder.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mCountTimeTV.setText(builder);
		mCountTimepostfix.setText(downcount);

	}

	/**
	 * Zero-pads both fields: 125 seconds gives "02:05". Minutes are not capped, so 6000 gives
	 * "100:00".
	 */
	private String getTime() {
		int minute = restCount / 60;
		int seceond = restCount - minute * 60;
		StringBuffer buffer = new StringBuffer();
		if (minute < 10) {
			buffer.append("0" + minute);
		} else {
			buffer.append(minute + "");
		}
		buffer.append(":");
		if (seceond < 10) {
			buffer.append("0" + seceond);
		} else {
			buffer.append(seceond + "");
		}
		return buffer.toString();
	}

	public void backS(View v) {
		finish();
	}

	private void initview() {
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.speed_rent_t));
		TextView mbiaoqian = (TextView) findViewById(R.id.tv_quanxuan);
		mbiaoqian.setVisibility(View.GONE);
		mList = (ListView) findViewById(R.id.car_type_list);
		mCountTimeTV = (TextView) findViewById(R.id.count_de);
		mCountTimepostfix = (TextView) findViewById(R.id.count_de1);
		editCondition = findViewById(R.id.edit_contition);
		// Shown only after expiry. It opens the filter screen with CLEAR_TOP, which pops the
		// activities above an existing instance of it, and then closes this screen.
		editCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent t = new Intent(CarOwnerReplyActivity.this, JisuShaixuanActivity.class);
				t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(t);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputing from the fixed deadline deducts time spent paused. Example: target 2200 at s
		// 2100 gives restCount 100.
		long s = SystemClock.elapsedRealtime() / 1000;
		if (s >= targetTime) {
			restCount = 0;
			mhandler.removeMessages(ADD);
			mCountTimeTV.setText(outtime1);
			mCountTimepostfix.setText(outtime2);
			mList.setVisibility(View.GONE);
			editCondition.setVisibility(View.VISIBLE);
		} else {
			restCount = (int) (targetTime - s);
			// Removing the pending tick before restarting keeps a single tick chain alive across
			// repeated resumes.
			mhandler.removeMessages(ADD);
			changeRest();
		}
		// These listeners are removed in onDestroy.
		DataCenter.getInstance(this).registerJGPushNotice(this);
		DataCenter.getInstance(this).registerSpeedRendSelfUpdate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// A null token removes every queued message and callback, which stops the countdown.
		mhandler.removeCallbacksAndMessages(null);
		DataCenter.getInstance(this).unregisterJGPushNotice(this);
		DataCenter.getInstance(this).unregisterSpeedRendSelfUpdate(this);
	}

	@Override
	public void handlerJGPushMessage(int type, Object data) {
		// Only type 2 causes a new poll.
		if (type == 2) {
			getHastNotify("");
		}
	}

	/**
	 * Posts an empty parameter map with the session token. An empty list, a missing result, a
	 * parse error, a false status or a transport failure each start another request at once, so
	 * polling continues until a non-empty list arrives.
	 */
	private void getHastNotify(String batchId) {
		if (destroyed) {
			return;
		}
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.carservice.example/index.php?r=notice/hasteRentalStatus");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each poll shows the loading dialog.
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					try {
						Gson gson = new Gson();
						SpeedResult carbrand = gson.fromJson(res.getResult(), SpeedResult.class);
						if (carbrand != null && carbrand.result != null && carbrand.result.noticeList != null) {
							// Copied in place because the adapter shares this list.
							details.noticeList.clear();
							details.noticeList.addAll(carbrand.result.noticeList);
							details.noticeNum = carbrand.result.noticeNum;
							details.toTime = carbrand.result.toTime;
							if (!hascount) {
								// The deadline is counted from startTime (screen creation), not
								// from the response time. Example: startTime 1000 and toTime 900
								// give targetTime 1900, which onResume uses to recompute
								// restCount.
								if (type == 12) {
									restCount = details.toTime;
									targetTime = startTime + restCount;
								}
								hascount = true;
								changeShow();
							} else {
								changeShow();
							}
							adapter.notifyDataSetChanged();
							if (carbrand.result.noticeList.size() == 0) {
								getHastNotify("");
							}
						} else {
							getHastNotify("");
						}
					} catch (JsonSyntaxException e) {
						getHastNotify("");
					}
				} else {
					getHastNotify("");
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {
				getHastNotify("");
			}
		});
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	@Override
	public void handlerSpeedRentStatus(int type) {
		if (type == 2) {
			getHastNotify("");
		}
	}

	/**
	 * Each row is one accepting owner. The row's select button carries its notice as a tag, and
	 * one shared listener reads it.
	 */
	@SuppressLint("InflateParams")
	class OwnerReplyAdapter extends ArrayAdapter<SpeedNotifyDetail> {

		LayoutInflater inflater;

		public OwnerReplyAdapter(Context context, int resource, List<SpeedNotifyDetail> noticeList) {
			super(context, resource, noticeList);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A message dialog with a single dismiss button, used for failures and invalidated
		 * notices.
		 */
		protected void showCancelDialog(String res) {
			View view = LayoutInflater.from(CarOwnerReplyActivity.this).inflate(R.layout.speed_cancel_dialog,
					null);
			final Dialog dialog = new Dialog(CarOwnerReplyActivity.this, R.style.dialog);
			TextView tv = (TextView) view.findViewById(R.id.select_t1);
			tv.setText(res);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * On confirm the dialog closes first and then the order request is sent for this notice.
		 */
		protected void showSureDialog(final SpeedNotifyDetail car) {
			View view = LayoutInflater.from(CarOwnerReplyActivity.this).inflate(R.layout.speed_sure_dialog, null);
			final Dialog dialog = new Dialog(CarOwnerReplyActivity.this, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			TextView title = ((TextView) view.findViewById(R.id.select_t1));
			title.setText("确定选择" + car.carName + "？");
			TextView rent = (TextView) view.findViewById(R.id.select_t2);
			rent.setText(getShowString(car, rent.getPaint()));
			view.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					sendCarOrder(car);

				}
			});
			view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Posts the chosen noticeId. If the status is true, a notice of 0 marks the row invalid
		 * and explains why; any other notice only shows a toast. If the status is false and a
		 * result is present, the row is also marked invalid and the server's msg is shown. A
		 * transport failure does nothing.
		 */
		protected void sendCarOrder(final SpeedNotifyDetail detais) {
			RFRequestManager manager = RFRequestManager.getInstance();
			RFRequestCallBack callBack = new RFRequestCallBack(CarOwnerReplyActivity.this,
					"https://api.carservice.example/index.php?r=request/confirm");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("noticeId", detais.noticeId);
			callBack.setLoadingDialogEnable(true);
			callBack.setOnRFRequestListener(new RFRequestListener() {

				@Override
				public void onRequestSuccess(RFResponse res) {
					if (res.getBoolean("status")) {
						int notice = res.getInt("result", "notice");
						String orderId = res.getString("result", "orderId");
						if (notice == 0) {
							detais.notrent = true;
							adapter.notifyDataSetChanged();
							showCancelDialog(getString(R.string.speed_rent_t18)
									+ getString(R.string.speed_rent_t19));
						} else {
							String msg = "订单创建成功";
							UHelper.showToast(CarOwnerReplyActivity.this, msg);
						}
						// Leaves the screen only when notice is 1 and an orderId exists. A notice
						// of 1 with a blank orderId shows the toast and stays here.
						if (notice == 1 && Utils.isNonBlankString(orderId)) {
							Intent intent = new Intent(CarOwnerReplyActivity.this, RenterOrderDetailActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("ttype", 12);
							startActivity(intent);
							finish();
						}
					} else {
						if (res.getJSONObject("result") != null
								&& !"".equals(res.getJSONObject("result"))
								&& !"null".equals(res.getJSONObject("result"))) {
							// A code of 0 clears the stored user and opens the login screen; the
							// row is still invalidated below.
							if (res.getInt("result", "code") == 0) {
								//被踢
								((ClientApp) getApplicationContext()).clearUserInfo();
								startActivity(new Intent(CarOwnerReplyActivity.this, UILogin.class));
							}
							detais.notrent = true;
							adapter.notifyDataSetChanged();
							showCancelDialog(res.getString("result", "msg"));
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
			manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
		}

		/**
		 * startTime and endTime must be whole-number second strings: they are multiplied by 1000
		 * into milliseconds, and Long.parseLong throws otherwise. The map values are cast to Long.
		 * Rent is truncated, so "123.9" gives 123; an unparsable value gives 0.
		 */
		private CharSequence getShowString(SpeedNotifyDetail car, Paint p) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("租期");
			Map<String, Object> map = NotRentTimeCalUtils.timeDifference(
					Long.parseLong(car.startTime) * 1000,
					Long.parseLong(car.endTime) * 1000);
			long day = (Long) map.get("day");
			long hour = (Long) map.get("hour");
			long minute = (Long) map.get("min");
			buffer.append(day + "天");
			buffer.append(hour + "小时");
			buffer.append(minute + "分钟");
			buffer.append("，");
			buffer.append("租金");
			int dayr = 0;
			try {
				dayr = (int) Float.parseFloat(car.rentMoney);
			} catch (NumberFormatException e) {
			}
			buffer.append(dayr + "");
			buffer.append("元，");
			buffer.append("确定后需在30分钟内");
			buffer.append(getString(R.string.speed_rent_t12));
			String sub = buffer.toString();
			return sub;
		}

		/**
		 * Recycles row views through ViewHolder. Both branches of notrent set the background and
		 * text so a reused view never keeps another row's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.speed_car_owner_replay_item, null);
				holder = new ViewHolder();
				holder.caricon = (ImageView) convertView.findViewById(R.id.car_icon);
				holder.cartype = (TextView) convertView.findViewById(R.id.car_type);
				holder.caraddress = (TextView) convertView.findViewById(R.id.address);
				holder.carrent = (TextView) convertView.findViewById(R.id.car_rent);
				holder.cardistance = (TextView) convertView.findViewById(R.id.car_distance);
				holder.cardrop = (TextView) convertView.findViewById(R.id.car_drop);
				holder.select = (TextView) convertView.findViewById(R.id.select_car);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SpeedNotifyDetail tcar = (SpeedNotifyDetail) getItem(position);
			if (tcar.notrent) {
				holder.select.setBackgroundResource(R.drawable.speed_lost);
				holder.select.setText("已失效");
			} else {
				holder.select.setBackgroundResource(R.drawable.speed_select_bg);
				holder.select.setText("选我");
			}
			holder.select.setTag(tcar);
			holder.select.setOnClickListener(selectClick);
			holder.cartype.setText(tcar.carName);
			holder.caraddress.setText(Utils.cutString(tcar.address));
			int dayr = 0;
			try {
				dayr = (int) Float.parseFloat(tcar.rentDay);
			} catch (NumberFormatException e) {

			}
			// Example: dayr 150 gives "￥150/天" (length 6), and the span [1,4) enlarges just "150"
			// by 66/48.
			SpannableStringBuilder builder = new SpannableStringBuilder("￥" + dayr + "/天");
			builder.setSpan(new AbsoluteSizeSpan((int) holder.carrent.getTextSize() * 66 / 48), 1,
					builder.length()
							- 2,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.carrent.setText(builder);
			// Divides distance by 1000 and shows two decimals: 2345 gives "2.35km". String.format
			// uses the default locale's decimal separator.
			holder.cardistance.setText(String.format("%.2f", tcar.distance / 1000.00) + "km");
			holder.cardrop.setText(getCarDrop(tcar.changespeedType));
			// Concatenating with "" turns a null image into the text "null" rather than passing
			// null.
			BitmapHelper.getBaseBitmapUtils().display(holder.caricon, tcar.car.getCarImage() + "");
			return convertView;

		}

		/**
		 * Reads the notice from the tag set during the latest bind, so recycled rows resolve to
		 * the right item. Invalidated notices ignore clicks.
		 */
		OnClickListener selectClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpeedNotifyDetail car = (SpeedNotifyDetail) v.getTag();
				if (car != null) {
					if (!car.notrent) {
						showSureDialog(car);
					}
				}
			}
		};

		/**
		 * 0 means manual; any other value is shown as automatic.
		 */
		private CharSequence getCarDrop(int changespeedType) {
			if (changespeedType == 0) {
				return "手动档";
			} else {
				return "自动挡";
			}
		}

		/**
		 * Caches the row's child views so getView skips repeated findViewById calls.
		 */
		class ViewHolder {
			ImageView caricon;
			TextView cartype;
			TextView caraddress;
			TextView carrent;
			TextView cardistance;
			TextView cardrop;
			TextView select;
		}
	}
}
