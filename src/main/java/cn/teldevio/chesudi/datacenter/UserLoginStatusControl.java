/*
 * Keeps the set of login-status listeners and the current user, and passes status changes out to
 * every registered listener through the shared Handler. Listeners are added and removed under a
 * lock on the listener list, and notification takes the same lock while posting, so the two do not
 * interleave. checkLoginInOrOut combines the session token with the user stored by updateUseInfo.
 */
package cn.teldevio.chesudi.datacenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的信息控制类
 * 
 */
final class UserLoginStatusControl {
	private List<DataCenter.UserLoginStatus> pushMessage = new ArrayList<DataCenter.UserLoginStatus>();
	private String token;
	private User userInfo;
	private Handler handler;

	public UserLoginStatusControl(Handler handler, Context context) {
		this.handler = handler;
	}
	/**
	 * Posts one Runnable per non-null listener, so callbacks run later on the Handler's thread;
	 * with a null Handler nothing is delivered.
	 */
	void noticeUserLoginStatus(final int type, final Object data) {
		if (handler != null) {
			synchronized (pushMessage) {
				for (DataCenter.UserLoginStatus msg : pushMessage) {
					final DataCenter.UserLoginStatus fmsg = msg;
					if (msg != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								fmsg.handlerUserLoginStatus(type, data);
							}
						});
					}
				}
			}
		}
	}
	/**
	 * 更新userinfo
	 * @param user
	 */
	void updateUseInfo(User user) {
		// A null user is ignored, so this cannot clear a stored user.
		if (user != null) {
			this.userInfo = user;
		}
		
	}
	void registerUserLoginStatus(DataCenter.UserLoginStatus msg) {
		synchronized (pushMessage) {
			// Duplicates by equals are rejected, so a listener registered twice is notified once.
			if (!pushMessage.contains(msg)) {
				pushMessage.add(msg);
			}
		}
	}
	void unregisterUserLoginStatus(DataCenter.UserLoginStatus msg) {
		synchronized (pushMessage) {

			int index = pushMessage.indexOf(msg);
			if (index != -1) {
				pushMessage.remove(index);
			}
		}
	}
	/**
	 * Counts as logged in only when the session's token is non-empty and the user info has a
	 * non-empty user id.
	 */
	boolean checkLoginInOrOut() {
		// Re-read on every call, so a new session token is seen at once.
		token = SessionManager.getInstance().getToken();
		if (!TextUtils.isEmpty(token) && userInfo != null
				&& !TextUtils.isEmpty(userInfo.getUserId())) {
			return true;
		}
		return false;
	}
	
}
