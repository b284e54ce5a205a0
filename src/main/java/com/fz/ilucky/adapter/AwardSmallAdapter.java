/*
 * Compact adapter over an Award list that shows lottery type, numbers and a single amount line per
 * row. The amount is chosen by priority: award when positive, else gainFuqian with a medal icon,
 * else a black not-won text. Rows reuse views through a ViewHolder kept in the tag.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.model.Award;

import java.util.List;

public class AwardSmallAdapter extends BaseAdapter {
	/**
	 * Held by reference and must not be null, since getCount and getItem use it directly.
	 */
	private List<Award> awardList;

	private Context context;
	private LayoutInflater mInflater;

	public AwardSmallAdapter(Context context, List<Award> awardList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.awardList = awardList;
	}

	@Override
	public int getCount() {
		return awardList.size();
	}

	@Override
	public Object getItem(int position) {
		return awardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Award tempItem = awardList.get(position);
		ViewHolder localViewHolder;
		// No else branch; recycled views get their holder from the tag inside the item check.
		if (convertView == null) {
			localViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_award_small, null);
			localViewHolder.lotteryTypeTv = (TextView) convertView.findViewById(R.id.lotteryTypeTv);
			localViewHolder.lotteryNumbersTv = (TextView) convertView.findViewById(R.id.lotteryNumbersTv);
			localViewHolder.awardTv = (TextView) convertView.findViewById(R.id.awardTv);
			localViewHolder.medalIv = (ImageView) convertView.findViewById(R.id.medalIv);
			convertView.setTag(localViewHolder);// 将Holder存储到convertView中
		}

		if (tempItem != null) {
			localViewHolder = (ViewHolder) convertView.getTag();

			localViewHolder.lotteryTypeTv.setText(tempItem.lotteryType);
			localViewHolder.lotteryNumbersTv.setText(tempItem.lotteryNumbers);
			// The amount goes through String.valueOf without fixed decimals, so 10.0 shows
			// "10.0元". gainFuqian is used only when award is not positive; for example, award 0
			// and gainFuqian 2.5 give "2.5元" with the medal.
			if (tempItem.award > 0) {
				localViewHolder.awardTv.setText(new StringBuilder(String.valueOf(tempItem.award)).append("元").toString());
				localViewHolder.awardTv.setTextColor(Color.RED);
				// The medal is hidden or shown explicitly in every branch because a recycled row
				// may still show it.
				localViewHolder.medalIv.setVisibility(View.GONE);
			} else if (tempItem.gainFuqian > 0) {
				localViewHolder.awardTv.setText(new StringBuilder(String.valueOf(tempItem.gainFuqian)).append("元").toString());
				localViewHolder.awardTv.setTextColor(Color.RED);
				localViewHolder.medalIv.setVisibility(View.VISIBLE);
				localViewHolder.medalIv.setBackgroundResource(R.drawable.icon_profile_fuqian);
			} else{
				localViewHolder.awardTv.setText("未中奖!");
				localViewHolder.awardTv.setTextColor(Color.BLACK);
				localViewHolder.medalIv.setVisibility(View.GONE);
			}

		} else {
			convertView = null;
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView medalIv;
		public TextView lotteryTypeTv;
		public TextView lotteryNumbersTv;
		public TextView awardTv;
	}
}
