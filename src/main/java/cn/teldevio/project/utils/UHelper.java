/*
 * Static Android helpers: short toasts from a string or a resource id, a check for whether this
 * app's task is in front, and reading the installed version code.
 */
package cn.teldevio.project.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 此类为放置方法类，可将静态方法(就是不用创建类就可以直接使用的)放到此处
 */
public class UHelper {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT)
				.show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}


	/**
	 * 判断程序是否在前台
	 * 
	 * @return 是否处于前台
	 */
	public static boolean appIsTop(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Entry 0 is the most recently active task. The app counts as in front only when that
		// task's top activity belongs to this context's package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		if (list != null && list.size() != 0) {
			ActivityManager.RunningTaskInfo info = list.get(0);

			String pkg = info.topActivity.getPackageName();

			if (pkg.equals(context.getPackageName())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * 获取VersionCode
	 * 
	 * @param mContext
	 * @return
	 */
	public static int getVersionCode(Context mContext) {
		// Stays 0 if the package manager cannot find this package.
		int versionCode = 0;
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SERVICES);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return versionCode;
	}

}
