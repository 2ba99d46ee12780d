/*
 * Builds intents for taking a photo into a given file and for picking an image from the media
 * store.
 */
package cn.teldevio.project.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用 Intent 的构建：拍照、从相册选图
 */
public class IntentUtils {

	/**
	 * 拍照，照片写到 path（上级目录不存在时先创建）。结果在 onActivityResult 中直接读 path。
	 * 
	 * @param path
	 *            照片保存路径
	 */
	public static Intent buildTakePhotoIntent(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Creates any missing parent folders so the camera app has a place to write the photo
		// named by EXTRA_OUTPUT.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从相册选一张图片。结果的 getData() 为所选图片的 Uri。
	 */
	public static Intent buildPickPhotoIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
