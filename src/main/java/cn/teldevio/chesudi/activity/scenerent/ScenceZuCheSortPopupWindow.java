/*
 * Supplies the option lists for a sort popup that extends SortPopupWindow: type 1 gets a
 * transmission filter (unrestricted, automatic, manual), and any other type gets a sort-order
 * list. Each list is built once, cached in its own field, then exposed through mData and returned.
 */
package cn.teldevio.chesudi.activity.scenerent;

import android.content.Context;
import android.view.View;

import cn.teldevio.chesudi.activity.quickrent.SortPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ScenceZuCheSortPopupWindow extends SortPopupWindow {

	public ScenceZuCheSortPopupWindow(Context context, int currentType,
			View refView) {
		super(context, currentType, refView);
	}

	@Override
	protected List<SortItem> build(boolean hasCheling) {
		if (mCurrentType == 1) {
			if (mSort1Datas == null) {
				mSort1Datas = new ArrayList<SortItem>();
				mSort1Datas.add(new SortItem(-2, "不限", true));
				mSort1Datas.add(new SortItem(1, "自动挡"));
				mSort1Datas.add(new SortItem(0, "手动挡"));

			}

			mData = mSort1Datas;
			return mData;
		} else {
			if (mSort2Datas == null) {
				mSort2Datas = new ArrayList<SortItem>();
				mSort2Datas.add(new SortItem(4, "默认排序", true));
				mSort2Datas.add(new SortItem(2, "离我最近"));
				mSort2Datas.add(new SortItem(1, "价格最低"));
				// The car-age option is decided only on the first build; later calls reuse the
				// cached list whatever hasCheling is.
				if (hasCheling) {
					mSort2Datas.add(new SortItem(3, "车龄最新"));
				}
			}

			mData = mSort2Datas;
			return mData;
		}
	}

}
