package cn.teldevio.chesudi.request;

import android.content.Context;

import cn.teldevio.project.request.RFLibRequestCallBack;

/**
 * 应用的网络请求回调：加载圈、错误提示和监听都由 RFLibRequestCallBack 完成。
 * result.code 为 0（需重新登录）由各界面在 onRequestSuccess 中自行处理。
 */
public class RFRequestCallBack extends RFLibRequestCallBack {

	public RFRequestCallBack(Context context, String requestUrl) {
		super(context, requestUrl);
	}

}
