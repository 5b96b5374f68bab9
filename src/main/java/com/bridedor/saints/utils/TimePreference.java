/*
 * Preference that edits a time of day through a 24-hour TimePicker dialog and persists it as an
 * "hour:minute" string. onSetInitialValue parses the stored value into hour and minute.
 * onCreateDialogView builds the picker, onBindDialogView loads those values into it, and
 * onDialogClosed writes back the confirmed choice.
 */
package com.bridedor.saints.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {

	/** The time value ({@code hour:minute}) reflected by this preference. */
	private String time;

	/** Hour part of this preference's time value. */
	private int hour = 0;

	/** Minute part of this preference's time value. */
	private int minute = 0;

	/** TimePicker in this preference's dialog, used to choose the time. */
	private TimePicker timePicker = null;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.time = "00:00";

		this.setPositiveButtonText("Modifier");
		this.setNegativeButtonText("Annuler");
	}

	/**
	 * Both parsers throw on a non-numeric field, and parseMinute also throws on a string with no
	 * colon.
	 */
	private static int parseHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	private static int parseMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	public String getValue() {
		return this.time;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	@Override
	protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);

		return timePicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if(!positiveResult) { return; }

		hour = timePicker.getCurrentHour();
		minute = timePicker.getCurrentMinute();

		// Not zero-padded: 8 and 5 are stored as "8:5", which the parsers read back unchanged.
		time = hour + ":" + minute;

		// The fields are already updated even if a listener rejects the value; only persisting is
		// skipped.
		if (callChangeListener(time)) {
			persistString(time);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		String time;

		// With restoreValue the persisted string wins, falling back to the default or "00:00";
		// otherwise the default is used as given.
		if(restoreValue) {

			if(defaultValue==null) {
				time = getPersistedString("00:00");
			}
			else {
				time = getPersistedString(defaultValue.toString());
			}
		}
		else {
			time = defaultValue.toString();
		}

		hour = parseHour(time);
		minute = parseMinute(time);

		this.time = time;
	}
}
