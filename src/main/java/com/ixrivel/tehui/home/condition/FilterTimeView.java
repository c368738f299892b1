/*
 * Lets the user pick a start date and an end date. Tapping either field opens a DatePickerDialog
 * seeded from startCal or endCal, and flag records which field asked. onDateSet formats the choice
 * as year-MM-dd with zero padding and writes it to the field and to startTime or endTime. An end
 * date earlier than the start date is rejected with a toast. setTimes preloads both fields and
 * calendars, and the getters return the stored strings.
 */
package com.ixrivel.tehui.home.condition;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;

import elmevan.widget.HSZToast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class FilterTimeView extends LinearLayout {

	private TextView txtStartTime;
	private TextView txtEndTime;
	private DatePickerDialog dialog;

	/**
	 * These seed the dialog and are replaced only in setTimes. Picking a date does not move them,
	 * so the dialog reopens at the setTimes date, or at the current date if none was set.
	 */
	private Calendar startCal = Calendar.getInstance();
	private Calendar endCal = Calendar.getInstance();

	/**
	 * Stay null until a date is picked or setTimes runs; the value "0" is treated as "no date
	 * set".
	 */
	private String startTime = null;
	private String endTime = null;

	private final View.OnClickListener innerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == txtStartTime) {
				// flag must be set before the dialog opens, because the shared dateListener reads
				// it to decide which field gets the date.
				flag = 1;
				openCalenderDialog(startCal);
			} else if (v == txtEndTime) {
				flag = 2;
				openCalenderDialog(endCal);
			}
		}
	};

	/**
	 * 1 means the start field, 2 the end field, and 0 means the last pick has been handled and
	 * further callbacks are ignored.
	 */
	private int flag = 1;
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
			// DatePicker months are zero-based, so 1 is added. Month index 2 and day 5 become "03"
			// and "05" after the one-digit padding below.
			String month = new StringBuilder().append(selectedMonth + 1).toString();
			String day = new StringBuilder().append(selectedDay).toString();
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (flag == 1) {
				flag = 0;
				txtStartTime.setText(new StringBuilder().append(selectedYear).append("-").append(month).append("-").append(day));
				startTime = txtStartTime.getText().toString();
			} else if (flag == 2) {
				// With no start date set (empty or "0"), any end date is accepted.
				if (TextUtils.isEmpty(txtStartTime.getText().toString()) || "0".equals(startTime)) {
					flag = 0;
					txtEndTime.setText(new StringBuilder().append(selectedYear).append("-").append(month).append("-").append(day));
					endTime = txtEndTime.getText().toString();
				} else {
					// Both strings are parsed with the same format and compared in milliseconds,
					// so an end date equal to the start date is accepted.
					flag = 0;
					Date startDate = null;
					Date endDate = null;
					try {
						startDate = App.YYYY_MM_DD_FORMAT.parse(startTime);
						endDate = App.YYYY_MM_DD_FORMAT.parse(new StringBuilder().append(selectedYear).append("-").append(month).append("-")
								.append(day).toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long start = startDate.getTime();
					long end = endDate.getTime();
					if (end >= start) {
						txtEndTime.setText(new StringBuilder().append(selectedYear).append("-").append(month).append("-").append(day));
						endTime = txtEndTime.getText().toString();
					} else {
						// On rejection the end field and endTime keep their previous values.
						HSZToast.makeText(getContext(), R.string.custom_choose_time_end_tip, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};

	public FilterTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterTimeView(Context context) {
		this(context, null, 0);
	}

	public FilterTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_home_filter_time, this, true);
		txtStartTime = (TextView) findViewById(R.id.left_time);
		txtEndTime = (TextView) findViewById(R.id.right_time);
		txtStartTime.setOnClickListener(innerClickListener);
		txtEndTime.setOnClickListener(innerClickListener);

	}

	private void openCalenderDialog(Calendar calendar) {
		dialog = new DatePickerDialog(this.getContext(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Returns early only when both values are empty; if just one is empty, that field is set
	 * empty. The calendars are reset to now and then moved only for values that are neither empty
	 * nor "0".
	 */
	public void setTimes(String left, String right) {

		if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
			return;
		}

		txtStartTime.setText(left);
		txtEndTime.setText(right);

		startTime = left;
		endTime = right;
		// Fresh instances so a date from an earlier setTimes call does not remain when the new
		// value is "0" or empty.
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();
		try {
			if (!TextUtils.isEmpty(left) && !"0".equals(left)) {
				startCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(left).getTime());
			}
			if (!TextUtils.isEmpty(right) && !"0".equals(right)) {
				endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(right).getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private void closeCalenderDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * Watchers fire on every setText, including those from setTimes as well as from the picker.
	 */
	public void addLeftTextChangedListener(TextWatcher watch) {
		txtStartTime.addTextChangedListener(watch);
	}

	public void addRightTextChangedListener(TextWatcher watch) {
		txtEndTime.addTextChangedListener(watch);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, even when no dialog has been opened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeCalenderDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
