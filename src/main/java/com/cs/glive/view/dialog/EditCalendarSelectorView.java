/*
 * Date editor built on EditBaseView, with three CustomNumberPicker wheels for year, month and day.
 * Any wheel change, and every programmatic set, cancels the pending DaysUpdateTask and copies the
 * wheel values into the public selected fields. It then starts a new task that works out the
 * largest month and day allowed for the start date. The result is applied on the main thread and
 * narrows the wheels unless showFuture is set. Each task uses the start date in effect when it is
 * launched, and initContent launches the first one.
 */
package com.cs.glive.view.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.glive.R;
import com.cs.glive.utils.DateUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.Calendar;

public class EditCalendarSelectorView extends EditBaseView {

	CustomNumberPicker yearPicker = null;
	CustomNumberPicker monthPicker = null;
	CustomNumberPicker dayPicker = null;
	/**
	 * These stay -1 until initContent runs; afterwards they mirror the wheels, though
	 * DaysUpdateTask may lower month and day to the new limits.
	 */
	public int selectedYear = -1;
	public int selectedMonth = -1;
	public int selectedDay = -1;
	/**
	 * Zero until setStartDate is called; a zero start year leaves the year wheel's maximum
	 * unchanged.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private boolean showFuture = false;

	public EditCalendarSelectorView(Context context) {
		super(context);
	}

	public EditCalendarSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditCalendarSelectorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setStartDate(int year,int month,int day) {
		startYear = year;
		startMonth = month;
		startDay = day;
	}

	@Override
	void initState() {
		
	}

	@Override
	void initHeader() {
	}

	@Override
	void initListeners() {
	}
	
	private DaysUpdateTask updateTask = null;
	
	CustomNumberPicker.OnValueChangeListener changeListener = new CustomNumberPicker.OnValueChangeListener() {
		
		@Override
		public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
			// Cancelling stops an older task's result from overwriting limits computed for newer
			// values.
			if(updateTask != null){
				updateTask.cancel(true);
			}
			
			int year = yearPicker.getValue();
			int month = monthPicker.getValue();
			int day = dayPicker.getValue();
			
			updateTask = new DaysUpdateTask();
			// The argument order matches the params indexes read in doInBackground; the picker and
			// value arguments of this callback are not used.
			updateTask.execute(year,month,day,startYear,startMonth,startDay);
			
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
		}
	};

	@Override
	void initContent() {
		FrameLayout content = (FrameLayout) getContentLayout();
		
		View pickerView = inflater.inflate(R.layout.edit_time_selector, null);
		
		yearPicker = (CustomNumberPicker) pickerView.findViewById(R.id.edit_am_pm_selector);
		monthPicker = (CustomNumberPicker) pickerView.findViewById(R.id.edit_time_hour_selector);
		dayPicker = (CustomNumberPicker) pickerView.findViewById(R.id.edit_time_minute_selector);
		
		// Years start at 1900 to 2020; the task later lowers the maximum to the start year.
		yearPicker.setMaxValue(2020);
		yearPicker.setMinValue(1900);
		yearPicker.setWheelItemCount(3);
		
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		monthPicker.setWheelItemCount(3);
		
		dayPicker.setMinValue(1);
		
		// The first day limit uses the wheels' current values, before the setValue calls below;
		// the task recomputes it for the chosen date.
		int maxDay = DateUtils.getDaysInMonth(yearPicker.getValue(), monthPicker.getValue());
		dayPicker.setMaxValue(maxDay);
		dayPicker.setWheelItemCount(3);
		
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);
		
		yearPicker.setFontSize(ScreenUtil.dipToPx(18.0F));
		monthPicker.setFontSize(ScreenUtil.dipToPx(18.0F));
		dayPicker.setFontSize(ScreenUtil.dipToPx(18.0F));
		
		yearPicker.setmScaleFontSize(false);
		monthPicker.setmScaleFontSize(false);
		dayPicker.setmScaleFontSize(false);
		
		monthPicker.setValue(1);
		yearPicker.setValue(1990);
		dayPicker.setValue(1);
		
		selectedYear = yearPicker.getValue();
		selectedMonth = monthPicker.getValue();
		selectedDay = dayPicker.getValue();
		// Called by hand with a null picker to launch the first limit task for the default date of
		// 1 January 1990.
		changeListener.onValueChange(null, 0, 0);
		
		content.addView(pickerView);
	}
	
	/**
	 * The null checks allow calls before the wheels exist; each field is read back from its wheel,
	 * and the final call refreshes the limits for the new date.
	 */
	public void setSelectedDate(int year,int month,int day){
		if(yearPicker != null){
			yearPicker.setValue(year);
			selectedYear = yearPicker.getValue();
		}
		
		if(monthPicker != null){
			monthPicker.setValue(month);
			selectedMonth = monthPicker.getValue();
		}
		
		if(dayPicker != null){
			dayPicker.setValue(day);
			selectedDay = dayPicker.getValue();
		}
		
		changeListener.onValueChange(null, 0, 0);
	}
	
	// Recomputes the month and day limits so that dates after the start date
	// can't be picked unless showFuture is set.
	class DaysUpdateTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			int _selectedYear = (Integer) params[0];
			int _selectedMonth =  (Integer) params[1];
			int _selectedDay =  (Integer) params[2];
			
			int _startYear = (Integer) params[3];
			int _startMonth = (Integer) params[4];
			int _startDay = (Integer) params[5];
			
			int newMaxMonth = 0;
			int newMaxDay = 0;
			
			// Example with start date 2018-05-20: choosing 2018 gives a month limit of 5 and any
			// other year gives 12. Choosing 2018-05 without showFuture gives a day limit of 20;
			// otherwise the limit is the month's length, e.g. 30 for 2018-06.
			if(_selectedYear == _startYear){
				newMaxMonth = _startMonth;
			}else{
				newMaxMonth = 12;
			}
			
			if(_selectedYear == _startYear && _selectedMonth == _startMonth && !showFuture){
				newMaxDay = _startDay;
			}else{
				newMaxDay = DateUtils.getDaysInMonth(_selectedYear, _selectedMonth);
			}
			
			Calendar calendar = Calendar.getInstance();
			
			calendar.set(Calendar.YEAR,_selectedYear);
			calendar.set(Calendar.MONTH, _selectedMonth -1);
			calendar.set(Calendar.DAY_OF_MONTH, _selectedDay);
			
			return new Object[]{_selectedYear,_selectedMonth,_selectedDay,_startYear,newMaxMonth,newMaxDay};
		}

		@Override
		protected void onPostExecute(Object rs) {
			Object[] rets = (Object[]) rs;
			int _selectedYear = (Integer)rets[0];
			int _selectedMonth = (Integer)rets[1];
			int _selectedDay = (Integer)rets[2];
			
			int _startYear = (Integer)rets[3];
			
			int newMaxMonth = (Integer)rets[4];
			int newMaxDay = (Integer)rets[5];
			
			Calendar calendar = Calendar.getInstance();
			
			calendar.set(Calendar.YEAR,_selectedYear);
			calendar.set(Calendar.MONTH, _selectedMonth -1);
			calendar.set(Calendar.DAY_OF_MONTH, _selectedDay);
			
			// With showFuture set, the year and month maximums stay as they are and only the day
			// range changes.
			if(_startYear != 0 && !showFuture){
				yearPicker.setMaxValue(_startYear);
			}
			
			if(newMaxMonth != 0 && !showFuture){
				monthPicker.setMaxValue(newMaxMonth);
			}
			
			dayPicker.setMinValue(1);
			dayPicker.setMaxValue(newMaxDay);
			
			// Clamps the reported selection to the new limits; e.g. selected day 31 with a day
			// limit of 30 makes selectedDay 30.
			if(_selectedMonth > newMaxMonth){
				selectedMonth = newMaxMonth;
			}
			
			if(_selectedDay > newMaxDay){
				selectedDay = newMaxDay;
			}
		}
	}
	
	public void setShowFuture(boolean showFuture){
		this.showFuture = showFuture;
	}
}
