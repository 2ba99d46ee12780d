/*
 * Builds custom Android dialogs from inflated layouts: one with left and right buttons, one with a
 * single button, each with an optional title and a body whose gravity can be set. The shorter
 * overloads fill in Gravity.CENTER and delegate; the single-button overload also makes the dialog
 * cancelable. Button clicks only pass the shown Dialog to an OnDialogButtonClickListener, and
 * nothing here dismisses it, so closing the dialog is left to the listener.
 */
package cn.teldevio.chesudi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;

/**
 * 自定义对话框工具类
 */
public final class DialogUtil
{
	public static void showDialog(Context cxt, String title, String context,
			String leftButton, String rightButton, final OnDialogButtonClickListener l)
	{
		showDialog(cxt, title, context, leftButton, rightButton, Gravity.CENTER, l);
	}
	public static void showDialog(Context cxt, String title, String context,
			String leftButton, String rightButton,int contextGravity, final OnDialogButtonClickListener l)
	{
		// The dialog is shown before its window content is replaced with the inflated layout, so
		// that layout takes the place of the default AlertDialog frame; back presses and outside
		// touches both close it.
		final Dialog dialog = new AlertDialog.Builder(cxt).create();
		View v = View.inflate(cxt, R.layout.zuke_auth_dialog, null);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(v);

		// 标题
		TextView tvTitle = (TextView) v.findViewById(R.id.zuke_auth_dlg_title);
		// A null or empty title hides the title view with GONE instead of leaving a blank header.
		if (TextUtils.isEmpty(title))
		{
			tvTitle.setVisibility(View.GONE);
		} else
		{
			tvTitle.setText(title);
		}

		// 内容
		TextView tvBody = (TextView) v.findViewById(R.id.zuke_auth_dlg_context);
		tvBody.setGravity(contextGravity);
		tvBody.setText(context);

		// 左侧按钮
		TextView btnLeft = (TextView) v.findViewById(R.id.zuke_auth_dlg_btn_left);
		btnLeft.setText(leftButton);
		btnLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null listener is allowed, and the button then does nothing.
				if (l != null)
				{
					l.onLeftBtnClick(dialog);
				}
			}
		});

		// 右侧按钮
		TextView btnRight = (TextView) v.findViewById(R.id.zuke_auth_dlg_btn_right);
		btnRight.setText(rightButton);
		btnRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (l != null)
				{
					l.onRightBtnClick(dialog);
				}
			}
		});

		dialog.show();
	}

	/**
	 * No-op defaults let a caller override only the callbacks for the buttons its dialog actually
	 * has.
	 */
	public static abstract class OnDialogButtonClickListener
	{
		public void onLeftBtnClick(Dialog dlg)
		{
		}

		public void onRightBtnClick(Dialog dlg)
		{
		}

		public void onSingleBtnClick(Dialog dlg)
		{
		}
	}

	/**
	 * 对话框显示
	 *
	 * @param cxt
	 * @param title
	 * @param context
	 * @param l
	 */
    public static void showDialog(Context cxt, String title, String context,
			String singleButton, final OnDialogButtonClickListener l) {
		showDialog(cxt, title, context, singleButton, true, Gravity.CENTER, l);
	}

	public static void showDialog(Context cxt, String title, String content,
			String singleButton, boolean cancelable, int contextGravity,
			final OnDialogButtonClickListener l) {
		final Dialog dialog = new AlertDialog.Builder(cxt).create();
		View v = View.inflate(cxt, R.layout.common_dialog_singlebtn, null);
		// One flag drives both back-key cancelling and outside-touch cancelling; with false, the
		// dialog stays up until code dismisses it.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		dialog.getWindow().setContentView(v);

		// 标题
		TextView tvTitle = (TextView) v.findViewById(R.id.comm_dlg_title);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		// 内容
		TextView tvBody = (TextView) v.findViewById(R.id.comm_dlg_content);
		tvBody.setText(content);
		tvBody.setGravity(contextGravity);

		// 单个按钮
		TextView btnSingle = (TextView) v.findViewById(R.id.comm_dlg_btn);
		btnSingle.setText(singleButton);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onSingleBtnClick(dialog);
				}
			}
		});
	}
}
