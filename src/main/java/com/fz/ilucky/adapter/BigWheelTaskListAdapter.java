/*
 * Binds big-wheel task rows, each a map of strings, to a name label and a go button whose label
 * follows "type" and whose state follows "status". Only status "1" makes the button active. Its
 * click either calls back into the hosting BigWheelActivity or opens the row's URL, then logs a
 * click event with the row's id.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.BigWheelActivity;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;

import java.util.Map;

public class BigWheelTaskListAdapter extends BaseListAdapter<Map<String, String>> {

	private Context context;
	private BigWheelActivity activity;

	private LayoutInflater mInflater;

	public BigWheelTaskListAdapter(Context context) {
		super(context);
		this.context = context;
		// The context must be a BigWheelActivity, or this cast throws ClassCastException; the
		// click handler later calls toRob and toBuy on it.
		this.activity = (BigWheelActivity) context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_big_wheel_list, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			viewHolder.goBtn = (Button) convertView.findViewById(R.id.goBtn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> item = (Map<String, String>) this.getItem(position);
		viewHolder.nameText.setText(item.get("name"));
		// A switch on a String throws NullPointerException when "type" is null, so every row needs
		// that key. A value other than "1", "2" or "3" sets no label.
		switch (item.get("type")) {
		case TYPE_ROB:
			viewHolder.goBtn.setText("马上抢 >");
			break;
		case TYPE_DO:
			viewHolder.goBtn.setText("马上做 >");
			break;
		case TYPE_BUY:
			viewHolder.goBtn.setText("马上买 >");
			break;

		default:
			break;
		}

		// setBackgroundResource below replaces the button's padding with the padding of the new
		// drawable, so the current padding is saved here and restored afterwards.
		int bottom = viewHolder.goBtn.getPaddingBottom();
		int top = viewHolder.goBtn.getPaddingTop();
		int right = viewHolder.goBtn.getPaddingRight();
		int left = viewHolder.goBtn.getPaddingLeft();
		if ("1".equals(item.get("status"))) {
			final String url = item.get("url");
			final String type = item.get("type");
			final String id = item.get("id");
			viewHolder.goBtn.setBackgroundResource(R.drawable.btn_mid_selector);
			// type, url and id are copied into finals at bind time, so a click acts on this row's
			// data.
			viewHolder.goBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					switch (type) {
					case TYPE_ROB:
						activity.toRob();
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_big_wheel_task, id,
								UILogsConstant.PageEventObjType.big_wheel_snatch, null, null);
						break;
					case TYPE_DO:
						OpenUrlHelper.openUrl(context, url);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_big_wheel_task, id,
								UILogsConstant.PageEventObjType.big_wheel_task, null, null);
						break;
					case TYPE_BUY:
						activity.toBuy();
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_big_wheel_task, id,
								UILogsConstant.PageEventObjType.big_wheel_buy, null, null);
						break;
					default:
						break;
					}
				}});
		} else {
			viewHolder.goBtn.setBackgroundResource(R.drawable.btn_bg_disable);
			// Removing the listener stops a reused view from keeping the click action of an
			// earlier enabled row.
			viewHolder.goBtn.setOnClickListener(null);
		}
		viewHolder.goBtn.setPadding(left, top, right, bottom);
		return convertView;
	}

	private class ViewHolder {

		public TextView nameText;
		public Button goBtn;
	}

	/**
	 * Each of these fields is final and set from a literal, so it is a constant variable and can
	 * serve as a case label.
	 */
	private final String TYPE_ROB = "1";
	private final String TYPE_DO = "2";
	private final String TYPE_BUY = "3";
}
