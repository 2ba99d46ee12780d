/*
 * Wraps DateTimePicker in an AlertDialog, keeps the picked moment in one shared calendar and hands
 * it to a listener when confirmed. Each picker change writes year, month, day, hour and minute
 * into mDate. On show, the confirm button is rebound: a time beyond the limit from
 * Utils.get60daysLaterInMillis shows a toast and keeps the dialog open, while any other time is
 * passed on and the dialog closes.
 */
package cn.teldevio.chesudi.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.teldevio.chesudi.utils.Utils;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnShowListener {

	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private DateTimePicker mDateTimePicker;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		// A negative date builds no picker, buttons or show listener.
		if (date >= 0) {
			mDate.setTimeInMillis(date);
			// The picker gets mDate itself, so its rounding and day moves change this dialog's
			// calendar directly. Until a spinner changes, mDate keeps the minute it was given.
			mDateTimePicker = new DateTimePicker(context, mDate);
			setView(mDateTimePicker);
			mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
				@Override
				public void onDateTimeChanged(DateTimePicker view, int year,
						int month, int day, int hour, int minute) {

					// 将分钟选择器的下标换算为分钟数
					if (minute == 1) {
						minute = 15;
					} else if (minute == 2) {
						minute = 30;
					} else if (minute == 3) {
						minute = 45;
					} else if (minute == 4) {
						minute = 0;
					} else if (minute == 5) {
						minute = 15;
					} else if (minute == 6) {
						minute = 30;
					} else if (minute == 7) {
						minute = 45;
					}

					mDate.set(Calendar.YEAR, year);
					mDate.set(Calendar.MONTH, month);
					mDate.set(Calendar.DAY_OF_MONTH, day);
					mDate.set(Calendar.HOUR_OF_DAY, hour);
					mDate.set(Calendar.MINUTE, minute);
					mDate.set(Calendar.SECOND, 0);
					updateTitle(mDate.getTimeInMillis());
				}
			});

			setButton("\u786e\u5b9a", (OnClickListener) null);

			setButton2("\u53d6\u6d88", (OnClickListener) null);

			setOnShowListener(this);

			updateTitle(mDate.getTimeInMillis());
		}
	}

	private void updateTitle(long date) {
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button b = getButton(BUTTON_POSITIVE);
		// Replacing the click handler after show stops AlertDialog's default dismiss, so the
		// dialog stays open on a rejected time.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/*
				 * 在这里判断一下是不是超过二个月
				 */
				long check = Utils.get60daysLaterInMillis();
				if (mDate.getTimeInMillis() > check) {
					Toast.makeText(getContext(), "\u8bf7\u9009\u62e92\u4e2a\u6708\u4ee5\u5185\u7684\u65f6\u95f4",
							Toast.LENGTH_SHORT).show();
				} else {
					if (mOnDateTimeSetListener != null) {
						mOnDateTimeSetListener.OnDateTimeSet(
								DateTimePickerDialog.this,
								mDate.getTimeInMillis());
					}
					dismiss();
				}
			}
		});
	}

}
