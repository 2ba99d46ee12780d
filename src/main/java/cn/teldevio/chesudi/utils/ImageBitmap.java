/*
 * Lets the user choose between the camera and the gallery for an image, and turns a gallery result
 * into a file path. choosePhotoDialog starts the chosen intent with
 * activity.startActivityForResult. The result therefore arrives in that Activity's
 * onActivityResult with request code 1 for the camera or 2 for the gallery. A gallery Uri can then
 * be passed to getPath.
 */
package cn.teldevio.chesudi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.project.utils.IntentUtils;
import cn.teldevio.project.utils.URIUtils;

/**
 * 选择图片：拍照或从相册选取
 */
public class ImageBitmap {

	/** 拍照的请求码，照片写到传入的路径 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	/** 相册选图的请求码，结果的 getData() 为图片 Uri */
	private static final int REQUEST_PICK_PHOTO = 2;

	/**
	 * 弹出“拍照 / 从相册选择”对话框。拍照以请求码 1 启动，照片保存到 photopath；
	 * 相册以请求码 2 启动。结果都回到 activity 的 onActivityResult。
	 */
	public static void choosePhotoDialog(final Activity activity, final String photopath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.choose_picture_dialog, null);
		builder.setView(view);
		final Dialog dialog = builder.create();
		// Touching outside the dialog closes it without starting anything.
		dialog.setCanceledOnTouchOutside(true);

		view.findViewById(R.id.btn_takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed after each start, so one tap launches at most one
				// picker.
				activity.startActivityForResult(IntentUtils.buildTakePhotoIntent(photopath), REQUEST_TAKE_PHOTO);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_pickPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(IntentUtils.buildPickPhotoIntent(), REQUEST_PICK_PHOTO);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 相册返回的 Uri 转为本地文件路径，失败返回 null
	 */
	public static String getPath(Uri uri) {
		// Uses the application-wide ClientApp.sContext rather than an Activity, so any class
		// holding only the Uri can call it.
		return URIUtils.getPickPhotoPath(ClientApp.sContext, uri);
	}
}
