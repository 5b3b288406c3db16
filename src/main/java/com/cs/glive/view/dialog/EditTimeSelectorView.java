/*
 * 24-hour time editor on top of EditBaseView that reuses the time selector layout. It hides the
 * AM/PM wheel, shows the separator, and drives hour wheels from 0 to 23 and minute wheels from 0
 * to 59. Wheel changes copy the current values into originHour and originMinute, and setOriginHour
 * and setOriginMinute move the wheels the other way. Within this class, selectedHour and
 * selectedMinute are set only once, from the initial values in initContent.
 */
package com.cs.glive.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class EditTimeSelectorView extends EditBaseView {

	private final boolean amPmEnabled = true;
	CustomNumberPicker amPmPicker = null;
	CustomNumberPicker hourPicker = null;
	CustomNumberPicker minutePicker = null;
	
	private boolean canChangeBase = true;
	
	public int selectedHour = 0;
	public int selectedMinute = 0;
	/**
	 * These stay -1 until initContent; after that they track the wheels.
	 */
	public int originHour = -1;
	public int originMinute = -1;

	private String[] twoDigitLabels = { String.format("%02d", 12),
			String.format("%02d", 1), String.format("%02d", 2),
			String.format("%02d", 3), String.format("%02d", 4),
			String.format("%02d", 5), String.format("%02d", 6),
			String.format("%02d", 7), String.format("%02d", 8),
			String.format("%02d", 9), String.format("%02d", 10),
			String.format("%02d", 11), };

	public EditTimeSelectorView(Context context) {
		super(context);
	}

	public EditTimeSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTimeSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setmCanChangeBaseBean(boolean canChange){
		canChangeBase = canChange;
	}

	@Override
	void initState() {

	}

	@Override
	void initHeader() {
	}

	CustomNumberPicker.OnValueChangeListener timeChangeListener = new CustomNumberPicker.OnValueChangeListener() {

		// Reads both wheels whichever one changed, so the picker and value arguments are ignored.
		@Override
		public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
			originHour = hourPicker.getValue();
			originMinute = minutePicker.getValue();
		}
	};

	@Override
	void initListeners() {}

	@Override
	void initContent() {
		FrameLayout content = (FrameLayout) getContentLayout();

		View pickerView = inflater.inflate(R.layout.edit_time_selector, null);
		// The AM/PM container is hidden, but its picker is still looked up and its font scaling is
		// set below.
		pickerView.findViewById(R.id.fl_edit_am_pm_selector).setVisibility(GONE);
		pickerView.findViewById(R.id.time_separate).setVisibility(VISIBLE);
		
		amPmPicker = (CustomNumberPicker) pickerView
				.findViewById(R.id.edit_am_pm_selector);
		hourPicker = (CustomNumberPicker) pickerView
				.findViewById(R.id.edit_time_hour_selector);

		minutePicker = (CustomNumberPicker) pickerView
				.findViewById(R.id.edit_time_minute_selector);
		
		hourPicker.setOnValueChangedListener(timeChangeListener);
		minutePicker.setOnValueChangedListener(timeChangeListener);
		
		hourPicker.setFontSize(ScreenUtil.dipToPx(18.0F));
		minutePicker.setFontSize(ScreenUtil.dipToPx(18.0F));
		
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		
		hourPicker.setValue(0);
		minutePicker.setValue(0);
		
		selectedHour = hourPicker.getValue();
		selectedMinute = minutePicker.getValue();
		
		hourPicker.setWheelItemCount(3);
		minutePicker.setWheelItemCount(3);
		
		originHour = hourPicker.getValue();
		originMinute = minutePicker.getValue();
		
		hourPicker.setmScaleFontSize(false);
		amPmPicker.setmScaleFontSize(false);
		minutePicker.setmScaleFontSize(false);
		
		// Runs the listener once by hand; it reassigns the same values set just above.
		timeChangeListener.onValueChange(null, 0, 0);

		content.addView(pickerView);

	}
	
	/**
	 * Returns the inflated picker layout, the first child of the content area, or null before
	 * initContent has added it.
	 */
	public View getTimeSelector(){
		FrameLayout content = (FrameLayout) getContentLayout();
		if(content.getChildCount() != 0){
			return content.getChildAt(0);
		}
		return null;
	}
	
	/**
	 * Caps hours above 23, e.g. 25 becomes 23; hourPicker is used directly, so attach must have
	 * run.
	 */
	public void setOriginHour(int hour){
		if(hour > 23){
			hour = 23;
		}
		
		originHour = hour;
		hourPicker.setValue(originHour);
	}
	
	/**
	 * Unlike setOriginHour, the minute is not capped, and the field stores the argument rather
	 * than reading the wheel back.
	 */
	public void setOriginMinute(int minute){
		
		minutePicker.setValue(minute);
		originMinute = minute;
	}
}
