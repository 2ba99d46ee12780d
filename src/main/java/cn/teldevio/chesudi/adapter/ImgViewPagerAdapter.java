/*
 * Pager adapter whose pages are the caller's own views. Each view is added to the pager when its
 * page is created and removed when the page is destroyed; its content is expected to be loaded
 * already.
 */
package cn.teldevio.chesudi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 车辆管理页的车辆照片轮播：每页显示调用方已经准备好（已加载图片）的一个 View
 */
public class ImgViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> list;

	/**
	 * 页面直接用调用方给的 View，不需要再用 context 生成
	 */
	public ImgViewPagerAdapter(Context mContext) {
		list = new ArrayList<View>();
	}

	/**
	 * null 不处理，保留原来的列表
	 */
	public void setList(ArrayList<View> list) {
		if (list != null) {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent, so it is detached from any previous container before
		// addView, which would otherwise throw.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
