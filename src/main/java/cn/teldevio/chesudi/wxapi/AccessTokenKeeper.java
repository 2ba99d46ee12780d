/*
 * Keeps one Sina Weibo OAuth token in a private SharedPreferences file. The expiry is stored as an
 * absolute time and turned back into a remaining lifetime on read. Writing and clearing use
 * commit, so the values are on disk when those methods return. Reading rebuilds the token with
 * Oauth2AccessToken.parseAccessToken from a Bundle keyed uid, access_token, refresh_token and
 * expires_in. All three methods do nothing when given a null context.
 */
package cn.teldevio.chesudi.wxapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博授权 Token 的本地保存（SharedPreferences）：保存、读取、清除。
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	/** 过期时刻，毫秒 */
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * 保存 Token
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// All four keys are overwritten on every write, so only the latest token is kept.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 读取保存的 Token。未保存过（或已清除）时返回 null；已过期的 Token 照样返回（isSessionValid 为 false）。
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// An empty stored access token, as after clear or before any write, yields null without
		// building a token.
		if (pref.getString(KEY_ACCESS_TOKEN, "").length() == 0) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString("uid", pref.getString(KEY_UID, ""));
		values.putString("access_token", pref.getString(KEY_ACCESS_TOKEN, ""));
		values.putString("refresh_token", pref.getString(KEY_REFRESH_TOKEN, ""));
		// 授权结果里的 expires_in 是剩余秒数，由保存的过期时刻换算
		long expiresTime = pref.getLong(KEY_EXPIRES_TIME, 0);
		// Example: an expiry 3,600,000 ms ahead gives "3600". A past expiry gives a negative
		// value, and a missing expiry gives 0.
		long expiresIn = expiresTime > 0 ? (expiresTime - System.currentTimeMillis()) / 1000 : 0;
		values.putString("expires_in", String.valueOf(expiresIn));
		return Oauth2AccessToken.parseAccessToken(values);
	}

	/**
	 * 清除保存的 Token
	 */
	public static void clear(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in this preferences file, not only the token keys.
		editor.clear();
		editor.commit();
	}
}
