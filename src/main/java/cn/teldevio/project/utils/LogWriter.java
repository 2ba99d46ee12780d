/*
 * Appends text blocks to a log file in the root of external storage. The file name is fixed once,
 * from the time the writer is created, so every write of one instance goes to the same file. Each
 * block carries a timestamp and the app name.
 */
package cn.teldevio.project.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 用于输出日志
 * 
 */
public class LogWriter {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.CHINESE);
	private String dir;
	private String file;
	private String appName;

	public LogWriter(String appName) {
		super();

		this.appName = appName;
		initFileName();

	}

	private void initFileName() {
		dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The timestamp is 14 digits, from year down to second, so writers created in different
		// seconds use different files.
		file = "rit_log_" + sdf.format(new Date()) + ".txt";
	}

	public void write(String str) throws IOException {
		// true opens the file in append mode; it is opened and closed on every call, and the
		// finally block closes it even if a write fails.
		FileWriter fw = new FileWriter(dir + File.separator + file, true);
		try {
			String ls = System.getProperty("line.separator");
			fw.write(ls);
			fw.write("====" + sdf.format(new Date()) + "====");
			fw.write(appName);
			fw.write("====BEGIN====" + ls);
			fw.write(str + ls);
			fw.write("====END====" + ls);
		} finally {
			fw.close();
		}
	}

}
