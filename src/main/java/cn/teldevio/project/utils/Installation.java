/*
 * Gives a per-install identifier. On the first call it writes a random UUID to a file in the app's
 * files directory, then caches the file's text in a static field for later calls. The method is
 * synchronized so concurrent first calls in one process cannot both create the file. I/O failures
 * surface as RuntimeException.
 */
package cn.teldevio.project.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 客户端安装标识：首次调用时生成随机 UUID 并保存在应用 files 目录下的 INSTALLATION 文件中，
 * 之后一直返回同一个值（卸载或清除数据后才会变化）。
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(installation);
				}
				sID = readInstallationFile(installation);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			// The whole file is read back as the id. The length cast to int fits the 36-character
			// UUID text written below.
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			f.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
