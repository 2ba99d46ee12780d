/*
 * Shows a picked photo and lets the user pan and zoom it so that part of it fills a fixed band,
 * then saves that band as a JPEG and returns its path. onCreate decodes the file from the
 * "pickPath" extra. It downsamples large images and rotates them upright using the EXIF
 * orientation tag before handing the bitmap to a PhotoViewAttacher. On confirm, getCropImage
 * redraws the drawable through the attacher's current display matrix and cuts out the centred
 * band. handlerCling writes the band to disk on a worker thread and finishes the activity from the
 * UI thread.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CarImageClingActivity extends UIParent implements
		View.OnClickListener {

	private ImageView mImageView;
	private String pathName;
	private Drawable drawable;
	private PhotoViewAttacher mAttacher;
	private Cling cling;

	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270; any other tag
	 * value, or any exception while reading the file, yields 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
		}

		return degree;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cling_image);

		mImageView = (ImageView) findViewById(R.id.iv_photo);

		// The path also feeds readPictureDegree below, so both read the same file.
		pathName = this.getIntent().getStringExtra("pickPath");

		// The first decode only fills outWidth and outHeight, so the longer side can be measured
		// without allocating pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);

		float tempf = (opts.outWidth > opts.outHeight) ? opts.outWidth
				: opts.outHeight;

		// Only images whose longer side is at least 720 are subsampled: for a 4000-pixel side,
		// 4000/720 ≈ 5.56 rounds to a sample size of 6.
		if (tempf / 720f >= 1) {
			int inSampleSize = Math.round((tempf / 720f));
			opts.inSampleSize = inSampleSize;
		}

		opts.inScaled = true;
		// Must be reset before the second decode, or no bitmap would be returned.
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(pathName, opts);

		int levelOfRotation = readPictureDegree(pathName);
		if (levelOfRotation != 0) {
			Matrix m = new Matrix();
			m.setRotate(levelOfRotation);
			// Rotating before wrapping the bitmap means the drawable and the attacher's matrix
			// both work on upright pixels.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					m, true);
		}

		drawable = new BitmapDrawable(bm);
		mImageView.setImageDrawable(drawable);
		mAttacher = new PhotoViewAttacher(mImageView);

		cling = (Cling) findViewById(R.id.cling);
		cling.init();

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.sure).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure:
			handlerCling();
			break;
		case R.id.cancel:
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		}
	}

	/**
	 * Renders what is currently on screen into a view-sized RGB_565 bitmap and keeps a horizontal
	 * band. For a 720×1200 view the band is 720 wide and 720/3*2 = 480 high, with top = 600 - 240
	 * = 360.
	 */
	private Bitmap getCropImage() {
		Bitmap bitmap = Bitmap.createBitmap(mImageView.getWidth(),
				mImageView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		Matrix displayMatrix = mAttacher.getDisplayMatrix();
		canvas.setMatrix(displayMatrix);
		drawable.draw(canvas);
		canvas.restore();
		Matrix matrix = new Matrix();

		// full-width band, 2/3 of the width high, centred vertically
		int width = mImageView.getWidth();
		int height = width / 3 * 2;

		int top = mImageView.getHeight() / 2 - height / 2;

		Bitmap ret = Bitmap.createBitmap(bitmap, 0, top, width, height, matrix,
				true);
		// The full-view bitmap is only needed to cut out the band, so it is recycled once the band
		// is copied.
		bitmap.recycle();
		return ret;
	}

	private void handlerCling() {
		// The crop reads view sizes and the attacher's matrix, so it runs on the UI thread; only
		// the file write moves to the worker thread.
		final Bitmap mBitmap = getCropImage();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String clippath = SessionManager.getInstance()
						.getDiskCachePath() + System.currentTimeMillis()
						+ "_cling.jpg";
				FileOutputStream file;
				try {
					file = new FileOutputStream(clippath);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, file);
					file.flush();
					file.close();

					// finish and setResult are posted back to the UI thread through the view. The
					// result code is RESULT_FIRST_USER in every case, and only this success path
					// adds the "clippath" extra.
					mImageView.post(new Runnable() {
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("clippath", clippath);
							setResult(RESULT_FIRST_USER, intent);
							finish();
						}
					});

				} catch (FileNotFoundException e) {
					mImageView.post(new Runnable() {
						public void run() {

							setResult(RESULT_FIRST_USER);
							finish();
						}
					});

					e.printStackTrace();
				} catch (IOException e) {
					mImageView.post(new Runnable() {
						public void run() {
							setResult(RESULT_FIRST_USER);
							finish();
						}
					});

					e.printStackTrace();
				}
			}
		}).start();
	}
}
