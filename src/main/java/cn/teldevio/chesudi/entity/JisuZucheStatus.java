/*
 * Process-wide singleton that tracks whether a speed-rental request is active, the owner reply
 * count, how many people were notified and the remaining time. Callers set these with setJisuZhong
 * and setStatusNumber. jumpInZuchezhong reads them to open one of two screens, and reset clears
 * them all.
 */
package cn.teldevio.chesudi.entity;

import android.app.Activity;
import android.content.Intent;

import cn.teldevio.chesudi.activity.speedrent.CarOwnerReplyActivity;
import cn.teldevio.chesudi.activity.speedrent.RentWaitingActivity;

public class JisuZucheStatus {
	public boolean jisuZucheZhong;
	public int noticeNum;//车主回复数量
	public int noticeSendNum;//接收到通知的人数
	public int toTime;//距离结束剩余的时间
	private static JisuZucheStatus instance = null;
	
	/**
	 * Creates the instance lazily with a double check under the class lock. Repeat calls return
	 * the same object.
	 */
	public static JisuZucheStatus getInstance() {
		if (instance == null){
			synchronized(JisuZucheStatus.class){
				if (instance == null){
					instance = new JisuZucheStatus();
				}
			}
		}
		return instance;
	}
	
	private JisuZucheStatus() {
		// A new instance starts inactive with all counts at 0.
		reset();
	}
	
	/**
	 * 
	 * @param num 车主回复数量
	 * @param sendnum 接收到通知的人数
	 * @param time 距离结束剩余的时间
	 */
	public void setStatusNumber(int num, int sendnum, int time){
		noticeNum = num;
		noticeSendNum = sendnum;
		toTime = time;
	} 
	
	public void setJisuZhong(boolean flag){
		jisuZucheZhong = flag;
	}
	
	public void reset(){
		jisuZucheZhong = false;
		noticeNum = 0;
		noticeSendNum = 0;
		toTime = 0;
	}

	/**
	 * 判断是否跳转到急速租车
	 * @param activity
	 */
	public void jumpInZuchezhong(Activity activity){
		// Does nothing while inactive. With at least one reply it opens the reply screen and
		// passes the remaining time as restcount. With zero replies it opens the waiting screen
		// with type 1, restcount and receivercount. FLAG_ACTIVITY_CLEAR_TOP clears any activities
		// above an existing instance of the target instead of stacking a new one.
		if (JisuZucheStatus.getInstance().jisuZucheZhong) {
			if (JisuZucheStatus.getInstance().noticeNum > 0) {
				Intent in = new Intent(activity, CarOwnerReplyActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("restcount",
						JisuZucheStatus.getInstance().toTime);
				activity.startActivity(in);
			} else {
				Intent in = new Intent(activity, RentWaitingActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("type", 1);

				in.putExtra("restcount",
						JisuZucheStatus.getInstance().toTime);
				in.putExtra("receivercount",
						JisuZucheStatus.getInstance().noticeSendNum);
				activity.startActivity(in);
			}
		}
	}

}
