/*
 * Creates directories, deletes files or whole directory trees, and copies one file onto another,
 * logging failures through LogUtils instead of throwing. Empty paths and missing sources return
 * without doing anything. copyFile owns both of its streams and closes them in finally through
 * closeQuietly.
 */
package cn.teldevio.project.utils;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 创建目录（含上级目录），已存在时不做处理
	 */
	public static void createDirectory(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File dir = new File(path);
		// mkdirs also creates missing parents, and it is only tried when the directory is absent,
		// so an existing directory is no error.
		if (!dir.exists() && !dir.mkdirs()) {
			LogUtils.e("创建目录失败：" + path);
		}
	}

	/**
	 * 删除文件；目录则连同其中的全部内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because File.delete refuses a non-empty directory. listFiles
		// may return null on an I/O error, and then the delete below fails and is logged.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		if (!file.delete()) {
			LogUtils.e("删除失败：" + file.getPath());
		}
	}

	/**
	 * 复制文件，目标的上级目录不存在时先创建，已存在的目标被覆盖。源文件不存在时不做处理。
	 * 
	 * @param srcPath
	 *            源文件路径
	 * @param destPath
	 *            目标文件路径
	 */
	public static void copyFile(String srcPath, String destPath) {
		if (StringUtils.isEmpty(srcPath) || StringUtils.isEmpty(destPath)) {
			return;
		}
		File src = new File(srcPath);
		if (!src.isFile()) {
			LogUtils.e("源文件不存在：" + srcPath);
			return;
		}
		File dest = new File(destPath);
		// Copying a file onto itself stops here, because opening the FileOutputStream would
		// truncate the source before it is read.
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return;
		}
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			LogUtils.e("复制文件失败：" + srcPath + " -> " + destPath, e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 关闭失败时不做处理
			}
		}
	}
}
