/*
 * Shows each map's title and time strings as a two-line row, reusing child views through a
 * ViewHolder kept in the row's tag.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.Map;

public class BigWheelCountHistoryAdapter extends BaseListAdapter<Map<String, String>> {

	public BigWheelCountHistoryAdapter(Context context) {
		super(context);
	}
	
	private class ViewHolder {
		public TextView titleText;
		public TextView timeText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> mapitem = getItem(position);
		ViewHolder localViewHolder;
		if (convertView == null) {
			localViewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_bigwheel_count_history, null);
			localViewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			localViewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			convertView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) convertView.getTag();
		}

		if (mapitem != null) {
			localViewHolder = (ViewHolder) convertView.getTag();
			// Both values are displayed as given, with no parsing or formatting, so the time
			// string must already be in display form.
			String title = mapitem.get("title");
			String time = mapitem.get("time");
			localViewHolder.titleText.setText(title);
			localViewHolder.timeText.setText(time);
		} else {
			convertView = null;
		}
		return convertView;
	}
}
