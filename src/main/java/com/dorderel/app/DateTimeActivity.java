package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dorderel.utils.ViewUtils;

import java.util.Calendar;

/**
 * Picks a date and a time, starting at PARAM_DATE (now when absent), and returns them as millis
 * under RESULT_DATE. HIDE_DATE = 1 shows the time only. The result carries back every extra of
 * the request too (PARAM_EXTRA_RESULT, PARAM_EXTRA_PARAMS, the flag of ViewUtils.showTime...),
 * so the caller can tell what the date was asked for.
 */
public class DateTimeActivity extends Activity {
	public static final String PARAM_DATE = "PARAM_DATE";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	public static final String PARAM_HIDE_DATE = "HIDE_DATE";
	public static final String RESULT_DATE = "RESULT_DATE";

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time);

		Intent intent = getIntent();
		Calendar calendar = Calendar.getInstance();
		if (intent.hasExtra(PARAM_DATE)) {
			// The default 0 is never used, as the extra is checked first.
			calendar.setTimeInMillis(intent.getLongExtra(PARAM_DATE, 0));
		}
		ViewUtils.fillString(this, R.id.title, intent.getStringExtra(PARAM_TITLE));

		datePicker = (DatePicker) findViewById(R.id.date);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Only exactly 1 hides the date; a missing extra reads as 0. A hidden picker still holds
		// the start date, so that date is returned with the chosen time.
		if (intent.getIntExtra(PARAM_HIDE_DATE, 0) == 1) {
			datePicker.setVisibility(View.GONE);
		}
		timePicker = (TimePicker) findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		// TimePicker.setHour and setMinute need API 23.
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));

		findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doAccept();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void doAccept() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds. Picking 10:15 gives 10:15:00.000 rather than
		// carrying over the current seconds.
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute());

		Intent result = new Intent();
		if (getIntent().getExtras() != null) {
			// Request extras are copied first and RESULT_DATE is put after them, so it overwrites
			// any extra with the same key. PARAM_DATE also comes back with the original value.
			result.putExtras(getIntent().getExtras());
		}
		result.putExtra(RESULT_DATE, calendar.getTimeInMillis());
		setResult(RESULT_OK, result);
		finish();
	}
}
