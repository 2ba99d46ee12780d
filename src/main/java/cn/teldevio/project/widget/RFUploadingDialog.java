/*
 * Dialog with a titled upload layout and a progress bar. The two-argument constructor builds the
 * content, and cancelling shows the identify string as a toast. setProgress updates the bar.
 */
package cn.teldevio.project.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import cn.teldevio.project.utils.UHelper;

import com.teldevio.androidlib.R;

public class RFUploadingDialog extends Dialog {
	private Context mContext;
	private String mIdentify;
	private ProgressBar progressBar;

	public RFUploadingDialog(Context context, String identify) {
		super(context);
		mContext = context;
		mIdentify = identify;
		setCanceledOnTouchOutside(false);
		setTitle(mContext.getString(R.string.rflib_uploading));
		setContentView(R.layout.dilog_loading2);
		progressBar=(ProgressBar) this.findViewById(R.id.progressBar);
		
		
		
		// mIdentify is passed to showToast as the toast text.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				UHelper.showToast(mContext, mIdentify);	
			}
		});
	}

	public RFUploadingDialog(Context context, int theme) {
		super(context, theme);
		
	}

	protected RFUploadingDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	/**
	 * Does nothing when progressBar is null. That is the case for dialogs built with the theme or
	 * cancelable constructors, since they never set the layout or look the bar up.
	 */
	public void setProgress(int value){
		if (progressBar!=null) {
			progressBar.setProgress(value);
		}
	}
}
