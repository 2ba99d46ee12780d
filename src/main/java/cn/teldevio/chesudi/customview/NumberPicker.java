/*
 * Subclass of the platform NumberPicker that adds a listener type whose callback receives this
 * subclass. The overload wraps that listener in a platform listener that forwards the old and new
 * values.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择器（省份、字母、颜色、日期/时/分等）。
 * 取值、显示文字由系统 NumberPicker 完成，这里只把值变化的回调换成本类自己的接口，
 * 回调里拿到的 picker 就是这个 NumberPicker。
 */
public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * 值变化回调
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		if (listener == null) {
			// The cast picks the platform overload, because a bare null would match both methods.
			// Passing null clears the listener.
			super.setOnValueChangedListener((android.widget.NumberPicker.OnValueChangeListener) null);
			return;
		}
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
