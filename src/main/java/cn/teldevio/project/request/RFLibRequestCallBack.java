/*
 * Adapts a loopj text response handler to RFRequestListener. RFRequestManager passes the handler
 * built in the constructor to the HTTP client, and each of its events is forwarded to the
 * listener. A loading dialog is shown on start and, when autoDismiss is on, hidden on failure or
 * success. Success bodies are wrapped in an RFResponse that carries the URL, identity and toast
 * setting. The listener must be set before the request starts, because the dialog steps and
 * callbacks are skipped while it is null.
 */
package cn.teldevio.project.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.teldevio.project.widget.RFLoadingDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldevio.androidlib.R;

import org.apache.http.Header;

public abstract class RFLibRequestCallBack extends RFRequestBaseCallBack {

	private AsyncHttpResponseHandler callBack;

	private RFRequestListener mlistener;

	private Boolean enableLoadingDialog=true;
	private Boolean autoDismiss = true;

	private RFLoadingDialog loadingDialog;

	public RFLibRequestCallBack(Context context, final String requestUrl) {
		super();
		
		this.mContext = context;
		this.requestUrl = requestUrl;
		// Identity defaults to the URL, and it also names the loading dialog.
		this.identify=requestUrl;

		callBack = new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (mlistener != null) {
					mlistener.onRequestStart();
					setLoadingDialogVisiable(true);
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				printfCallBackString(responseString);

				// The failure toast does not depend on the listener and only needs a non-null
				// context.
				if (errorToastEnable && mContext != null) {
					Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
				}
				if (mlistener != null) {
					if (autoDismiss) {
						setLoadingDialogVisiable(false);
					}
					mlistener.onRequestFailure();
				}
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseInfo) {
				
				printfCallBackString(responseInfo);
				
				if (mlistener != null) {
					RFResponse res = new RFResponse(mContext);
					// The toast flag is set before setResponseInfo, because parsing reads it to
					// decide whether a parse-error toast shows.
					res.setErrorToastEnable(errorToastEnable);
					res.setRequestUrl(requestUrl);
					// A null or empty body becomes "", which RFResponse turns into an empty JSON
					// object.
					res.setResponseInfo(TextUtils.isEmpty(responseInfo)?"":responseInfo.trim());
					res.setIdentity(identify);
					if (mlistener != null) {
						if (autoDismiss) {
							setLoadingDialogVisiable(false);
						}
						mlistener.onRequestSuccess(res);
					}
				}
				
				
			}


			
		};

	}

	/* *************************************Interface********************** */
	/**
	 * Add request mlistener
	 * 
	 * @param listener
	 */
	public void setOnRFRequestListener(RFRequestListener listener) {
		this.mlistener = listener;
	}

	public AsyncHttpResponseHandler getCallBack() {
		return callBack;
	}

	/**
	 * 设置是否显示加载圈
	 * 
	 * @param visiable
	 */
	public void setLoadingDialogVisiable(Boolean visiable) {
		// Hiding is also gated by this flag, so disabling it while the dialog is shown leaves the
		// dialog up.
		if (enableLoadingDialog) {
			if (visiable) {
				// Only Activity contexts get a dialog; it is created once and then reused.
				if (mContext instanceof Activity) {
					Activity a = (Activity) mContext;
					if (null == loadingDialog) {
						loadingDialog = new RFLoadingDialog(mContext, identify,
								R.style.rflib_request_Dialog);
					}

					if (!loadingDialog.isShowing() && !a.isFinishing())
						loadingDialog.show();
				}
			} else {
				if (null != loadingDialog && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 设置是否自动显示加载圈
	 * @param enableLoadingDialog
	 */
	public void setLoadingDialogEnable(Boolean enableLoadingDialog) {
		
		this.enableLoadingDialog = enableLoadingDialog;
	}

	/**
	 * 设置加载圈是否自动消失
	 * @param autoDismiss 是否自动消失
	 */
	public void setLoadingDialogAutoDismiss(boolean autoDismiss) {
		
		this.autoDismiss = autoDismiss;
	}

}
