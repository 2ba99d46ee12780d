/*
 * Receives push broadcasts and branches on the action. A registration only logs the id. Received
 * messages and notifications go through noticeMessage to DataCenter. An opened notification
 * launches the app's start activity. noticeMessage tries the extra JSON first and falls back to
 * the message text, so a type in either one is used.
 */
package cn.teldevio.chesudi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.teldevio.chesudi.datacenter.DataCenter;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的接收者：把推送来的消息交给 DataCenter，由 DataCenter 通知注册了 JGPushMessage 的页面。
 * <p>
 * 消息格式：附加字段 EXTRA_EXTRA（没有时用消息内容 EXTRA_MESSAGE）是一个 JSON，
 * 其中 type 为消息类型：1 用户状态有变化（侧边菜单、首页刷新用户状态），
 * 2 极速租车有车主回复（data 为 batchId）。例如 {"type":2,"batchId":"123"}。
 * data 为 JSON 的 batchId，没有时为消息内容。没有 type 的消息不转发。
 * <p>
 * 点击通知时打开应用。
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		LogUtils.d("JPush 收到广播：" + action);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			// Extras may be missing, in which case a null id is logged.
			String regId = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.d("JPush 注册id：" + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			if (bundle != null) {
				noticeMessage(context, bundle.getString(JPushInterface.EXTRA_MESSAGE),
						bundle.getString(JPushInterface.EXTRA_EXTRA));
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// 点击通知打开应用
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null) {
				// A receiver's context is not an Activity, so NEW_TASK is needed to start the
				// launch activity from here.
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(launch);
			}
		}
	}

	private void noticeMessage(Context context, String message, String extra) {
		JSONObject json = parse(extra);
		// If the extra has no type, the message body is parsed instead. For example, extra {} with
		// message {"type":1} uses the message.
		if (json == null || !json.has("type")) {
			json = parse(message);
		}
		if (json == null || !json.has("type")) {
			LogUtils.d("JPush 消息没有类型，不处理：" + message + " " + extra);
			return;
		}
		// A type that is present but not numeric becomes -1 and is still forwarded to DataCenter.
		int type = json.optInt("type", -1);
		// Without batchId the raw message text is passed on, even when the type came from the
		// extra.
		String data = json.has("batchId") ? json.optString("batchId") : message;
		LogUtils.d("JPush 消息类型：" + type + "，数据：" + data);
		DataCenter.getInstance(context).noticeJGPushMessage(this, type, data);
	}

	private JSONObject parse(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// Malformed JSON gives null, so bad input is dropped quietly instead of throwing out
			// of onReceive.
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
