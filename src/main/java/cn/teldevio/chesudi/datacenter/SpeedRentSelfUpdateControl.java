/*
 * Polls the server for speed-rent status, notifies registered SpeedRentStatus listeners, and keeps
 * ten per-slot time seeds. checkDownTimer starts a 15-minute CountDownTimer that calls
 * checkSpeedRentStatus every 5 seconds. Each successful response updates the shared
 * JisuZucheStatus. jumpAfterRelogin then compares the response time with the last one seen to pick
 * notice type 1 or 2. Seeds are loaded from default preferences in the constructor and written
 * back by initSpeedRendSeeds and clearSpeedRendSeeds.
 */
package cn.teldevio.chesudi.datacenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.datacenter.DataCenter.SpeedRentStatus;
import cn.teldevio.chesudi.entity.JisuZucheStatus;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SpeedRentSelfUpdateControl {

	/**
	 * Registered listeners, guarded by synchronizing on the list itself.
	 */
	private List<SpeedRentStatus> pushMessage = new ArrayList<DataCenter.SpeedRentStatus>();
	private CountDownTimer m5SecondsTimer;
	/**
	 * Response time from the last poll that found a speed rent in progress. It stays null before
	 * such a poll and is reset to null when the timer finishes.
	 */
	private String lasttime;
	private Handler handler;
	private Map<String, Long> seeds;
	private Context context;

	public SpeedRentSelfUpdateControl(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.seeds = new HashMap<String, Long>();
		// Reads keys "1" to "10". A missing or non-long key stops the loop with a JSONException,
		// keeping only the seeds read before it.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("speedrentseed", "");

		if (!TextUtils.isEmpty(string)) {
			JSONObject object;
			try {
				object = new JSONObject(string);
				for (int i = 1; i < 11; i++) {
					this.seeds.put("" + i, object.getLong("" + i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 定时检测
	void checkDownTimer() {
		// Cancels any previous timer so that only one timer polls at a time.
		if (m5SecondsTimer != null) {
			m5SecondsTimer.cancel();
			m5SecondsTimer = null;
		}
		// 15 minutes at 5-second ticks gives up to about 180 status requests per call.
		m5SecondsTimer = new CountDownTimer(1000 * 60 * 15, 5 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				checkSpeedRentStatus();
			}

			@Override
			public void onFinish() {
				lasttime = null;
			}
		};
		m5SecondsTimer.start();
	}

	protected void checkSpeedRentStatus() {
		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(context,
				"https://api.rental-app.example/index.php?r=notice/hasteRentalStatus");
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(false);
		callBack.setErrorToastEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestSuccess(RFResponse res) {
				// When status is true, the three counts are saved, and a negative toTime marks no
				// speed rent in progress. When status is false, the shared state is reset. Either
				// way, result.responseTime is passed on.
				if (res.getBoolean("status")) {
					int noticeNum = res.getInt("result", "noticeNum");
					int noticeSendNum = res.getInt("result", "noticeSendNum");
					int toTime = res.getInt("result", "toTime");
					JisuZucheStatus.getInstance().setStatusNumber(noticeNum, noticeSendNum, toTime);
					JisuZucheStatus.getInstance().setJisuZhong(true);
					if (toTime < 0) {
						JisuZucheStatus.getInstance().setJisuZhong(false);
					}

				} else {
					JisuZucheStatus.getInstance().reset();
				}
				jumpAfterRelogin(res.getString("result", "responseTime"));
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestFailure() {

			}
		});
		// The parameter map is empty; the token is passed to the manager separately.
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	/**
	 * 根据极速租车状态和响应时间通知监听者
	 * 
	 * @param lastResponseTime
	 *            本次请求返回的响应时间
	 * 
	 */
	protected void jumpAfterRelogin(String lastResponseTime) {
		// With no stored time and a speed rent in progress, it stores the time and sends 1. With a
		// changed time it stores the new one and sends 2, and with the same time it sends 1. Each
		// notice also needs noticeNum > 0, and nothing is sent when no speed rent is in progress.
		// Example: response times A, A, B with noticeNum 3 give notices 1, 1, 2.
		if (TextUtils.isEmpty(lasttime) && JisuZucheStatus.getInstance().jisuZucheZhong) {
			this.lasttime = lastResponseTime;
			if (JisuZucheStatus.getInstance().noticeNum > 0)
				noticeSpeedRentStatus(1);
		} else if (JisuZucheStatus.getInstance().jisuZucheZhong) {
			if (!lasttime.equalsIgnoreCase(lastResponseTime)) {
				this.lasttime = lastResponseTime;
				if (JisuZucheStatus.getInstance().noticeNum > 0)
					noticeSpeedRentStatus(2);
			} else {
				if (JisuZucheStatus.getInstance().noticeNum > 0)
					noticeSpeedRentStatus(1);
			}
		}
	}

	void noticeSpeedRentStatus(final int type) {
		// Posts one Runnable per listener, so each listener runs later on the handler's thread;
		// with a null handler nothing is sent.
		if (handler != null) {
			synchronized (pushMessage) {
				for (final SpeedRentStatus msg : pushMessage) {
					if (msg != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								msg.handlerSpeedRentStatus(type);
							}
						});
					}
				}
			}
		}
	}

	void registerSpeedRentStatus(SpeedRentStatus msg) {
		synchronized (pushMessage) {
			if (!this.pushMessage.contains(msg))
				this.pushMessage.add(msg);
		}
	}

	void unregisterSpeedRentStatus(SpeedRentStatus msg) {
		synchronized (pushMessage) {
			int index = this.pushMessage.indexOf(msg);
			if (index != -1)
				this.pushMessage.remove(index);
		}
	}

	/**
	 * Fills seeds only when none are held: slot i gets startTime + 5 * i. For example, startTime
	 * 1000 gives 1005 for slot 1 and 1050 for slot 10. Later calls keep these seeds until
	 * clearSpeedRendSeeds.
	 */
	void initSpeedRendSeeds(long startTime) {
		if (this.seeds.isEmpty()) {
			JSONObject object = new JSONObject();
			for (int i = 1; i < 11; i++) {
				long seed = startTime + i * 5;
				this.seeds.put("" + i, seed);
				try {
					object.put("" + i, seed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("speedrentseed", object.toString())
					.commit();
		}
	}

	void clearSpeedRendSeeds() {
		this.seeds.clear();
		// Stores an empty string so the constructor skips parsing on the next start.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("speedrentseed", "").commit();
	}

	/**
	 * A missing slot gets elapsed-realtime seconds plus 5 * i. That value is cached in memory only
	 * and is not written to preferences.
	 */
	long getSpeedRendSeeds(int i) {
		long re;
		if (seeds.containsKey("" + i)) {
			re = seeds.get("" + i);
		} else {
			re = SystemClock.elapsedRealtime() / 1000 + i * 5;
			seeds.put("" + i, re);
		}

		return re;
	}

}
