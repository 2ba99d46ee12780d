/*
 * Acts as a process-wide front that owns one set of helper controls and forwards calls to them.
 * Image uploads go to ImageUploadControl, speed-rent polling and seeds to
 * SpeedRentSelfUpdateControl, speed-rent cars and timing to SpeedRentLocalControl, and login
 * listeners to UserLoginStatusControl. It also keeps its own push-message listener list, plus
 * plain holders for brand lists and a car description. getInstance builds the single instance on
 * first use. The constructor creates every control in initData before the instance is handed out,
 * so a returned instance has its controls in place.
 */
package cn.teldevio.chesudi.datacenter;

import android.content.Context;
import android.os.Handler;

import cn.teldevio.chesudi.activity.carmanagement.ImageWraper;
import cn.teldevio.chesudi.entity.Brand;
import cn.teldevio.chesudi.entity.TuiJianCars;
import cn.teldevio.chesudi.receiver.JpushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 中心控制设计
 * 
 * 
 */
public final class DataCenter {

	/**
	 * type 标示推送过来个类型 <br>
	 * data 标示推送过来的数据
	 * 
	 */
	public interface JGPushMessage {
		/**
		 * 
		 * @param type
		 * @param data
		 */
		void handlerJGPushMessage(int type, Object data);
	}

	/**
	 * type 标示类型
	 */
	public interface UserLoginStatus {

		/**
		 * 用户状态改变可以在这里响应<BR>
		 * 1表示用户被踢了<BR>
		 * 2表示用户被登录<BR>
		 * 
		 * @param type
		 * @param data
		 */
		void handlerUserLoginStatus(int type, Object data);
	}

	public interface SpeedRentStatus {
		/**
		 * 极速租车的状态<br>
		 * 1表示极速租车被别人占用<br>
		 * 2表示极速租车被新增通知<br>
		 * 
		 * @param type
		 */
		void handlerSpeedRentStatus(final int type);
	}

	/**
	 * lockInstance guards creation in getInstance. hasInstance marks that construction has begun,
	 * and hasFillData marks that initData has finished.
	 */
	private static Object lockInstance = new Object();
	private static DataCenter instance;
	private static boolean hasInstance;
	private static boolean hasFillData;
	/**
	 * Created in initData on the thread that first calls getInstance, so that thread needs a
	 * Looper. It is passed to the login, self-update and upload controls, which post callbacks
	 * through it.
	 */
	private Handler handler;
	private Context context;

	private UserLoginStatusControl userLoginControl;
	private List<JGPushMessage> pushMessage;
	private SpeedRentSelfUpdateControl speedRentSelfUpdateControl;
	private SpeedRentLocalControl speedRentLocalControl;
	private ImageUploadControl imageUploadControl;

	private List<Brand> cars;
	private List<Brand> order_cars;
	private String carDes;

	/**
	 * @return the order_cars
	 */
	public List<Brand> getOrder_cars() {
		return order_cars;
	}

	/**
	 * @param order_cars
	 *            the order_cars to set
	 */
	public void setOrder_cars(List<Brand> order_cars) {
		this.order_cars = order_cars;
	}

	private DataCenter(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		initData();
		// Set only after initData returns; this is the flag the wait loop in getInstance checks.
		hasFillData = true;
	}

	private void initData() {
		handler = new Handler();
		pushMessage = new ArrayList<JGPushMessage>();
		userLoginControl = new UserLoginStatusControl(handler, context);
		speedRentSelfUpdateControl = new SpeedRentSelfUpdateControl(context, handler);
		speedRentLocalControl = new SpeedRentLocalControl(context);
		imageUploadControl = new ImageUploadControl(handler);

	}

	/**
	 * 中断正在上传的任务
	 */
	public void ctrlToForceStop() {
		imageUploadControl.ctrlToForceStop();
	}

	/**
	 * 更新数据
	 * 
	 * @param listWrapers
	 */
	public void changeWraper(List<ImageWraper> listWrapers) {
		imageUploadControl.changeWraper(listWrapers);
	}

	/**
	 * 取得数据
	 * 
	 * @return
	 */
	public List<ImageWraper> getImageWrappers() {
		return imageUploadControl.getImageWrappers();
	}

	public String getCarDes() {
		return carDes;
	}

	public void setCarDes(String carDes) {
		this.carDes = carDes;
	}

	/**
	 * 添加一个图片上传任务<br>
	 * 
	 * @param pickpath
	 *            选取的图片地址
	 * @param status
	 *            上传进度回调
	 */
	public void addImageUploadTask(String pickpath, ImageUploadSTatus status) {
		imageUploadControl.addTask(pickpath, status);
	}

	public boolean hasImageUploadInProgress() {
		return imageUploadControl.hasImageUploadInProgress();
	}

	public boolean isInSpeedRent() {
		return speedRentLocalControl.isInprogress();
	}

	public void initSpeedRendSeeds(long startTime) {
		speedRentSelfUpdateControl.initSpeedRendSeeds(startTime);
	}

	public void clearSpeedRendSeeds() {
		speedRentSelfUpdateControl.clearSpeedRendSeeds();
	}

	public long getSpeedRendSeeds(int i) {
		return speedRentSelfUpdateControl.getSpeedRendSeeds(i);
	}

	public void initSpeedRendSelfUpdate() {
		speedRentSelfUpdateControl.checkDownTimer();
	}

	public void registerSpeedRendSelfUpdate(SpeedRentStatus msg) {
		speedRentSelfUpdateControl.registerSpeedRentStatus(msg);
	}

	public void unregisterSpeedRendSelfUpdate(SpeedRentStatus msg) {
		speedRentSelfUpdateControl.unregisterSpeedRentStatus(msg);
	}

	public List<TuiJianCars> getSpeedRentCars() {
		return speedRentLocalControl.getCars();
	}

	public void setSpeedRentCars(List<TuiJianCars> cars) {
		speedRentLocalControl.setCars(cars);
	}

	public long getLastSpeedRentUpdate() {
		return speedRentLocalControl.getLasttime();
	}

	public void setLastSpeedRentUpdate(long lasttime) {
		speedRentLocalControl.setLasttime(lasttime);
	}

	/** 控制 品牌集合 */

	public List<Brand> getCars() {
		return cars;
	}

	public void setCars(List<Brand> cars) {
		this.cars = cars;
	}

	/**
	 * 处理推送消息的
	 * 
	 * @param pusher
	 * @param type
	 * @param data
	 */
	public void noticeJGPushMessage(Object pusher, int type, Object data) {
		// Only a JpushReceiver may broadcast, and any other pusher object is ignored. Listeners
		// run synchronously on the caller's thread while the list lock is held.
		if (pusher instanceof JpushReceiver) {
			synchronized (pushMessage) {
				for (JGPushMessage msg : pushMessage) {
					if (msg != null)
						msg.handlerJGPushMessage(type, data);
				}
			}
		}
	}

	public void registerUserLoginStatus(UserLoginStatus msg) {
		userLoginControl.registerUserLoginStatus(msg);
	}

	public void unregisterUserLoginStatus(UserLoginStatus msg) {
		userLoginControl.unregisterUserLoginStatus(msg);
	}

	public void registerJGPushNotice(JGPushMessage msg) {
		synchronized (pushMessage) {
			// contains uses equals, so registering the same listener twice keeps a single entry.
			if (!this.pushMessage.contains(msg))
				this.pushMessage.add(msg);
		}
	}

	public void unregisterJGPushNotice(JGPushMessage msg) {
		synchronized (pushMessage) {
			// Removes the first equal entry; unregistering a listener that was never added does
			// nothing.
			int index = this.pushMessage.indexOf(msg);
			if (index != -1)
				this.pushMessage.remove(index);
		}
	}

	/**
	 * When instance is null, the first thread to take the lock sets hasInstance and constructs. A
	 * thread that then finds hasInstance set returns instance directly. Callers that pass creation
	 * wait in the loop until hasFillData is true.
	 */
	public static DataCenter getInstance(Context context) {
		if (instance == null) {
			synchronized (lockInstance) {
				if (!hasInstance) {
					hasInstance = true;
					instance = new DataCenter(context);
				} else {
					return instance;
				}
			}
		}

		// 等待初始化完成
		while (true) {
			if (hasFillData) {
				return instance;
			}
		}

	}

}
