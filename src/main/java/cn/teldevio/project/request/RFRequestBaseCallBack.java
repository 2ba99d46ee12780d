/*
 * Holds the state shared by the text and download callbacks: request URL, identity, context and
 * whether error toasts show, plus response logging.
 */
package cn.teldevio.project.request;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

public class RFRequestBaseCallBack {
	/**
	 * 请求对应的UrL
	 */
	protected String requestUrl;

	/**
	 * 请求标识
	 */
	protected String identify;

	/**
	 * Defaults to true; subclasses check it before each error toast.
	 */
	protected boolean errorToastEnable = true;

	protected Context mContext;

	public void setErrorToastEnable(boolean errorToastEnable) {

		this.errorToastEnable = errorToastEnable;
	}

	public String getRequestUrl() {

		return this.requestUrl;
	}

	public String getIdentity() {
		return identify;
	}

	public void setIdentity(String identity) {
		this.identify = identity;
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * A null or empty response logs one short line; any other response is framed by marker lines
	 * so it stands out in logcat.
	 */
	protected void printfCallBackString(String result) {
		if (TextUtils.isEmpty(result)) {
			LogUtils.d("empty string response");
		} else {
			LogUtils.i(" ");
			LogUtils.d("***************Respone***********************");
			LogUtils.d(result);
			LogUtils.d("**************-----Respone end-----***********");
			LogUtils.i(" ");
		}
	}

}
