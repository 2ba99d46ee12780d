/*
 * Shows a waiting dialog in one of two modes set by setMode and reports user cancellation to a
 * listener. Search mode shows the animation and a cancel icon. Tapping the icon, or a back press
 * that cancels the dialog, dismisses it and calls onJisuCancel. Request mode hides both and
 * swallows back presses while shown.
 */
package cn.teldevio.chesudi.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

/**
 * 提示可以取消的对话框，有两种模式：
 * 
 * 1. 搜索车辆模式，对话框显示动画，同时有取消按钮 2. 请求模式，不显示动画和取消按钮，不可以手动取消
 * 
 * 
 */
public class JisuLoadingDialog extends Dialog {

	/**
	 * 对话框的模式：搜索模式或者是请求模式
	 */
	public final static int MODE_SEARCH = 1;
	public final static int MODE_QINGQIU = 2;

	public JisuLoadingDialog(Context context, int theme,
			OnJisuCancelListener cancelListener) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_jisu_loading);
		// A back press in search mode reaches here through Dialog's cancel, so it follows the same
		// path as tapping the icon.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				clickCancel();
			}
		});
		mCancelListener = cancelListener;
		mCancel = (ImageView) findViewById(R.id.dialog_jisu_loading_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			// 点击取消
			@Override
			public void onClick(View v) {
				clickCancel();
			}
		});
		mLoadingIcon = (ImageView) findViewById(R.id.dialog_jisu_loading_icon);

		AnimationDrawable anim = (AnimationDrawable) mLoadingIcon
				.getBackground();
		// Started once here for both modes; request mode only hides the icon.
		anim.start();

		mMsg1 = (TextView) findViewById(R.id.dialog_jisu_loading_msg1);
		mMsg2 = (TextView) findViewById(R.id.dialog_jisu_loading_msg2);
		
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (isQingqiuMode()) {
						// Returning true consumes the back key, so the dialog cannot be cancelled
						// while it is shown in request mode.
						return true;
					}
				}
				return false;
			}
		});
	}

	private void clickCancel() {
		if (isShowing()) {
			dismiss();
		}
		// Only search mode notifies. Before setMode is called, mMode is 0, so cancelling just
		// dismisses.
		if (mCancelListener != null && mMode == MODE_SEARCH) {
			mCancelListener.onJisuCancel();
		}
	}

	private int mMode;
	private OnJisuCancelListener mCancelListener;

	private TextView mMsg1;
	private TextView mMsg2;

	private ImageView mCancel;
	private ImageView mLoadingIcon;

	/**
	 * Dismisses a dialog that is showing, so callers must call show() again after changing mode.
	 */
	public void setMode(int mode) {
		if (isShowing()) {
			dismiss();
		}
		mMode = mode;
		if (mode == MODE_SEARCH) {
			mLoadingIcon.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.VISIBLE);
			mMsg1.setText("\u6b63\u5728\u67e5\u627e\u7b26\u5408\u6761\u4ef6\u7684\u8f66\u8f86");
			mMsg2.setText("\u8bf7\u8010\u5fc3\u7b49\u5f85");
		} else if (mode == MODE_QINGQIU) {
			mLoadingIcon.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
			mMsg1.setText("\u6b63\u5728\u6536\u96c6\u8f66\u8f86\u4fe1\u606f");
			mMsg2.setText("\u7b49\u5f85\u53d1\u9001...");
		}
	}
	
	private boolean isQingqiuMode(){
		return mMode == MODE_QINGQIU && isShowing();
	}

	public static interface OnJisuCancelListener {
		public void onJisuCancel();
	}
}
