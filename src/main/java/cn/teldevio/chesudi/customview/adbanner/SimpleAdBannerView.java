/*
 * Shows at most one ad image above a list, sized from its own width, and hides it when there is
 * nothing to show. setAd stores the ad and scene id and decides visibility. The click handler
 * reads those same fields, logs the scene, and passes the stored ad to the listener.
 */
package cn.teldevio.chesudi.customview.adbanner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teldevio.chesudi.bitmaploader.BitmapHelper;
import cn.teldevio.chesudi.entity.Ad;
import cn.teldevio.chesudi.utils.Utils;

import com.lidroid.xutils.util.LogUtils;

/**
 * 场景租车列表头部的单张广告图。没有广告（或广告没有图片）时不占高度。
 * 点击时把这条广告交给 OnSimpleAdItemClickListener。
 */
public class SimpleAdBannerView extends FrameLayout {

	/**
	 * 广告点击回调
	 */
	public interface OnSimpleAdItemClickListener {
		void onAdItemClick(Ad ad);
	}

	/**
	 * 图片高度与宽度之比，和首页广告 banner 一样（宽 360dp 时高 150dp）
	 */
	private static final float HEIGHT_RATIO = 150f / 360f;

	private ImageView mImageView;
	private Ad mAd;
	/** 广告所属的场景id，点击时记入日志 */
	private int mSceneId;
	private OnSimpleAdItemClickListener mListener;

	public SimpleAdBannerView(Context context) {
		super(context);
		// Height is always width times HEIGHT_RATIO, whatever the height spec says. For example, a
		// width of 1080px gives a height of 450px.
		mImageView = new ImageView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				setMeasuredDimension(width, (int) (width * HEIGHT_RATIO));
			}
		};
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.d("点击场景" + mSceneId + "的广告");
				if (mListener != null && mAd != null) {
					mListener.onAdItemClick(mAd);
				}
			}
		});
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The image starts GONE, so the header takes no height until setAd supplies an ad with an
		// image URL.
		mImageView.setVisibility(View.GONE);
	}

	/**
	 * @param ad 场景的广告，可以为 null（内置场景没有广告）
	 * @param sceneId 场景id
	 */
	public void setAd(Ad ad, int sceneId) {
		mAd = ad;
		mSceneId = sceneId;
		// A blank image URL hides the image exactly as a null ad does.
		if (ad != null && Utils.isNonBlankString(ad.getImgUrl())) {
			mImageView.setVisibility(View.VISIBLE);
			BitmapHelper.getBaseBitmapUtils().display(mImageView, ad.getImgUrl());
		} else {
			mImageView.setVisibility(View.GONE);
		}
	}

	public void setOnSimpleAdItemClickListener(OnSimpleAdItemClickListener listener) {
		mListener = listener;
	}
}
