/*
 * ListView that sizes itself to the total height of all rows, for use inside a ScrollView.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：高度按全部条目撑开，不自己滚动，由外层 ScrollView 滚动。
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加最大尺寸，让 ListView 量出所有条目的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The mode takes the top two bits of a MeasureSpec, so Integer.MAX_VALUE >> 2 is the
		// largest size it can hold.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
