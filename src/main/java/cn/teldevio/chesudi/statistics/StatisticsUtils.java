package cn.teldevio.chesudi.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 统计工具：上报自定义事件
 */
public class StatisticsUtils {

	/**
	 * 上报一次事件
	 * 
	 * @param context 上下文
	 * @param eventId 事件ID
	 * @param label 事件说明
	 */
	public static void reportEventStatistics(Context context, String eventId, String label) {
		if (context != null) {
			StatService.onEvent(context, eventId, label, 1);
		}
	}

}
