/*
 * A compound view that lets the user pick a start date and an end date, stored as text such as
 * 2020-03-05. Tapping either text field sets flag to say which field is being edited, then opens a
 * DatePickerDialog. The shared dateListener formats the picked date and writes it to the matching
 * field and string. An end date is accepted only when the start field has text and the end is not
 * earlier than the start. setTimes preloads both dates, and setButtonOnClickListener gives the two
 * buttons one outside click listener.
 */
package com.ixrivel.tehui.home.condition;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

public class ChooseTimeView extends LinearLayout {

	private TextView txtStartTime;

	private TextView txtEndTime;

	private Button btnLeft;

	private Button btnRight;

	/**
	 * The most recently opened picker, kept so that closeCalenderDialog can cancel it when the
	 * back key is pressed.
	 */
	private DatePickerDialog dialog;

	/**
	 * Dates the picker opens on. Only setTimes changes them, so picking a date does not move them.
	 */
	private Calendar startCal = Calendar.getInstance();

	private Calendar endCal = Calendar.getInstance();

	private String startTime = null;

	private String endTime = null;

	private final OnClickListener innerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// flag must be set before the dialog opens, because dateListener reads it to decide
			// which field the picked date belongs to.
			if (v == txtStartTime) {
				flag = 1;
				openCalenderDialog(startCal);
			} else if (v == txtEndTime) {
				flag = 2;
				openCalenderDialog(endCal);
			}
		}
	};

	public ChooseTimeView(Context context) {
		this(context, null);
	}

	public ChooseTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChooseTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_custom_choose_time, this, true);

		txtStartTime = (TextView) findViewById(R.id.check_start);
		txtEndTime = (TextView) findViewById(R.id.check_end);
		btnLeft = (Button) findViewById(R.id.start);
		btnRight = (Button) findViewById(R.id.btn_end);

		txtStartTime.setOnClickListener(innerClickListener);
		txtEndTime.setOnClickListener(innerClickListener);
	}
	
	public void setButtonOnClickListener(OnClickListener onClickListener){
		btnLeft.setOnClickListener(onClickListener);
		btnRight.setOnClickListener(onClickListener);
	}

	public Button getBtnLeft() {
		return btnLeft;
	}

	public Button getBtnRight() {
		return btnRight;
	}

	/**
	 * 1 means the start field is being edited and 2 the end field. 0 means the last pick was
	 * stored, and dateListener then ignores further date callbacks until a field is tapped again.
	 */
	private int flag = 1;

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			// DatePicker months are zero-based, hence month + 1. Month and day are padded to two
			// digits, so year 2020, month 2, day 5 gives 2020-03-05.
			String mon = new StringBuilder(String.valueOf(month + 1))
					.toString();
			String da = new StringBuilder(String.valueOf(day)).toString();

			if (mon.length() == 1) {
				mon = "0" + mon;
			}
			if (da.length() == 1) {
				da = "0" + da;
			}

			if (flag == 1) {
				flag = 0;
				txtStartTime.setText(new StringBuilder(String.valueOf(year))
						.append("-").append(mon).append("-").append(da)
						.toString());
				startTime = txtStartTime.getText().toString();
			} else if (flag == 2) {
				// The check reads the start field's text, so a start date filled in by setTimes
				// counts as chosen.
				if (TextUtils.isEmpty(txtStartTime.getText().toString())) {
					txtEndTime.setText("");
					// 先选择开始时间
					HSZToast.makeText(getContext(),
							R.string.custom_choose_time_start_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					flag = 0;
					Date startDate = null, endDate = null;
					try {
						// Both dates are parsed with the same format, so they compare as whole
						// days. Equal days pass because the test is end >= start.
						startDate = App.YYYY_MM_DD_FORMAT.parse(startTime);
						endDate = App.YYYY_MM_DD_FORMAT
								.parse(new StringBuilder(String.valueOf(year))
										.append("-").append(mon).append("-")
										.append(da).toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					long start = startDate.getTime();
					long end = endDate.getTime();
					if (end >= start) {
						txtEndTime.setText(new StringBuilder(String
								.valueOf(year)).append("-").append(mon)
								.append("-").append(da).toString());
						endTime = txtEndTime.getText().toString();
					} else {
						// A rejected end date leaves the previous end text and endTime as they
						// were, with flag already at 0.
						HSZToast.makeText(getContext(),
								R.string.custom_choose_time_end_tip,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
	};

	private void openCalenderDialog(Calendar calendar) {
		dialog = new DatePickerDialog(getContext(), dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 自定义旅行日期
	 */
	public void setTimes(String startTime, String endTime) {

		// Nothing changes unless both strings are given. The text and strings are set before
		// parsing, so if parsing fails the calendars keep the current date.
		if (startTime != null && endTime != null) {
			txtStartTime.setText(startTime);
			txtEndTime.setText(endTime);
			this.startTime = startTime;
			this.endTime = endTime;

			startCal = Calendar.getInstance();
			endCal = Calendar.getInstance();

			try {
				startCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(startTime)
						.getTime());
				endCal.setTimeInMillis(App.YYYY_MM_DD_FORMAT.parse(endTime)
						.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only cancels the picker and is reported as handled, so super.onKeyDown is
		// not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeCalenderDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
