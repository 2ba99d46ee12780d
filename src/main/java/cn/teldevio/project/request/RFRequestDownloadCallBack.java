/*
 * Adapts an xUtils file RequestCallBack to RFDownloadListener. RFRequestManager.download hands the
 * callback built here to HttpUtils along with the URL and target path. Start and progress events
 * pass straight through, and a 200 response reports the target path. Failures show a toast when
 * enabled before reaching the listener.
 */
package cn.teldevio.project.request;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.teldevio.androidlib.R;

import java.io.File;

public class RFRequestDownloadCallBack extends RFRequestBaseCallBack {

	private RequestCallBack<File> callBack;
	private RFDownloadListener mDownloadListener;

	private String targetPath;
	private static final String fileSuffixes = ".apk";

	public RFRequestDownloadCallBack(Context context, final String downloadUrl) {
		super();
		
		// Default target. Set another one with setTargetPath before calling download, because
		// download reads it at that moment.
		targetPath = "/sdcard/";
		this.mContext = context;
		this.requestUrl = downloadUrl;
		this.identify=downloadUrl;

		

		callBack = new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();

				if (mDownloadListener != null) {
					mDownloadListener.onDownloadStart();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// With no listener set, a success is ignored entirely, including the status toast.
				if (mDownloadListener != null) {
					// The listener gets the configured target path, not the file from the
					// response; any other status only shows a toast and reaches no listener
					// method.
					if (200 == responseInfo.statusCode) {
						LogUtils.d(RFRequestDownloadCallBack.this.targetPath);
						mDownloadListener
								.onDownloadFinish(RFRequestDownloadCallBack.this.targetPath);
					} else {
						if (errorToastEnable)
							Toast.makeText(
									mContext,
									mContext.getString(R.string.rflib_service_error),
									Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (mDownloadListener != null) {
					mDownloadListener.onDownloading(total, current,
							isUploading);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				printfCallBackString(msg);

				// This toast runs whether or not a listener is set.
				if (errorToastEnable) {
					Toast.makeText(mContext,mContext.getString(R.string.rflib_network_error), Toast.LENGTH_SHORT).show();
				}
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadFailure(error, msg);
				}
			}

		};
	}

	// -----Getter and setter-----

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public void setOnRFDownloadListener(RFDownloadListener downloadFileListener) {
		this.mDownloadListener = downloadFileListener;
	}

	public RequestCallBack<File> getCallBack() {

		return this.callBack;
	}

}
