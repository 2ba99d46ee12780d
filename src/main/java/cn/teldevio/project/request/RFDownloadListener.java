/*
 * Receives events RFRequestDownloadCallBack forwards: start, progress, finish with target path,
 * failure with error and message.
 */
package cn.teldevio.project.request;

import com.lidroid.xutils.exception.HttpException;

public interface RFDownloadListener {

	public void onDownloadFailure(HttpException error, String msg) ;

	public void onDownloadFinish(String path) ;

	public void onDownloadStart();

	public void onDownloading(long total, long current, boolean isUploading);

}
