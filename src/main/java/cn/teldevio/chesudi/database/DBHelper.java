/*
 * Keeps one lazily created xUtils DbUtils for the app database, built from the context stored by
 * init. init must run before the first getDbUtils call, because the handle is created from that
 * context.
 */
package cn.teldevio.chesudi.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

// 管理数据库
public class DBHelper {

	private static final String mDBName = "CheSuDi.db";

	private static Context mContext;
	private static DbUtils dbUtils;
	private static final int DB_PAGESIZE = 25;

	public static void init(Context context) {
		mContext = context;
	}

	public static DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(mContext, mDBName);
			dbUtils.configDebug(false);
			dbUtils.configAllowTransaction(true);
		}
		return dbUtils;
	}

}
