/*
 * Callback contract for uploads; unlike the download listener, a finished upload delivers a parsed
 * RFResponse.
 */
package cn.teldevio.project.request;

import com.lidroid.xutils.exception.HttpException;

public interface RFUploadListener {
    public void onUploadFailure(HttpException error, String msg);
    
    // 文件上传成功
    public void onUploadFinish(RFResponse response);

    public void onUploadStart();
    
    public void onUploading(long total, long current, boolean isUploading);
}
