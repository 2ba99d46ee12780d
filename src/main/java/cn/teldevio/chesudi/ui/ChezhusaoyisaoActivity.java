/*
 * Lets the car owner pick a photo of the renter's pickup QR code from the gallery, read the code,
 * and send it to the server with the order and owner ids for checking. A tap on the pick button
 * opens the system image chooser. onActivityResult loads a downsampled bitmap, decode shows it and
 * reads the code on a background AsyncTask, and onPostExecute passes any text found to
 * checkQrcode. The server reply decides what happens next: success or rejection opens the result
 * screen through showResult, which also closes this one, while code 0 clears the stored user and
 * opens the login screen instead.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.user.UILogin;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.UHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 车主扫一扫：扫描租客的取车二维码（ZukequchemaActivity 显示的订单 qrcode），交给服务端核对后车辆交给租客。
 * Intent 中 "orderId" 为订单号，"ownerId" 为车主的用户 id。
 * 核对成功时 setResult(RESULT_OK)；无论成功与否都打开 ChezhusaoyisaoResultActivity 显示结果。
 * 二维码图片从相册选取。
 */
public class ChezhusaoyisaoActivity extends UIParent implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult, so only the image chooser's reply starts decoding.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * 解码前把图片缩小到最长边不超过这个像素数
	 */
	private static final int MAX_DECODE_SIZE = 1600;

	private ImageView mImageView;
	private TextView mHintTextView;

	/**
	 * Both ids come from the starting Intent, are sent with the scanned code and are forwarded to
	 * the result screen; they stay null if the extras are absent.
	 */
	private String mOrderId;
	private String mOwnerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chezhusaoyisao);

		mOrderId = getIntent().getStringExtra("orderId");
		mOwnerId = getIntent().getStringExtra("ownerId");

		findViewById(R.id.include_title_back).setOnClickListener(this);
		findViewById(R.id.activity_chezhusaoyisao_pick).setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.activity_chezhusaoyisao_image);
		mHintTextView = (TextView) findViewById(R.id.activity_chezhusaoyisao_hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finish();
			break;
		case R.id.activity_chezhusaoyisao_pick:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the chooser, or a reply without a content URI, does nothing and leaves the
		// previous image and hint as they were.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// decodeSampledBitmap returns null on any read error, and decode reports that with a
			// toast.
			decode(decodeSampledBitmap(data.getData()));
		}
	}

	// 识别图片中的二维码，识别出来后交给服务端核对
	private void decode(final Bitmap bitmap) {
		if (bitmap == null) {
			UHelper.showToast(this, "无法读取图片");
			return;
		}
		// The picked image is shown before decoding, so the user sees what is being scanned while
		// the background task runs.
		mImageView.setImageBitmap(bitmap);
		mHintTextView.setText("正在识别二维码…");

		// zxing decoding of a large bitmap is slow, so it runs off the main thread; onPostExecute
		// runs back on the main thread, where views may be touched.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return decodeQrCode(bitmap);
			}

			@Override
			protected void onPostExecute(String qrcode) {
				// The activity may have been closed while decoding ran; in that case no views are
				// updated and no request is sent.
				if (isFinishing()) {
					return;
				}
				// A null or blank result means neither binarizer found a QR code, and the user can
				// pick another image.
				if (!Utils.isNonBlankString(qrcode)) {
					mHintTextView.setText("未识别到二维码，请重新选择");
					UHelper.showToast(ChezhusaoyisaoActivity.this, "未识别到二维码");
					return;
				}
				LogUtils.i("扫描到的二维码：" + qrcode);
				mHintTextView.setText("请扫描租客的取车二维码，确认租客身份");
				checkQrcode(qrcode);
			}
		}.execute();
	}

	/**
	 * 用 zxing 识别图片中的二维码，没有识别到时返回 null
	 */
	private static String decodeQrCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// getPixels fills one ARGB int per pixel, row by row, with a stride equal to the width,
		// which is the layout RGBLuminanceSource reads.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

		// Restricting to QR_CODE skips the other barcode readers, TRY_HARDER trades speed for
		// accuracy, and CHARACTER_SET says how the code's bytes become text.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

		MultiFormatReader reader = new MultiFormatReader();
		try {
			// HybridBinarizer thresholds by local blocks, which copes with uneven lighting; a
			// ReaderException (not found, checksum or format error) falls through to the second
			// attempt.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			// 再用整体直方图二值化试一次
			try {
				return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
			} catch (ReaderException e2) {
				// When both attempts fail the result is null, which onPostExecute treats as no
				// code found.
				return null;
			}
		} finally {
			// reset clears the reader's internal state after either outcome.
			reader.reset();
		}
	}

	private Bitmap decodeSampledBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only reads the image size into options and allocates no pixels, so
			// the sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The stream is opened again for the second pass because the first one has already
			// been read through.
			options.inSampleSize = getSampleSize(options);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, such as an unreadable URI or stream, is logged and turned into null.
			LogUtils.e("读取图片失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * Doubles the sample size until the longer side divided by it fits within MAX_DECODE_SIZE. For
	 * a 4000x3000 image: 4000 > 1600, then 2000 > 1600, then 1000 ≤ 1600, so the result is 4 and
	 * the decode is about 1000x750. If the bounds pass left the size at -1, the loop does not run
	 * and 1 is returned.
	 */
	private int getSampleSize(BitmapFactory.Options options) {
		int sampleSize = 1;
		int longSide = Math.max(options.outWidth, options.outHeight);
		while (longSide / sampleSize > MAX_DECODE_SIZE) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	// 把扫描到的二维码交给服务端核对，核对通过即完成交车
	private void checkQrcode(String qrcode) {
		RFRequestManager manager = RFRequestManager.getInstance();
		// The callback is bound to the car-borrow endpoint and shows a loading dialog while the
		// request is pending.
		RFRequestCallBack callBack = new RFRequestCallBack(this, RFConstant.URN_CAR_BORROW);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", mOrderId);
		map.put("ownerId", mOwnerId);
		map.put("qrcode", qrcode);
		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// A true status means the server accepted the code, so the caller receives
				// RESULT_OK before the result screen opens.
				if (res.getBoolean("status")) {
					setResult(RESULT_OK);
					showResult(true);
				} else {
					// code 为 0 时登录已失效
					if (res.getInt("result", "code") == 0) {
						((ClientApp) getApplicationContext()).clearUserInfo();
						// After the stored user is cleared, the login screen opens over this one
						// with the server's message, and the result screen is not shown.
						startActivity(new Intent(ChezhusaoyisaoActivity.this, UILogin.class));
						UHelper.showToast(ChezhusaoyisaoActivity.this, res.getString("result", "msg"));
						return;
					}
					LogUtils.i("二维码核对失败：" + res.getString("result", "msg"));
					// Any other rejection opens the result screen with false, and the caller gets
					// no RESULT_OK.
					showResult(false);
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});
		// The request carries the current session token, and the map is converted by
		// MapUtils.map2Map before posting.
		manager.post(MapUtils.map2Map(map), callBack, SessionManager.getInstance().getToken());
	}

	// 打开结果界面并关闭扫描界面
	private void showResult(boolean result) {
		// The result screen gets the outcome plus both ids; finishing here means going back from
		// the result screen does not return to scanning.
		Intent intent = new Intent(this, ChezhusaoyisaoResultActivity.class);
		intent.putExtra("result", result);
		intent.putExtra("ownerId", mOwnerId);
		intent.putExtra("orderId", mOrderId);
		startActivity(intent);
		finish();
	}
}
