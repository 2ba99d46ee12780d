/*
 * Keeps the speed-rent car list and the last-update time. That time is mirrored to the
 * "speed_rent" preferences, so it survives a restart and is reloaded in the constructor.
 * isInprogress reports whether it lies within the last 30 minutes of elapsed-realtime seconds.
 */
package cn.teldevio.chesudi.datacenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import cn.teldevio.chesudi.entity.TuiJianCars;

import java.util.ArrayList;
import java.util.List;

class SpeedRentLocalControl {

	private List<TuiJianCars> cars;
	private long lasttime;
	private int restCount;
	private int localInprogress;
	private Context context;

	SpeedRentLocalControl(Context context) {
		this.cars = new ArrayList<TuiJianCars>();
		SharedPreferences p = context.getSharedPreferences("speed_rent", Context.MODE_PRIVATE);
		this.lasttime = p.getLong("lastupdate", 0l);
		this.context = context;
	}

	long getLasttime() {
		return lasttime;
	}

	void setLasttime(long lasttime) {
		this.lasttime = lasttime;
		SharedPreferences p = context.getSharedPreferences("speed_rent", Context.MODE_PRIVATE);
		p.edit().putLong("lastupdate", lasttime).commit();
	}

	/***
	 * 是否有极速租车在执行
	 * 
	 * @return
	 */
	boolean isInprogress() {
		// A lasttime of 0 means never set, and a lasttime ahead of now counts as not in progress.
		// For example, with lasttime 1000, now 2799 gives true (1799 < 1800) and now 2800 gives
		// false.
		if (lasttime != 0) {
			long now = SystemClock.elapsedRealtime() / 1000l;
			if (now >= this.lasttime) {
				if (now - this.lasttime < 30 * 60l) {
					return true;
				}
			}
		}
		return false;
	}

	int getRestCount() {
		return restCount;
	}

	void setRestCount(int restCount) {
		this.restCount = restCount;
	}

	int getLocalInprogress() {
		return localInprogress;
	}

	void setLocalInprogress(int localInprogress) {
		this.localInprogress = localInprogress;
	}

	List<TuiJianCars> getCars() {
		return cars;
	}

	void setCars(List<TuiJianCars> cars) {
		// A null argument leaves the list unchanged; otherwise the contents are copied in, so the
		// held list object stays the same.
		if (cars != null) {
			this.cars.clear();
			this.cars.addAll(cars);
		}
	}

}
