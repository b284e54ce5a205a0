/*
 * Binds cash-withdrawal history rows to a title, an amount, a reason and a three-step progress
 * track made of three icons and two connecting lines. Each row is a map whose "status" chooses the
 * icons and the line colour, and whose "progress" list supplies each step's name and time. getView
 * creates or reuses a tagged ViewHolder, and that holder's config method does all the binding.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.List;
import java.util.Map;

public class CashHistoryListAdapter extends BaseListAdapter<Map<String, Object>> {

	public CashHistoryListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every value read from the map must be a String, and "progress" must be a List of string
		// maps. Any other type throws ClassCastException in config.
		final Map<String, Object> mapItem = (Map<String, Object>) this.getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_cash_history_list, null);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
			viewHolder.reasonText = (TextView) convertView.findViewById(R.id.reasonText);

			viewHolder.lineView1 = (View) convertView.findViewById(R.id.lineView1);
			viewHolder.lineView2 = (View) convertView.findViewById(R.id.lineView2);

			viewHolder.transImage1 = (ImageView) convertView.findViewById(R.id.transImage1);
			viewHolder.transNameText1 = (TextView) convertView.findViewById(R.id.transNameText1);
			viewHolder.transTimeText1 = (TextView) convertView.findViewById(R.id.transTimeText1);

			viewHolder.transImage2 = (ImageView) convertView.findViewById(R.id.transImage2);
			viewHolder.transNameText2 = (TextView) convertView.findViewById(R.id.transNameText2);
			viewHolder.transTimeText2 = (TextView) convertView.findViewById(R.id.transTimeText2);

			viewHolder.transImage3 = (ImageView) convertView.findViewById(R.id.transImage3);
			viewHolder.transNameText3 = (TextView) convertView.findViewById(R.id.transNameText3);
			viewHolder.transTimeText3 = (TextView) convertView.findViewById(R.id.transTimeText3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// config sets every text, icon and colour it touches on each call, so a reused view shows
		// no data left over from its earlier row.
		viewHolder.config(mapItem);

		return convertView;
	}

	private class ViewHolder {

		public TextView titleText;
		public TextView amountText;
		public TextView reasonText;

		public View lineView1;
		public View lineView2;

		public ImageView transImage1;
		public ImageView transImage2;
		public ImageView transImage3;

		public TextView transNameText1;
		public TextView transNameText2;
		public TextView transNameText3;

		public TextView transTimeText1;
		public TextView transTimeText2;
		public TextView transTimeText3;

		/**
		 * The status picks one of three looks. "1" gives success icons on steps two and three and
		 * red lines. "2" gives an in-progress icon, then a waiting icon, with the home-list line
		 * colour. Any other value, including null, gives success on step two, failure on step
		 * three and red lines. config never sets the first step's icon, so it keeps the image from
		 * the layout.
		 */
		public void config(Map<String, Object> mapItem) {
			String status = (String) mapItem.get("status");
			String title = (String) mapItem.get("title");
			String amount = (String) mapItem.get("amount");
			String reason = (String) mapItem.get("reason");
			List<Map<String, String>> transList = (List<Map<String, String>>) mapItem.get("progress");

			titleText.setText(title);
			amountText.setText(amount);
			reasonText.setText(reason);

			if ("1".equals(status)) {
				transImage2.setImageResource(R.drawable.cash_success);
				transImage3.setImageResource(R.drawable.cash_success);
				// The colour is resolved through the outer adapter's context on every bind,
				// because the holder keeps no copy of it.
				lineView1.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.fzred));
				lineView2.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.fzred));
			} else if ("2".equals(status)) {
				transImage2.setImageResource(R.drawable.cash_doing);
				transImage3.setImageResource(R.drawable.cash_wait);
				lineView1.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.home_list_line_h_color));
				lineView2.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.home_list_line_h_color));
			} else {
				// A null or unexpected status lands in this branch, so such a row is drawn as a
				// failed withdrawal.
				transImage2.setImageResource(R.drawable.cash_success);
				transImage3.setImageResource(R.drawable.cash_fail);
				lineView1.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.fzred));
				lineView2.setBackgroundColor(CashHistoryListAdapter.this.getContext().getResources()
						.getColor(R.color.fzred));
			}

			// Step texts are filled only when there are exactly three entries, matched by index. A
			// null list or any other size clears all six texts.
			if (transList != null && transList.size() == 3) {
				Map<String, String> transItem1 = transList.get(0);
				Map<String, String> transItem2 = transList.get(1);
				Map<String, String> transItem3 = transList.get(2);

				transNameText1.setText(transItem1.get("transName"));
				transTimeText1.setText(transItem1.get("transTime"));

				transNameText2.setText(transItem2.get("transName"));
				transTimeText2.setText(transItem2.get("transTime"));

				transNameText3.setText(transItem3.get("transName"));
				transTimeText3.setText(transItem3.get("transTime"));
			} else {
				transNameText1.setText("");
				transTimeText1.setText("");
				transNameText2.setText("");
				transTimeText2.setText("");
				transNameText3.setText("");
				transTimeText3.setText("");
			}
		}
	}
}
