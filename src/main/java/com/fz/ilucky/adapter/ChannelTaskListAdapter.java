/*
 * Binds task rows of string maps to three text views for name, condition and reward, reusing views
 * through a tag-held ViewHolder. A missing value is shown as an empty string, and a null item
 * makes getView return null.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.HashMap;
import java.util.Map;

public class ChannelTaskListAdapter extends BaseListAdapter<HashMap<String, String>> {

	public ChannelTaskListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> mapitem = (Map<String, String>) this.getItem(position);

		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_channel_task_list, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.conditionText = (TextView) convertView.findViewById(R.id.conditionText);
			viewHolder.taskRewardText = (TextView) convertView.findViewById(R.id.taskRewardText);

			convertView.setTag(viewHolder);
		} else {
			// The holder read in this branch is not used, because the one read below serves both
			// paths.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mapitem == null) {
			return null;
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The null checks turn a missing key into an empty text rather than passing null to
		// setText.
		viewHolder.nameText.setText(mapitem.get("mName") != null ? (String) mapitem.get("mName") : "");
		viewHolder.conditionText.setText(mapitem.get("condition") != null ? (String) mapitem.get("condition") : "");
		viewHolder.taskRewardText.setText(mapitem.get("reward") != null ? (String) mapitem.get("reward") : "");

		return convertView;
	}

	private class ViewHolder {

		public TextView nameText;
		public TextView conditionText;
		public TextView taskRewardText;
	}
}
