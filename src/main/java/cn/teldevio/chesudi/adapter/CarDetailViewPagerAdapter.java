/*
 * Pager adapter that shows caller-supplied views, one per page. When a page is created and its
 * view is an ImageView, the adapter loads the image address at the same index into it. The two
 * lists must stay aligned by index, and the page count follows the views list only.
 */
package cn.teldevio.chesudi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teldevio.chesudi.bitmaploader.BitmapHelper;

import java.util.ArrayList;

/**
 * 车辆详情页顶部的车辆照片轮播：每页一个 ImageView，显示到时按同位置的图片地址加载图片
 */
public class CarDetailViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<String> urls = new ArrayList<String>();

	/**
	 * @param views 每张照片的 ImageView
	 * @param urls 与 views 一一对应的图片地址
	 */
	public void setList(ArrayList<View> views, ArrayList<String> urls) {
		// Each null argument keeps the matching current list. The view is not refreshed here.
		if (views != null) {
			this.views = views;
		}
		if (urls != null) {
			this.urls = urls;
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so it is detached from any previous container first;
		// otherwise addView would throw.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// Views beyond the end of the address list are shown without loading an image.
		if (view instanceof ImageView && position < urls.size()) {
			BitmapHelper.getBaseBitmapUtils().display((ImageView) view, urls.get(position));
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
