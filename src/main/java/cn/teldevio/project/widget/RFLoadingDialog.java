/*
 * Dialog that shows a loading layout. Only the three-argument constructor stores the context and
 * identify, sets the layout and keeps outside touches from closing the dialog.
 */
package cn.teldevio.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teldevio.androidlib.R;

public class RFLoadingDialog extends Dialog {
	private Context mContext;
	private String mIdentify;

	public RFLoadingDialog(Context context, String identify) {
		super(context);
	}

	public RFLoadingDialog(Context context, String identify, int theme) {
		super(context, theme);
		mContext = context;
		mIdentify = identify;
		// Only outside touches are blocked; cancelable stays at the Dialog default, so the back
		// key can still cancel.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dilog_loading);
		
		
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	protected RFLoadingDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

}
