/*
 * Binds fund-flow rows to a title, a signed amount, a time and a cash-withdrawal status. The sign
 * is taken from the "typeDes" text, and views are reused through a tag-held ViewHolder.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.Map;

public class FuQianDetailAdapter extends BaseListAdapter<Map<String, Object>> {

	public FuQianDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> mapitem = (Map<String, Object>) this.getItem(position);

		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_fuqiandetail_list, null);
			// Title and amount are bound to the views with ids nickname and commentText in this
			// layout.
			viewHolder.Title = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.commentText);
			viewHolder.updateTime = (TextView) convertView.findViewById(R.id.updateTime);
			viewHolder.applyCashStatus = (TextView) convertView.findViewById(R.id.applyCashStatus);
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mapitem == null) {
			return null;
		}
		String FundFlagStr;
		String type = (String) mapitem.get("typeDes");
		// Only this exact "typeDes" value gives a minus sign; any other value, including null,
		// gives a plus.
		if ("支出".equals(type)) {
			FundFlagStr = "-";
		} else {
			FundFlagStr = "+";
		}
		// For example, a "typeDes" of "支出" and an amount of "5" give the amount text "-5元". The
		// title joins typeDes and actionDes with a hyphen.
		String title = type + "-" + (String) mapitem.get("actionDes");

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		viewHolder.Title.setText(title);
		viewHolder.updateTime.setText((String) mapitem.get("dateTimeDesc"));
		viewHolder.amount.setText(FundFlagStr + mapitem.get("amount") + "元");
		viewHolder.applyCashStatus.setText((String) mapitem.get("applyCashStatus"));
		return convertView;
	}

	private class ViewHolder {

		public TextView Title;
		public TextView amount;
		public TextView updateTime;
		public TextView applyCashStatus;
	}
}
