/*
 * Lets a user photograph a vehicle for an order and upload the photos they keep checked. Four
 * fixed slots (indexes 0 to 3) and an open-ended list of extra photos are filled through the
 * camera. Each tap records the target slot in mtype and a target file in path, and
 * onActivityResult compresses that file off the main thread before next() shows it and stores an
 * UpLoadPhoto entry. Fixed-slot entries live in list_path, and extra ones live in list_path_2,
 * which the adapter displays. The upload button gathers every selected entry and sends them one
 * request at a time, each starting only after the previous one succeeds.
 */
package cn.teldevio.chesudi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.adapter.TakeCheKuangAdapter;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.customview.CustomListView;
import cn.teldevio.chesudi.entity.UpLoadPhoto;
import cn.teldevio.chesudi.finals.RFConstant;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.DensityUtil;
import cn.teldevio.project.utils.ImageUtils;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.MapUtils;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadCheKuangActivity extends UIParent implements
		View.OnClickListener {
	private TextView tv_middle, tv_right;
	private ImageView img_left;

	/**
	 * Fixed-slot previews. When slot 0 to 3 receives a photo, next() resizes the matching preview,
	 * and hides the matching one of img_1 to img_4.
	 */
	private ImageView img_chetou, img_chewei, img_zuoce, img_youce, img_more,
			img_1, img_2, img_3, img_4;
	private CustomListView c_listview;

	/**
	 * Slot codes stored in mtype. Codes 1 to 4 map to UpLoadPhoto indexes 0 to 3 in next(), and
	 * code 5 appends to the extra list.
	 */
	private final int TYPE_CHETOU = 1;
	private final int TYPE_CHEWEI = 2;
	private final int TYPE_ZUOCE = 3;
	private final int TYPE_YOUCE = 4;
	private final int TYPE_MORE = 5;
	/**
	 * Slot of the pending camera capture. It is saved with path in onSaveInstanceState so it
	 * survives the activity being recreated while the camera is open.
	 */
	private int mtype;

	private TakeCheKuangAdapter adapter;
	/**
	 * Extra photos, indexed from 4 upward. The same list object is passed to the adapter on every
	 * capture.
	 */
	private ArrayList<UpLoadPhoto> list_path_2;
	/**
	 * Fixed-slot photos, at most one per index 0 to 3 because replaceFixedPhoto drops the earlier
	 * entry first. Their order follows capture order, not index.
	 */
	private ArrayList<UpLoadPhoto> list_path;

	private ImageView img_select_1, img_select_2, img_select_3, img_select_4;

	/**
	 * Checkbox states for slots 0 to 3, all checked at start. A photo taken later copies the
	 * current state, and toggling a checkbox also flips the stored photo's flag.
	 */
	private boolean isSelected_1 = true;
	private boolean isSelected_2 = true;
	private boolean isSelected_3 = true;
	private boolean isSelected_4 = true;
	private String orderId;
	/**
	 * File path of the capture in progress. It is set in takePhoto before the camera starts and
	 * read again in onActivityResult.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity may be recreated while the camera app is in front, so the pending path and
		// slot set by takePhoto are restored here.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			mtype = savedInstanceState.getInt("mtype");
		}
		setContentView(R.layout.loadchekuang);
		orderId = getIntent().getStringExtra("orderId");
		// Without an order id there is nothing to upload against, so the screen closes before any
		// view is bound.
		if (StringUtils.isEmpty(orderId)) {
			finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putInt("mtype", mtype);
	}

	private void initView() {

		adapter = new TakeCheKuangAdapter(this);
		list_path_2 = new ArrayList<UpLoadPhoto>();
		list_path = new ArrayList<UpLoadPhoto>();

		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_right = (TextView) findViewById(R.id.tv_right);

		img_left = (ImageView) findViewById(R.id.img_left);

		img_chetou = (ImageView) findViewById(R.id.img_chetou);
		img_chewei = (ImageView) findViewById(R.id.img_chewei);
		img_zuoce = (ImageView) findViewById(R.id.img_zuoce);
		img_youce = (ImageView) findViewById(R.id.img_youce);
		img_more = (ImageView) findViewById(R.id.img_more);

		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		img_4 = (ImageView) findViewById(R.id.img_4);

		c_listview = (CustomListView) findViewById(R.id.c_listview);
		c_listview.setAdapter(adapter);

		tv_middle.setText(getString(R.string.paise_chekuang));
		tv_right.setText(getString(R.string.shangchuan_fuwuqi));
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextSize(12.0f);

		img_select_1 = (ImageView) findViewById(R.id.img_select_1);
		img_select_2 = (ImageView) findViewById(R.id.img_select_2);
		img_select_3 = (ImageView) findViewById(R.id.img_select_3);
		img_select_4 = (ImageView) findViewById(R.id.img_select_4);

		img_select_1.setOnClickListener(this);
		img_select_2.setOnClickListener(this);
		img_select_3.setOnClickListener(this);
		img_select_4.setOnClickListener(this);

		img_left.setOnClickListener(this);

		img_chetou.setOnClickListener(this);
		img_chewei.setOnClickListener(this);
		img_zuoce.setOnClickListener(this);
		img_youce.setOnClickListener(this);
		img_more.setOnClickListener(this);

		tv_right.setOnClickListener(this);
	}

	
	/**
	 * 切换指定位置照片的选中状态
	 * 
	 * @param index
	 */
	public void photoSeLected(int index) {
		// Only the first entry whose index matches is flipped. If the slot has no photo yet,
		// nothing changes here, and the slot's checkbox flag alone decides the state a later
		// capture gets.
		if (list_path != null) {
			for (int i = 0; i < list_path.size(); i++) {
				UpLoadPhoto upLoadPhoto = list_path.get(i);
				if (upLoadPhoto.getIndex() == index) {
					if (upLoadPhoto.isSelected()) {
						upLoadPhoto.setSelected(false);
						list_path.set(i, upLoadPhoto);
						break;
					} else {
						upLoadPhoto.setSelected(true);
						list_path.set(i, upLoadPhoto);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;

		// Selected fixed-slot photos are added first, then selected extras, so the uploads run in
		// that order.
		case R.id.tv_right:
			
			ArrayList<UpLoadPhoto> list_upload = new ArrayList<UpLoadPhoto>();
			
			if (list_path != null) {
				for (int i = 0; i < list_path.size(); i++) {
					if (list_path.get(i).isSelected()) {
						list_upload.add(list_path.get(i));
					}
				}
			}
			
			// Extras are read back from the adapter's list, which is the same list_path_2 object
			// passed to it in next().
			ArrayList<UpLoadPhoto> mlist = adapter.getList();
			if (mlist != null) {
				for (int i = 0; i < mlist.size(); i++) {
					if (mlist.get(i).isSelected()) {
						list_upload.add(mlist.get(i));
					}
				}
			}
			
			uploadPhoto(list_upload);
			break;

		case R.id.img_chetou:
			mtype = TYPE_CHETOU;
			takePhoto();
			break;
		case R.id.img_select_1:
			if (isSelected_1) {
				isSelected_1 = false;
				img_select_1.setImageResource(R.drawable.checkbox_unselect);
			} else {
				isSelected_1 = true;
				img_select_1.setImageResource(R.drawable.checkbox_1);
			}

			// Keeps the stored photo in step with the checkbox. For example, unchecking slot 0
			// after a capture sets that photo's selected flag to false, so the upload skips it.
			photoSeLected(0);
			break;
		case R.id.img_chewei:
			mtype = TYPE_CHEWEI;
			takePhoto();
			break;
		case R.id.img_select_2:
			if (isSelected_2) {
				isSelected_2 = false;
				img_select_2.setImageResource(R.drawable.checkbox_unselect);
			} else {
				isSelected_2 = true;
				img_select_2.setImageResource(R.drawable.checkbox_1);
			}

			photoSeLected(1);
			
			break;
		case R.id.img_zuoce:
			mtype = TYPE_ZUOCE;
			takePhoto();
			break;
		case R.id.img_select_3:
			if (isSelected_3) {
				isSelected_3 = false;
				img_select_3.setImageResource(R.drawable.checkbox_unselect);
			} else {
				isSelected_3 = true;
				img_select_3.setImageResource(R.drawable.checkbox_1);
			}
			photoSeLected(2);
			break;
		case R.id.img_youce:
			mtype = TYPE_YOUCE;
			takePhoto();
			break;
		case R.id.img_select_4:
			if (isSelected_4) {
				isSelected_4 = false;
				img_select_4.setImageResource(R.drawable.checkbox_unselect);
			} else {
				isSelected_4 = true;
				img_select_4.setImageResource(R.drawable.checkbox_1);
			}
			photoSeLected(3);
			break;
		case R.id.img_more:
			mtype = TYPE_MORE;
			takePhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title uploadPhoto
	 * @return void
	 * @param list_upload 是选中要上传的图片集合
	 * 
	 */
	private void uploadPhoto(ArrayList<UpLoadPhoto> list_upload) {
		// An empty selection only shows a toast. Otherwise the chain starts at position 0 of the
		// gathered list.
		if ((list_upload == null) || (list_upload.size() == 0)) {
			UHelper.showToast(this, R.string.qxz_tupian);
			return;
		}
		loadCheKuang(0, list_upload);
	}

	/**
	 * @Title loadCheKuang
	 * @return void
	 * @param index 当前上传的图片位置，成功后依次上传下一张
	 */
	private void loadCheKuang(final int index, final ArrayList<UpLoadPhoto> list) {
		
		// Each call sends one photo: the file is decoded and encoded as Base64. An empty path or
		// an empty encoding returns without a request, which ends the chain so later photos are
		// not sent.
		String path = list.get(index).getPath();
		LogUtils.i("上传的图片路径 为-- >" + path);
		if (StringUtils.isEmpty(path)) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeFile(path);
		String identity = ImageUtils.bitmapToBase64(bmp);
		if (StringUtils.isEmpty(identity) || list == null || list.size() == 0) {
			return;
		}

		// Each request gets its own callback bound to this activity, with a loading dialog enabled
		// while it runs.
		RFRequestCallBack callBack = new RFRequestCallBack(this,
				"https://api.rental.example/index.php?r=order/carCurrentPic");
		RFRequestManager manager = RFRequestManager.getInstance();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("carCurrentPic", identity);
		map.put("orderId", orderId);

		callBack.setLoadingDialogEnable(true);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onRequestSuccess(RFResponse res) {
				// If the status is false, the chain stops here with the server's message, and later
				// photos are not sent.
				boolean status = res.getBoolean("status");
				if (status) {
					// The chain advances through the success callback. With 3 photos, the calls
					// for index 0 and 1 start the next request, and index 2, the last, shows the
					// success toast and closes the screen.
					if (index < list.size() - 1) {
						loadCheKuang(index + 1, list);
					} else {
						UHelper.showToast(LoadCheKuangActivity.this,
								R.string.upload_succeed);
						finish();
					}
				} else {
					UHelper.showToast(LoadCheKuangActivity.this, res.getString("result", "msg"));
				}
			}

			@Override
			public void onRequestFailure() {
				
				
			}
		});
		// The parameter map goes through MapUtils.map2Map and is posted with the current session
		// token.
		manager.post(MapUtils.map2Map(map), callBack, SessionManager
				.getInstance().getToken());
	}

	private void takePhoto() {
		// The millisecond timestamp gives each capture its own file name in the upload image
		// folder of the disk cache.
		path = SessionManager.getInstance().getDiskCachePath()
				+ RFConstant.UPLOAD_DIR_IMAGE + System.currentTimeMillis()
				+ "_publish.jpg";

		Intent intent = IntentUtils.buildTakePhotoIntent(path);
		// Request code 1 is not checked in onActivityResult, which handles any result that comes
		// back OK.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("requestCode == " + requestCode + "resultCode == "
				+ resultCode + "___________________");
		// Compression runs on a worker thread. The view update then runs in onPostExecute on the
		// main thread, and only if a regular file exists at path.
		if (resultCode == Activity.RESULT_OK) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					ImageUtils.compressBitmap(path);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					if (isExists(path)) {
						LogUtils.i("photo path  == " + path + "\n");
						next(path);
					}
				}
			}.execute();
		}
	}

	/**
	 * True only for a non-empty path naming an existing regular file, not a directory.
	 */
	private boolean isExists(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			return file.exists() && file.isFile();
		}
		return false;
	}

	/**
	 * Uses mtype to pick the slot. A fixed slot gets its preview shown, its placeholder hidden and
	 * an entry that replaces the old one. TYPE_MORE appends an entry that starts selected.
	 */
	private void next(String path) {
		if (mtype == TYPE_CHETOU) {
			setImgHeight(img_chetou);
			BitmapHelper.getBaseBitmapUtils().display(img_chetou, path);
			img_1.setVisibility(View.GONE);
			UpLoadPhoto upLoadPhoto = new UpLoadPhoto();
			upLoadPhoto.setIndex(0);
			upLoadPhoto.setPath(path);
			upLoadPhoto.setSelected(isSelected_1);
			// Each capture replaces the slot's earlier entry, and the new photo follows the
			// slot's checkbox state.
			replaceFixedPhoto(upLoadPhoto);
			
		} else if (mtype == TYPE_CHEWEI) {
			setImgHeight(img_chewei);
			BitmapHelper.getBaseBitmapUtils().display(img_chewei, path);
			img_2.setVisibility(View.GONE);
			UpLoadPhoto upLoadPhoto = new UpLoadPhoto();
			upLoadPhoto.setIndex(1);
			upLoadPhoto.setPath(path);
			upLoadPhoto.setSelected(isSelected_2);
			replaceFixedPhoto(upLoadPhoto);
			
		} else if (mtype == TYPE_ZUOCE) {
			setImgHeight(img_zuoce);
			BitmapHelper.getBaseBitmapUtils().display(img_zuoce, path);
			img_3.setVisibility(View.GONE);
			UpLoadPhoto upLoadPhoto = new UpLoadPhoto();
			upLoadPhoto.setIndex(2);
			upLoadPhoto.setPath(path);
			upLoadPhoto.setSelected(isSelected_3);
			replaceFixedPhoto(upLoadPhoto);
			
		} else if (mtype == TYPE_YOUCE) {
			setImgHeight(img_youce);
			BitmapHelper.getBaseBitmapUtils().display(img_youce, path);
			img_4.setVisibility(View.GONE);
			UpLoadPhoto upLoadPhoto = new UpLoadPhoto();
			upLoadPhoto.setIndex(3);
			upLoadPhoto.setPath(path);
			upLoadPhoto.setSelected(isSelected_4);
			replaceFixedPhoto(upLoadPhoto);
			
		} else if (mtype == TYPE_MORE) {
			if (list_path_2 != null) {
				UpLoadPhoto upLoadPhoto = new UpLoadPhoto();
				// Extra indexes continue after the fixed ones: the first extra gets 0 + 4 = 4, and
				// the second gets 1 + 4 = 5.
				upLoadPhoto.setIndex(list_path_2.size()+4);
				upLoadPhoto.setPath(path);
				upLoadPhoto.setSelected(true);
				list_path_2.add(upLoadPhoto);
				
				// The adapter receives the same list again and is told to redraw so the new extra
				// appears.
				adapter.setList(list_path_2);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void replaceFixedPhoto(UpLoadPhoto photo) {
		// Walks backward so that removing an item does not shift positions still to be checked.
		// The new entry is then appended at the end.
		for (int i = list_path.size() - 1; i >= 0; i--) {
			if (list_path.get(i).getIndex() == photo.getIndex()) {
				list_path.remove(i);
			}
		}
		list_path.add(photo);
	}

	public void setImgHeight(ImageView img) {
		int imgHeigh = 0;
		// The height is two thirds of the screen width minus 20 dp of margin. For example, a 1080
		// px wide screen where 20 dp is 60 px gives (1080 - 60) * 2 / 3 = 680 px.
		int w = DensityUtil.deviceWidthPX(this)
				- DensityUtil.dip2px(this, 10 * 2);
		imgHeigh = w * 2 / 3;
		img.getLayoutParams().height = imgHeigh;
	}
}
