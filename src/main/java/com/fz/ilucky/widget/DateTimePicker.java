package com.fz.ilucky.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;

/**
 * Time picker screen. Returns RESULT_OK on request 115 with extra "dateTime" as "HH:mm".
 */
public class DateTimePicker extends BaseActivity implements View.OnClickListener {

	private NumberPicker hours, mins;

	/**
	 * @param current the preset time "HH:mm"; empty or null starts at 00:00
	 */
	public static void show(Activity activity, String current) {
		Bundle bundle = new Bundle();
		bundle.putString("dateTime", current);
		Common.toActivityForResult(activity, DateTimePicker.class, 115, bundle);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.date_time_picker);
		hours = (NumberPicker) findViewById(R.id.hours);
		mins = (NumberPicker) findViewById(R.id.mins);
		hours.setMaxValue(23);
		mins.setMaxValue(59);
		String current = getIntent().getStringExtra("dateTime");
		try {
			String[] parts = current.split(":");
			hours.setValue(Integer.parseInt(parts[0].trim()));
			mins.setValue(Integer.parseInt(parts[1].trim()));
		} catch (Exception e) {
			// no or unreadable preset: keep 00:00
		}
	}

	@Override
	protected void ViewListen() {
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn) {
			Intent data = new Intent();
			data.putExtra("dateTime", String.format("%02d:%02d", hours.getValue(), mins.getValue()));
			setResult(RESULT_OK, data);
		}
		Common.finish(this);
	}
}
