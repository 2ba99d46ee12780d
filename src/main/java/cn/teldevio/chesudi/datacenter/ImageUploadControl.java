/*
 * Uploads picked images one at a time as multipart POSTs on the shared ThreadUtils pool. addTask
 * starts a runnable at once when none is submitted, and otherwise queues the path and its
 * callback. Each runnable calls getRestTask from its finally block, which starts the next queued
 * path or clears hasSubmit. Progress and results reach the caller's ImageUploadSTatus through the
 * handler, so callbacks run on that handler's thread. ctrlToForceStop empties the queue and raises
 * a flag that the running upload checks between buffer writes.
 */
package cn.teldevio.chesudi.datacenter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.activity.carmanagement.ImageWraper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传控制
 * 
 * 
 */
class ImageUploadControl {

	private Handler handler;
	/**
	 * True while an upload runnable is submitted or running; it is read and changed under lock.
	 */
	private AtomicBoolean hasSubmit = new AtomicBoolean(false);
	private Object lock = new Object();
	/**
	 * paths keeps queue order, and statuss maps each queued path to its callback. If a path is
	 * queued twice, both entries stay in paths but statuss keeps only the latest callback. The
	 * second run of that path then finds no callback and reports nothing.
	 */
	private List<String> paths = new ArrayList<String>();
	private Map<String, ImageUploadSTatus> statuss = new HashMap<String, ImageUploadSTatus>();
	/**
	 * volatile so the worker thread sees a stop request set from another thread without taking
	 * lock.
	 */
	private volatile boolean forceStop = false;
	private List<ImageWraper> wrapers;

	ImageUploadControl(Handler handler) {
		this.handler = handler;
		wrapers = new ArrayList<ImageWraper>();
	}

	/**
	 * 更新数据
	 * 
	 * @param wrapers
	 */
	void changeWraper(List<ImageWraper> wrapers) {
		this.wrapers = wrapers;
	}

	/**
	 * 读取wrapers
	 * 
	 * @return
	 */
	List<ImageWraper> getImageWrappers() {
		return this.wrapers;
	}

	synchronized void addTask(final String pickpath, final ImageUploadSTatus status) {
		synchronized (lock) {
			// Any new task clears an earlier stop request before it is queued or started.
			forceStop = false;
			if (hasSubmit.get()) {
				this.paths.add(pickpath);
				this.statuss.put(pickpath, status);
			} else {
				this.hasSubmit.set(true);
				ImageUploadRunnable r = new ImageUploadRunnable(pickpath, status);
				ThreadUtils.getInstance().submitTask(r);
			}
		}
	}

	/**
	 * 中断正在上传的任务
	 */
	void ctrlToForceStop() {
		synchronized (lock) {
			this.forceStop = true;
			this.paths.clear();
			this.statuss.clear();
		}
	}

	// 获取剩余的任务
	String getRestTask() {
		// Takes the head of the queue with its callback and submits it, keeping hasSubmit true.
		// When the queue is empty it sets hasSubmit false instead. It returns the started path, or
		// null when nothing was queued.
		synchronized (lock) {
			String pickpath = null;
			ImageUploadSTatus status = null;
			if (paths.size() > 0) {
				pickpath = paths.remove(0);
				if (statuss.containsKey(pickpath)) {
					status = statuss.remove(pickpath);
				}
				this.hasSubmit.set(true);
			} else {
				this.hasSubmit.set(false);
			}

			if (!TextUtils.isEmpty(pickpath)) {
				ImageUploadRunnable r = new ImageUploadRunnable(pickpath, status);
				ThreadUtils.getInstance().submitTask(r);
			}

			return pickpath;
		}
	}

	public class ImageUploadRunnable implements Runnable {

		private String pickPath;
		private ImageUploadSTatus status;

		ImageUploadRunnable(String pickPath, ImageUploadSTatus status) {
			this.pickPath = pickPath;
			this.status = status;
		}

		/**
		 * Posts the callback to the handler; with a null callback nothing is posted.
		 */
		private void handlerStatus(final int uploadstatus, final float progress, final String msg) {
			if (status != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						status.imageuploadStatus(pickPath, uploadstatus, progress, msg);
					}
				});
			}
		}

		@Override
		public void run() {
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			FileInputStream fStream = null;
			InputStream in = null;
			try {
				URL url = new URL("https://api.rental-app.example/index.php?r=image/uploadImage&ACCESS_TOKEN="
						+ SessionManager.getInstance().getToken());
				con = (HttpURLConnection) url.openConnection();

				initHttpProperty(con, pickPath);

				File file = new File(pickPath);

				float filelength = file.length();
				// A file of 2 bytes or fewer, including a missing file whose length is 0, is
				// reported as status 3 and not sent; finally still advances the queue.
				if (filelength <= 2) {
					handlerStatus(3, 0, "图片缩放转存失败，请清理磁盘");
					return;
				}

				ds = new DataOutputStream(con.getOutputStream());
				fStream = new FileInputStream(file);
				// Writes the part header: the opening boundary line, the Content-Disposition line
				// with the file name, and the content type followed by a blank line.
				ds.write((twoHyphens + boundary + end).getBytes()); // 文件头开始
				ds.write(("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + file.getName() + "\"" + end)
						.getBytes());
				ds.write(("Content-Type: image/jpeg" + end + end).getBytes());

				byte[] buffer = new byte[1024 * 10];
				int length = 0;
				long temp = 0;
				while ((length = fStream.read(buffer)) > 0) { // 此处是可能发生IO错误的地方
					// On a stop request the stream is closed and a MalformedURLException is
					// thrown. Its empty catch below ends the run without a failure callback.
					if (forceStop) {
						try {
							fStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						throw new MalformedURLException("sel disconnect");
					}
					ds.write(buffer, 0, length);
					ds.flush();
					temp += length;
					// Progress is bytes sent divided by file length, capped at 1. For example,
					// 10240 of 25600 bytes gives 0.4.
					float progress = temp * 1.0f / filelength;
					if (progress >= 1f) {
						progress = 1f;
					}
					handlerStatus(2, progress, "");
				}
				// Ends the file part with CRLF, then writes the closing boundary line "--*****--".
				ds.write(end.getBytes());
				ds.write((twoHyphens + boundary + twoHyphens + end).getBytes());

				try {
					fStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only an HTTP 200 response body is read; any other code reports status 3.
				int res = con.getResponseCode();
				if (res != 200) {
					handlerStatus(3, 0, "上传失败");
					return;
				} else {
					in = con.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String line = null;
					String result = "";
					while ((line = reader.readLine()) != null) {
						result += line;
					}
					Log.w("result", result);
					try {
						JSONObject object = new JSONObject(result);
						// Expects JSON with a boolean status and a result object. On success it
						// reports status 4 with result.imageId as msg; otherwise it reports status
						// 3 with result.msg. A parse error or missing key also reports status 3.
						if (object.getBoolean("status")) {

							handlerStatus(4, 1f, object.getJSONObject("result").getString("imageId"));
						} else {
							handlerStatus(3, 0, object.getJSONObject("result").getString("msg"));
						}
					} catch (JSONException e) {
						handlerStatus(3, 0, "上传失败");
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (MalformedURLException e) {

			} catch (IOException e) {
				// I/O failures such as timeouts or a lost connection report status 3.
				handlerStatus(3, 0, "上传失败");
				e.printStackTrace();
			} finally {
				closeQuietly(fStream);
				closeQuietly(ds);
				closeQuietly(in);
				if (con != null) {
					con.disconnect();
				}
				// Runs after every outcome, including success, failure, the small-file return and
				// a stop, so the queue keeps advancing.
				getRestTask();
			}
		}

		private void closeQuietly(Closeable c) {
			if (c == null) {
				return;
			}
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		/**
		 * Content-length is the sum of the multipart header, trailer and file sizes that run
		 * writes. The fixed parts total 50 bytes, and the Content-Disposition line is 57 plus the
		 * name length. For an a.jpg of 1000 bytes this gives 9 + 62 + 28 + 2 + 11 + 1000 = 1112.
		 */
		private void initHttpProperty(HttpURLConnection con, String path) throws ProtocolException {
			// Chunked streaming with 10 KB chunks lets the body be written without buffering it
			// all in memory.
			con.setChunkedStreamingMode(1024 * 10);
			con.setConnectTimeout(10000); // 连接超时：10秒
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			con.setRequestMethod("POST");
			con.setRequestProperty("enctype", "multipart/form-data");
			con.setRequestProperty("Connection", "Keep-Alive");

			long length = 0;
			length += (twoHyphens + boundary + end).getBytes().length;
			length += ("Content-Disposition: form-data; " + "name=\"file\";filename=\"" + new File(path).getName() + "\"" + end).getBytes().length;
			length += ("Content-Type: image/jpeg" + end + end).getBytes().length;
			length += end.getBytes().length;
			length += (twoHyphens + boundary + twoHyphens + end).getBytes().length;

			File ff = new File(path);
			length += ff.length();
			con.setRequestProperty("Content-length", "" + length);
		}
	}

	/**
	 * 是否有上传中的任务
	 * 
	 * @return 任务在运行返回 true 否则false
	 */
	boolean hasImageUploadInProgress() {
		// Reads under lock, so the result agrees with the hasSubmit changes made in addTask and
		// getRestTask.
		synchronized (lock) {
			return this.hasSubmit.get();
		}
	}

}
