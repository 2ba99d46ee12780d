/*
 * Shrinks a photo file in place for upload and encodes bitmaps as Base64 JPEG text. compressBitmap
 * first reads only the image bounds, decodes with a power-of-two sample size, then scales exactly
 * to a 1280-pixel long side. It overwrites the file as quality-80 JPEG and recycles each bitmap it
 * decoded or scaled.
 */
package cn.teldevio.project.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：压缩上传用的图片、转 Base64
 */
public class ImageUtils {

	/** 压缩后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;
	/** JPEG 压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * 把 path 处的图片缩放到长边不超过 1280 像素，再以 JPEG（质量 80）写回同一文件。
	 * 文件不存在或无法解码时不做处理。
	 * 
	 * @param path
	 *            图片文件路径
	 */
	public static void compressBitmap(String path) {
		if (StringUtils.isEmpty(path) || !new File(path).isFile()) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. Both stay
		// non-positive when the file is not a decodable image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			LogUtils.e("无法解码图片：" + path);
			return;
		}

		// 先按 2 的幂次采样，避免一次读入过大的图片
		int sampleSize = 1;
		// Doubles the sample while the halved long side still reaches 1280. A 4000x3000 image gets
		// 2, because 4000/4 = 1000 is below 1280, so about 2000x1500 is decoded.
		while (Math.max(width, height) / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			LogUtils.e("无法解码图片：" + path);
			return;
		}

		// 再精确缩放到长边不超过 MAX_SIDE
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longSide;
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap may return the same instance, and that one must not be recycled
			// while it is still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}

		FileOutputStream out = null;
		try {
			// Opening the stream truncates the source path, so this step comes only after decoding
			// has finished.
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.e("保存压缩图片失败：" + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// 关闭失败时不做处理
				}
			}
			bitmap.recycle();
		}
	}

	/**
	 * 图片转为 JPEG 的 Base64 字符串（不换行，可直接放进 JSON 字符串）
	 * 
	 * @return bitmap 为 null 时返回 null
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}
}
