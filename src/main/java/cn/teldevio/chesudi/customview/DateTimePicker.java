/*
 * Lets the user pick a day, hour and quarter-hour from three spinners and reports each change
 * through a listener. The calendar passed in is kept and changed in place, both when the
 * constructor rounds a minute past 45 up to the next hour and whenever the day spinner moves, so
 * its owner sees the same date. The day spinner always shows seven days centred on that calendar.
 * The hour and minute are held in fields and sent out with the calendar's year, month and day.
 */
package cn.teldevio.chesudi.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;

import cn.teldevio.chesudi.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateTimePicker extends FrameLayout {

	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;

	/**
	 * Reused on every rebuild of the day spinner; index 3 always holds the current mDate.
	 */
	private String[] mDateDisplayValues = new String[7];

	private int mHour;
	private int mMinute;

	private Calendar mDate;

	/**
	 * The callback used to indicate the user changes the date.
	 */
	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month,
				int dayOfMonth, int hourOfDay, int minute);
	}

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public DateTimePicker(Context context, Calendar date) {
		super(context);
		mDate = date;

		// 将分钟换算为分钟选择器的下标
		mHour = date.get(Calendar.HOUR_OF_DAY);
		mMinute = date.get(Calendar.MINUTE);
		// Converts the minute to a spinner index: 1..15 gives 1, 16..30 gives 2, 31..45 gives 3,
		// and 0 or 46..59 gives 0. For example, 20 becomes 2, shown as "30". 50 becomes 0 and the
		// hour moves on by one. Until the minute spinner changes, mMinute holds this index, not
		// minutes.
		if (mMinute <= 15 && mMinute > 0)
			mMinute = 1;
		else if (mMinute > 15 && mMinute <= 30)
			mMinute = 2;
		else if (mMinute > 30 && mMinute <= 45)
			mMinute = 3;
		else {
			if (mMinute > 45) {
				// For example, 10:50 gets 10 minutes added and becomes 11:00, so mHour is read
				// again as 11; at 23:50 the day also rolls over.
				date.add(Calendar.MINUTE, 60 - mMinute);
				mHour = date.get(Calendar.HOUR_OF_DAY);
			}
			mMinute = 0;
		}

		View v = inflate(context, R.layout.dialog, this);

		// day
		mDateSpinner = (NumberPicker) v.findViewById(R.id.np_date);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(6);
		updateDateControl();
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);
		clearFocus(mDateSpinner, false);

		// hour
		mHourSpinner = (NumberPicker) v.findViewById(R.id.np_hour);
		mHourSpinner.setMaxValue(23);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setValue(mHour);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
		clearFocus(mHourSpinner, false);
		// minute
		mMinuteSpinner = (NumberPicker) v.findViewById(R.id.np_minute);
		mMinuteSpinner.setMinValue(0);
		// Eight slots labelled twice over, so values 4 to 7 stand for the same minutes as 0 to 3,
		// and the minute listener maps both halves.
		mMinuteSpinner.setMaxValue(7);
		mMinuteSpinner.setDisplayedValues(new String[] { "00", "15", "30",
				"45", "00", "15", "30", "45" });
		mMinuteSpinner.setValue(mMinute);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		clearFocus(mMinuteSpinner, false);

	}

	private void clearFocus(NumberPicker mDateSpinner, boolean focusable) {
		mDateSpinner.getChildCount();
	}

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The offset from the old slot is applied to mDate: moving from slot 3 to slot 5 adds
			// two days. updateDateControl then re-centres the list so the new date sits in slot 3
			// again.
			mDate.add(Calendar.DATE, newVal - oldVal);
			updateDateControl();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
			// From here on mMinute holds real minutes (0, 15, 30 or 45) instead of the
			// constructor's slot index.
			if (mMinuteSpinner.getValue() == 0 || mMinuteSpinner.getValue() == 4) {
				mMinute = 0;
			} else if (mMinuteSpinner.getValue() == 1
					|| mMinuteSpinner.getValue() == 5) {
				mMinute = 15;
			} else if (mMinuteSpinner.getValue() == 2
					|| mMinuteSpinner.getValue() == 6) {
				mMinute = 30;
			} else if (mMinuteSpinner.getValue() == 3
					|| mMinuteSpinner.getValue() == 7) {
				mMinute = 45;
			}
			onDateTimeChanged();

		}
	};

	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(mDate.getTimeInMillis());
		// 初始默认期望时间的前1-3天
		cal.add(Calendar.DAY_OF_YEAR, -4);

		mDateSpinner.setDisplayedValues(null);

		//为保证每次获取的都是正确时间1--7
		for (int i = 0; i < 7; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			mDateDisplayValues[i] = (String) DateFormat.format("MM\u6708dd\u65e5 EEEE",
					cal);
		}

		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		// Resets to the middle slot, which matches mDate after every rebuild.
		mDateSpinner.setValue(3);
		mDateSpinner.invalidate();
	}

	/**
	 * Set the callback that indicates the date or time has been changed.
	 */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			// Month is Calendar's zero-based month. Minute may still be a slot index if only the
			// day or hour has changed so far.
			mOnDateTimeChangedListener.onDateTimeChanged(this,
					mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
					mDate.get(Calendar.DAY_OF_MONTH), mHour, mMinute);
		}
	}

}
