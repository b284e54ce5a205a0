/*
 * Renders each row of a caller-supplied Award list. A row shows app name, lottery type and
 * numbers, an asynchronously loaded icon, an optional red gainFuqian amount, a status text chosen
 * from bonus_status and award, the award date, and a "new" marker. The list is held by reference,
 * so the caller's later changes show up once the adapter is notified. Rows reuse views through a
 * ViewHolder stored in the view's tag.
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
import com.fz.ilucky.utils.ImageAsync;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AwardAdapter extends BaseAdapter {
	/**
	 * Held by reference rather than copied; it must not be null because getCount reads its size
	 * directly.
	 */
	private List<Award> awardList;

	private Context context;
	private LayoutInflater mInflater;

	public AwardAdapter(Context context, List<Award> awardList) {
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
		// The id is simply the position, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Award tempItem = awardList.get(position);
		ViewHolder localViewHolder;
		// There is no else branch; for a recycled view the holder is read from the tag inside the
		// item check.
		if (convertView == null) {
			localViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_award, null);
			localViewHolder.hasNewImage = (ImageView)convertView.findViewById(R.id.hasNewImage);
			localViewHolder.tagIv = (ImageView) convertView.findViewById(R.id.tagIv);
			localViewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			localViewHolder.appNameTv = (TextView) convertView.findViewById(R.id.appNameTv);
			localViewHolder.lotteryTypeTv = (TextView) convertView.findViewById(R.id.lotteryTypeTv);
			localViewHolder.lotteryNumbersTv = (TextView) convertView.findViewById(R.id.lotteryNumbersTv);
			localViewHolder.awardTv = (TextView) convertView.findViewById(R.id.awardTv);
			localViewHolder.lotteryStatus = (TextView) convertView.findViewById(R.id.lotteryStatus);
			convertView.setTag(localViewHolder);// 将Holder存储到convertView中
		}

		if (tempItem != null) {
			localViewHolder = (ViewHolder) convertView.getTag();

			localViewHolder.appNameTv.setText(tempItem.appName);
			localViewHolder.lotteryTypeTv.setText(tempItem.lotteryType);
			localViewHolder.lotteryNumbersTv.setText(tempItem.lotteryNumbers);
			// execute receives only the view and two flags, so the icon URL reaches the loader
			// only through this tag.
			localViewHolder.tagIv.setTag(tempItem.iconUrl);
			ImageAsync	imageAsync = ImageAsync.getImageAscnc();
			imageAsync.execute(localViewHolder.tagIv, false, false);
			// The amount is formatted to two decimals in the default locale, so 3.5 shows as
			// "3.50元". Some locales use a comma separator instead.
			if (tempItem.gainFuqian > 0) {
				localViewHolder.awardTv.setText(new StringBuilder(String.format("%.2f", tempItem.gainFuqian)).append("元").toString());
				localViewHolder.awardTv.setTextColor(Color.RED);
				localViewHolder.awardTv.setVisibility(View.VISIBLE);
			} else{
				localViewHolder.awardTv.setVisibility(View.GONE);
			}

			// Visibility is reset first because a recycled row may have been hidden by an earlier
			// bind.
			localViewHolder.lotteryStatus.setVisibility(View.VISIBLE);
			// "0" means not yet drawn, "1" shows the award in red, and "2" means no win, with the
			// status hidden when gainFuqian is positive. A null or other status falls back on
			// award. For example, a null status with award 12.0 shows "12.00元" in red.
			if (tempItem.bonus_status!=null &&tempItem.bonus_status.equals("0")) {
				localViewHolder.lotteryStatus.setText("未开奖");
				localViewHolder.lotteryStatus.setTextColor(Color.BLACK);
			} else if (tempItem.bonus_status!=null &&tempItem.bonus_status.equals("1")) {
				localViewHolder.lotteryStatus.setText(new StringBuilder(String.format("%.2f", tempItem.award)).append("元").toString());
				localViewHolder.lotteryStatus.setTextColor(Color.RED);
			} else if (tempItem.bonus_status!=null &&tempItem.bonus_status.equals("2")) {
				if (tempItem.gainFuqian > 0) {
					localViewHolder.lotteryStatus.setVisibility(View.GONE);
				} else {
					localViewHolder.lotteryStatus.setText("未中奖");
				}
				localViewHolder.lotteryStatus.setTextColor(Color.BLACK);
			} else if (tempItem.award>0) {
				localViewHolder.lotteryStatus.setText(new StringBuilder(String.format("%.2f", tempItem.award)).append("元").toString());
				localViewHolder.lotteryStatus.setTextColor(Color.RED);
			} else {
				if (tempItem.gainFuqian > 0) {
					localViewHolder.lotteryStatus.setVisibility(View.GONE);
				} else {
					localViewHolder.lotteryStatus.setText("未中奖");
				}
				localViewHolder.lotteryStatus.setTextColor(Color.BLACK);
			}

			// awardTime is in seconds. The 1000L literal makes the product a long even if
			// awardTime is an int, which avoids overflow. The date is then formatted in the
			// device's default time zone.
			long currentTime = tempItem.awardTime * 1000L;
			Date nowTime = new Date(currentTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			localViewHolder.dateTv.setText(sdf.format(nowTime));
			// Only the value 1 shows the new marker; any other value hides it.
			localViewHolder.hasNewImage.setVisibility(tempItem.isNew==1?View.VISIBLE:View.GONE);
		} else {
			convertView = null;
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView appNameTv;
		public ImageView tagIv;
		public TextView dateTv;
		public TextView lotteryTypeTv;
		public TextView lotteryNumbersTv;
		public TextView awardTv;
		public TextView lotteryStatus;
		public ImageView hasNewImage;
	}
}
