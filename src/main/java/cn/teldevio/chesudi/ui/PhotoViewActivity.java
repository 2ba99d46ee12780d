/*
 * Shows one image full screen in a zoomable PhotoView, loaded from the Intent's "uri" extra
 * through BitmapHelper's shared BitmapUtils, and closes when the image is tapped.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;
import android.view.View;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.utils.UHelper;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏查看一张图片（车况图片），可缩放。Intent 中 "uri" 为图片地址；点击图片关闭。
 */
public class PhotoViewActivity extends UIParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);

		String uri = getIntent().getStringExtra("uri");
		// A missing or blank uri, or the literal string "null", closes the screen with a toast
		// before any view is set up.
		if (!Utils.isNonBlankString(uri) || "null".equals(uri)) {
			UHelper.showToast(this, "图片地址为空");
			finish();
			return;
		}

		PhotoView photoView = (PhotoView) findViewById(R.id.activity_photo_view_image);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		// Loading is handed to the bitmap utility, which fills the PhotoView once the image is
		// available.
		BitmapHelper.getBaseBitmapUtils().display(photoView, uri);
	}
}
