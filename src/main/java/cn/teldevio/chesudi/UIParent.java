/*
 * Base activity with login guards: each method returns true when SessionManager holds a user, and
 * otherwise opens UILogin and returns false, so the caller should stop its action; the ForResult
 * variant passes the caller's request code.
 */
package cn.teldevio.chesudi;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.teldevio.chesudi.user.UILogin;

/**
 * 所有界面的基类
 */
public class UIParent extends FragmentActivity {

	/**
	 * 检查是否登录，未登录时打开登录页
	 * 
	 * @return 是否已登录
	 */
	protected boolean checkLogin() {
		if (SessionManager.getInstance().isLogin()) {
			return true;
		}
		startActivity(new Intent(this, UILogin.class));
		return false;
	}

	/**
	 * 检查是否登录，未登录时以 requestCode 打开登录页，登录成功后在 onActivityResult 中收到 RESULT_OK
	 * 
	 * @param requestCode
	 * @return 是否已登录
	 */
	protected boolean checkLoginForResult(int requestCode) {
		if (SessionManager.getInstance().isLogin()) {
			return true;
		}
		startActivityForResult(new Intent(this, UILogin.class), requestCode);
		return false;
	}

}
