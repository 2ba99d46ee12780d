/*
 * Turns a picked image Uri into a readable file path. File Uris and Uris without a scheme yield
 * their path directly. Content Uris first try the media store's DATA column, and when that is
 * missing or unreadable they fall back to copying the stream into the cache directory. Failures
 * are logged and return null.
 */
package cn.teldevio.project.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 工具类
 */
public class URIUtils {

	/**
	 * 相册返回的 Uri 转为本地文件路径。file:// 直接取路径；content:// 先查媒体库的 DATA 列，
	 * 查不到（或文件不可读）时把内容复制到缓存目录，返回副本的路径。失败返回 null。
	 */
	public static String getPickPhotoPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A null scheme is treated like a file Uri, so a bare path passes through unchanged.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}

		String path = null;
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// A failed query is only logged at debug level. path stays null and the copy below is
			// tried.
			LogUtils.d("查询图片路径失败：" + uri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The stored path is used only if this process can read it; otherwise the content is
		// copied.
		if (!StringUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		// The timestamped name keeps successive picks from overwriting each other. The .jpg suffix
		// is fixed whatever the content's type.
		File dest = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return dest.getPath();
		} catch (IOException e) {
			LogUtils.e("读取图片失败：" + uri, e);
			return null;
		} catch (SecurityException e) {
			LogUtils.e("读取图片失败：" + uri, e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// 关闭失败时不做处理
			}
		}
	}
}
