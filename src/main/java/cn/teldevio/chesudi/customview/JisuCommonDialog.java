/*
 * Builds a message-only dialog through static factories and closes it on its own after a delay,
 * 1500 ms unless another is given.
 */
package cn.teldevio.chesudi.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

/**
 * 通用对话框，显示信息用，显示一段时间后自动消失
 * 
 * 
 */
public class JisuCommonDialog extends Dialog {

	/**
	 * Private, so instances come only from buildMsgDialog, which fills in the text views found
	 * here.
	 */
	private JisuCommonDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_jisu_common);
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		mMsg1 = (TextView) findViewById(R.id.dialog_jisu_common_msg1);
		mMsg2 = (TextView) findViewById(R.id.dialog_jisu_common_msg2);
	}

	public static JisuCommonDialog buildMsgDialog(Context context, String msg) {
		return buildMsgDialog(context, msg, 1500);
	}

	public static JisuCommonDialog buildMsgDialog(Context context, String msg,
			long last) {
		final JisuCommonDialog dialog = new JisuCommonDialog(context,
				R.style.rflib_request_Dialog);
		dialog.mMsg1.setVisibility(View.VISIBLE);
		dialog.mMsg1.setText(msg);
		dialog.mMsg2.setVisibility(View.GONE);
		dialog.mLast = last;
		// The timer starts when the dialog is built, not when it is shown, so a dialog shown later
		// stays up for less than last milliseconds.
		dialog.mMsg1.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, last);
		return dialog;
	}

	private TextView mMsg1;
	private TextView mMsg2;

	private long mLast;
}
