/*
 * Shows a check-in row. After the shared setup it reveals the check-in block, prints the total
 * check-in count and tells whether the content's last update falls on today. subConfig uses the
 * check-in views that subInflaterContentView binds from the media view, so subInflaterContentView
 * must run first.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.utils.DateUtil;

/**
 * <h1>频道内容签到viewhoder</h1>
 */
public class CMChannelContentCheckinViewHolder extends CMChannelContentViewHolder {

	LinearLayout checkinLayout;
	TextView checkinText;
	TextView checkinCountText;

	public CMChannelContentCheckinViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		View mediaView = getMediaView();
		checkinLayout = (LinearLayout) mediaView.findViewById(R.id.checkinLayout);
		checkinText = (TextView) mediaView.findViewById(R.id.checkinText);
		checkinCountText = (TextView) mediaView.findViewById(R.id.checkinCountText);
		return convertView;
	}

	@Override
	public void subConfig() {
		super.subConfig();
		checkinLayout.setVisibility(View.VISIBLE);
		// The %s format prints data.count through its text form, whatever its type.
		checkinCountText.setText(String.format("共打卡%s次", data.count));
		checkinText.setText(getCheckinText());
	}

	@Override
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_checkin;
	}

	/**
	 * Reduces both the current time and updateTime to the yyyy-MM-dd pattern with DateUtil and
	 * reports checked in only when the two strings match exactly; a null or empty updateTime keeps
	 * the not-checked-in text.
	 */
	private String getCheckinText() {
		String checkin = "今日未打卡";
		String today = DateUtil.getCurrentStringTime("yyyy-MM-dd");
		String checkinDay = data.updateTime;
		if (checkinDay != null && !checkinDay.equals("")) {
			checkinDay = DateUtil.stringTimeFormat(checkinDay, "yyyy-MM-dd");
			if (today.equals(checkinDay)) {
				checkin = "今日已打卡";
			}
		}
		return checkin;
	}
}
