/*
 * Shows the renter's booked time span, a live countdown to the return time, and a button for
 * contacting the owner. The arguments are read in onCreateView, and a missing order id produces no
 * view at all. A Runnable posts itself again on a Handler every second between onResume and
 * onPause. Each tick compares the device clock with endtime through DateUtil.timeDifference and
 * writes two-digit day, hour, minute and second fields.
 */
package cn.teldevio.chesudi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldevio.chesudi.ParentFragment;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import java.util.HashMap;

/**
 * 租客用车中：显示用车时间和距离还车的倒计时，可以联系车主。
 * 参数 "phone" 车主电话、"id" 订单号、"starttime" "endtime" 用车的开始和结束时间（"yyyy-MM-dd HH:mm:ss"）。
 */
public class Fragment_UseCar extends ParentFragment implements View.OnClickListener {

	private View mContentView;
	private TextView tv_time, tv_day, tv_hour, tv_minute, tv_second;
	private String orderId, phone, startTime, endTime;

	/**
	 * Created together with the fragment, so it posts to the thread that built the fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * 每秒按当前时间重新计算剩余时间
	 */
	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			displayTime();
			// Scheduling again from inside run keeps a single chain of ticks alive; onPause
			// removes it, so no ticks update the view while the fragment is paused.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set; all four values are read before the order-id check.
		orderId = getArguments().getString("id");
		phone = getArguments().getString("phone");
		startTime = getArguments().getString("starttime");
		endTime = getArguments().getString("endtime");

		// 没有订单号时不创建视图
		if (StringUtils.isEmpty(orderId))
			return null;

		mContentView = inflater.inflate(R.layout.fragment_zk_use_car, null);
		tv_time = (TextView) mContentView.findViewById(R.id.fragment_zk_use_car_time);
		tv_day = (TextView) mContentView.findViewById(R.id.tv_day);
		tv_hour = (TextView) mContentView.findViewById(R.id.tv_hour);
		tv_minute = (TextView) mContentView.findViewById(R.id.tv_minute);
		tv_second = (TextView) mContentView.findViewById(R.id.tv_second);
		mContentView.findViewById(R.id.llo_lianxi_chezhu).setOnClickListener(this);

		tv_time.setText("用车时间：" + startTime + " 至 " + endTime);
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a view there are no fields to update, so the countdown is not started. Posting
		// right away shows the correct time on resume instead of after a one-second wait.
		if (mContentView != null) {
			handler.post(tick);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
	}

	// 显示距离还车的时间，已到还车时间时为 0
	private void displayTime() {
		long day = 0, hour = 0, min = 0, second = 0;
		HashMap<String, Object> time = DateUtil.timeDifference(DateUtil.getSystemDate("yyyy-MM-dd HH:mm:ss"), endTime);
		// A null result, which comes back when the return time has passed or either time fails to
		// parse, leaves every field at 00. Example: 1 day, 3 h, 5 min and 9 s left shows 01 03 05
		// 09.
		if (time != null) {
			day = (Long) time.get("day");
			hour = (Long) time.get("hour");
			min = (Long) time.get("min");
			second = (Long) time.get("second");
		}
		tv_day.setText(twoDigits(day));
		tv_hour.setText(twoDigits(hour));
		tv_minute.setText(twoDigits(min));
		tv_second.setText(twoDigits(second));
	}

	private String twoDigits(long value) {
		// Pads single digits only; 123 days prints as 123.
		return value < 10 ? "0" + value : value + "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llo_lianxi_chezhu:
			// 联系车主
			if (Utils.isNonBlankString(phone) && !"null".equals(phone)) {
				Utils.showTelConfirmDialog(getActivity(), phone);
			} else {
				UHelper.showToast(getActivity(), R.string.chezhu_no_phonum);
			}
			break;
		default:
			break;
		}
	}
}
