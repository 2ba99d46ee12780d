/*
 * Manages the five document photo slots on the owner documents screen. onCreate binds every view,
 * and a tap on a photo or its cloud icon calls choosePhoto, which records the slot and a new
 * target path and opens the camera-or-gallery dialog. onActivityResult then copies, compresses and
 * decodes the image on an AsyncTask, shows it, stores its base64, and calls the subclass's
 * uploadPhoto, which reads getMap. mPhotoType and mPhotoPath are kept in the saved state because
 * the activity may be destroyed while the camera runs.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.utils.ImageBitmap;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.utils.FileUtils;
import cn.teldevio.project.utils.ImageUtils;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 车主证件界面的基类：身份证正反面、行驶证主副页、交强险保单五张照片的视图、状态和拍照/选图。
 * 子类负责从服务端读取状态并设置视图（uploadPhoto 上传 getMap 的照片，checkAllPhotosUploaded 在返回时检查）。
 */
public abstract class ChezhuZhengjianBaseActivity extends UIParent implements View.OnClickListener {

	/**
	 * 照片类型：0、1 为身份证正反面（车主的证件），2、3、4 为行驶证主页、副页和交强险（车辆的证件）
	 */
	public static final int PHOTO_TYPE_SFZ_ZM = 0;
	public static final int PHOTO_TYPE_SFZ_FM = 1;
	public static final int PHOTO_TYPE_XSZ_ZY = 2;
	public static final int PHOTO_TYPE_XSZ_FY = 3;
	public static final int PHOTO_TYPE_QX = 4;

	/**
	 * 上传时照片对应的参数名，下标为照片类型
	 */
	private static final String[] PHOTO_KEYS = { "identity", "identityBack", "drivingLicense",
			"drivingLicenseBack", "insurance" };

	/**
	 * This array is indexed by photo type, like PHOTO_KEYS, so both arrays and the type constants
	 * must stay in the same order. For example, type 2 gives the driving-licence main page name.
	 */
	private static final String[] PHOTO_NAMES = { "身份证正面", "身份证反面", "行驶证主页", "行驶证副页", "交强险保单" };

	// 拍照和相册选图的请求码（与 ImageBitmap.choosePhotoDialog 一致）
	private static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * onActivityResult ignores every other request code.
	 */
	private static final int REQUEST_PICK_PHOTO = 2;

	/**
	 * Bundle keys under which onSaveInstanceState keeps the pending slot and path.
	 */
	private static final String STATE_PHOTO_TYPE = "photoType";
	private static final String STATE_PHOTO_PATH = "photoPath";

	/**
	 * 界面是新建的（不是被系统回收后重建的）：子类据此决定第一次加载时是否显示加载圈并设置全部视图
	 */
	protected boolean mActivityFirstCreate;

	/**
	 * 正在选择或上传的照片类型
	 */
	protected int mPhotoType = -1;

	// 拍照或选图后照片的本地路径，及其 base64
	private String mPhotoPath;
	/**
	 * Set in onPostExecute just before uploadPhoto and read by getMap. It keeps the last decoded
	 * photo until the next one replaces it.
	 */
	private String mPhotoBase64;

	// 车牌号
	protected View mChepaiLayout;
	protected TextView mChepaiTextView;

	// 综合状态
	protected View mAllStatusLayout;
	protected TextView mAllStatusTextView;
	protected TextView mAllStatusMsgTextView;

	// 身份证
	protected View mSfzLayout;
	protected ImageView mSfzZmImageView;
	protected ImageView mSfzZmCloudImageView;
	protected TextView mSfzZmHintTextView;
	protected TextView mSfzZmStatusTextView;
	protected ImageView mSfzFmImageView;
	protected ImageView mSfzFmCloudImageView;
	protected TextView mSfzFmHintTextView;
	protected TextView mSfzFmStautsTextView;

	// 行驶证
	protected ImageView mXszZyImageView;
	protected ImageView mXszZyCloudImageView;
	protected TextView mXszZyHintTextView;
	protected TextView mXszZyStatusTextView;
	protected ImageView mXszFyImageView;
	protected ImageView mXszFyCloudImageView;
	protected TextView mXszFyHintTextView;
	protected TextView mXszFyStatusTextView;

	// 交强险
	protected ImageView mQxImageView;
	protected ImageView mQxCloudImageView;
	protected TextView mQxHintTextView;
	protected TextView mQxStatusTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chezhu_zhengjian);

		mActivityFirstCreate = savedInstanceState == null;
		if (savedInstanceState != null) {
			// 拍照期间界面可能被回收，恢复正在拍的照片
			mPhotoType = savedInstanceState.getInt(STATE_PHOTO_TYPE, -1);
			mPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
		}

		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the slot and path lets an onActivityResult that arrives after recreation still
		// find the file the camera wrote and the view to fill.
		outState.putInt(STATE_PHOTO_TYPE, mPhotoType);
		outState.putString(STATE_PHOTO_PATH, mPhotoPath);
	}

	private void initViews() {
		((TextView) findViewById(R.id.include_title_title)).setText("车主证件");
		findViewById(R.id.include_title_back).setOnClickListener(this);

		mChepaiLayout = findViewById(R.id.activity_chezhu_zhengjian_chepai_layout);
		mChepaiTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_chepai);
		mAllStatusLayout = findViewById(R.id.activity_chezhu_zhengjian_all_status_layout);
		mAllStatusTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_all_status);
		mAllStatusMsgTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_all_status_msg);

		mSfzLayout = findViewById(R.id.activity_chezhu_zhengjian_sfz_layout);
		mSfzZmImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_sfz_zm_image);
		mSfzZmCloudImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_sfz_zm_cloud);
		mSfzZmHintTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_sfz_zm_hint);
		mSfzZmStatusTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_sfz_zm_status);
		mSfzFmImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_sfz_fm_image);
		mSfzFmCloudImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_sfz_fm_cloud);
		mSfzFmHintTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_sfz_fm_hint);
		mSfzFmStautsTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_sfz_fm_status);

		mXszZyImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_xsz_zy_image);
		mXszZyCloudImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_xsz_zy_cloud);
		mXszZyHintTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_xsz_zy_hint);
		mXszZyStatusTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_xsz_zy_status);
		mXszFyImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_xsz_fy_image);
		mXszFyCloudImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_xsz_fy_cloud);
		mXszFyHintTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_xsz_fy_hint);
		mXszFyStatusTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_xsz_fy_status);

		mQxImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_qx_image);
		mQxCloudImageView = (ImageView) findViewById(R.id.activity_chezhu_zhengjian_qx_cloud);
		mQxHintTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_qx_hint);
		mQxStatusTextView = (TextView) findViewById(R.id.activity_chezhu_zhengjian_qx_status);

		// 照片和上传图标都可以点击
		mSfzZmImageView.setOnClickListener(this);
		mSfzZmCloudImageView.setOnClickListener(this);
		mSfzFmImageView.setOnClickListener(this);
		mSfzFmCloudImageView.setOnClickListener(this);
		mXszZyImageView.setOnClickListener(this);
		mXszZyCloudImageView.setOnClickListener(this);
		mXszFyImageView.setOnClickListener(this);
		mXszFyCloudImageView.setOnClickListener(this);
		mQxImageView.setOnClickListener(this);
		mQxCloudImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			// Back from the title bar goes through the same check as the system back key.
			checkAllPhotosUploaded();
			break;
		case R.id.activity_chezhu_zhengjian_sfz_zm_image:
		case R.id.activity_chezhu_zhengjian_sfz_zm_cloud:
			choosePhoto(PHOTO_TYPE_SFZ_ZM);
			break;
		case R.id.activity_chezhu_zhengjian_sfz_fm_image:
		case R.id.activity_chezhu_zhengjian_sfz_fm_cloud:
			choosePhoto(PHOTO_TYPE_SFZ_FM);
			break;
		case R.id.activity_chezhu_zhengjian_xsz_zy_image:
		case R.id.activity_chezhu_zhengjian_xsz_zy_cloud:
			choosePhoto(PHOTO_TYPE_XSZ_ZY);
			break;
		case R.id.activity_chezhu_zhengjian_xsz_fy_image:
		case R.id.activity_chezhu_zhengjian_xsz_fy_cloud:
			choosePhoto(PHOTO_TYPE_XSZ_FY);
			break;
		case R.id.activity_chezhu_zhengjian_qx_image:
		case R.id.activity_chezhu_zhengjian_qx_cloud:
			choosePhoto(PHOTO_TYPE_QX);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen closes only when checkAllPhotosUploaded finishes it.
		checkAllPhotosUploaded();
	}

	// 选择某一类照片：拍照或从相册选
	private void choosePhoto(int photoType) {
		// 子类在审核通过时隐藏上传图标，此时不能再更换照片
		if (getCloudImageView(photoType).getVisibility() != View.VISIBLE) {
			// A hidden cloud icon means the slot is locked, so the tap only shows a toast, and
			// neither the slot nor the path changes.
			ViewUtil.showCustomToast(this, PHOTO_NAMES[photoType] + "已审核通过");
			return;
		}
		mPhotoType = photoType;
		// Each attempt gets its own file in the disk-cache upload folder, named from the current
		// milliseconds followed by _publish.jpg.
		mPhotoPath = SessionManager.getInstance().getDiskCachePath() + RFConstant.UPLOAD_DIR_IMAGE
				+ System.currentTimeMillis() + "_publish.jpg";
		ImageBitmap.choosePhotoDialog(this, mPhotoPath);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Drops results with other request codes, cancelled picks, and cases where no slot or path
		// is pending, such as a recreation with nothing saved.
		if ((requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO)
				|| resultCode != Activity.RESULT_OK || mPhotoType < 0 || TextUtils.isEmpty(mPhotoPath)) {
			return;
		}

		// Copying, compressing and decoding work on disk files and large bitmaps, so they run off
		// the main thread. requestCode and data are final so the task can read them.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// 相册选的图片先复制到 mPhotoPath，拍照的照片已经写在 mPhotoPath
				if (requestCode == REQUEST_PICK_PHOTO) {
					Uri uri = data == null ? null : data.getData();
					if (uri == null) {
						return null;
					}
					String pickPath = ImageBitmap.getPath(uri);
					if (TextUtils.isEmpty(pickPath)) {
						return null;
					}
					FileUtils.copyFile(pickPath, mPhotoPath);
				}
				// Covers a camera that returned OK without writing the file, and a failed copy.
				// With no file the task returns null, which leads to the retry toast.
				if (!new File(mPhotoPath).isFile()) {
					return null;
				}
				// A compression failure is only logged; the uncompressed file is still decoded and
				// used.
				try {
					// 压缩图片
					ImageUtils.compressBitmap(mPhotoPath);
				} catch (Exception e) {
					LogUtils.e("压缩图片失败：" + e.getMessage());
				}
				// decodeFile gives null for an unreadable image, and onPostExecute treats that
				// like a missing photo.
				return BitmapFactory.decodeFile(mPhotoPath);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null || isFinishing()) {
					ViewUtil.showCustomToast(ChezhuZhengjianBaseActivity.this, "没有取得照片，请重试");
					return;
				}
				// The base64 is made from the decoded bitmap, not from the file, and is stored
				// before uploadPhoto reads it through getMap.
				mPhotoBase64 = ImageUtils.bitmapToBase64(bitmap);
				// This reads the mPhotoType field at this point, which is the slot that
				// choosePhoto set before the dialog opened.
				getPhotoImageView(mPhotoType).setImageBitmap(bitmap);
				uploadPhoto();
			}
		}.execute();
	}

	/**
	 * 上传的参数：当前照片类型对应的参数名和照片的 base64。子类可再加入其他参数（如 carId）
	 */
	protected HashMap<String, Object> getMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The range check keeps an unset slot (-1) from indexing the array; the map is then
		// returned empty.
		if (mPhotoType >= 0 && mPhotoType < PHOTO_KEYS.length) {
			map.put(PHOTO_KEYS[mPhotoType], mPhotoBase64);
		}
		return map;
	}

	/**
	 * 当前照片上传成功的提示
	 */
	protected String getUploadSuccessfulToastMsg() {
		if (mPhotoType >= 0 && mPhotoType < PHOTO_NAMES.length) {
			return PHOTO_NAMES[mPhotoType] + "上传成功";
		}
		return "上传成功";
	}

	/**
	 * 上传成功后在本地把当前照片的状态改为待审核（服务端的最新状态随后由子类重新获取）
	 */
	protected void setUploadStatus() {
		// Same range check as getMap. Only the local label changes here; no request is sent.
		if (mPhotoType < 0 || mPhotoType >= PHOTO_KEYS.length) {
			return;
		}
		getStatusTextView(mPhotoType).setText("待审核");
	}

	/**
	 * Types 0 to 3 each have their own case, and every other value, including 4, gets the
	 * insurance view.
	 */
	private ImageView getPhotoImageView(int photoType) {
		switch (photoType) {
		case PHOTO_TYPE_SFZ_ZM:
			return mSfzZmImageView;
		case PHOTO_TYPE_SFZ_FM:
			return mSfzFmImageView;
		case PHOTO_TYPE_XSZ_ZY:
			return mXszZyImageView;
		case PHOTO_TYPE_XSZ_FY:
			return mXszFyImageView;
		default:
			return mQxImageView;
		}
	}

	/**
	 * choosePhoto checks this view's visibility to decide whether a slot may still be replaced.
	 */
	private ImageView getCloudImageView(int photoType) {
		switch (photoType) {
		case PHOTO_TYPE_SFZ_ZM:
			return mSfzZmCloudImageView;
		case PHOTO_TYPE_SFZ_FM:
			return mSfzFmCloudImageView;
		case PHOTO_TYPE_XSZ_ZY:
			return mXszZyCloudImageView;
		case PHOTO_TYPE_XSZ_FY:
			return mXszFyCloudImageView;
		default:
			return mQxCloudImageView;
		}
	}

	private TextView getStatusTextView(int photoType) {
		switch (photoType) {
		case PHOTO_TYPE_SFZ_ZM:
			return mSfzZmStatusTextView;
		case PHOTO_TYPE_SFZ_FM:
			return mSfzFmStautsTextView;
		case PHOTO_TYPE_XSZ_ZY:
			return mXszZyStatusTextView;
		case PHOTO_TYPE_XSZ_FY:
			return mXszFyStatusTextView;
		default:
			return mQxStatusTextView;
		}
	}

	/**
	 * 上传 getMap() 中当前的照片
	 */
	protected abstract void uploadPhoto();

	/**
	 * 返回时调用：证件未传完时提示，否则关闭界面
	 */
	protected abstract void checkAllPhotosUploaded();
}
