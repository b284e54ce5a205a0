/*
 * Binds rows of a channel's mute list to a round avatar, a nickname, a reason, the time left until
 * the mute ends, and a switch icon. "endTime" is read as a count of seconds and shown in the
 * largest fitting unit. The switch shows "off" only for a row with userId "0" and an empty ID.
 * Views are reused through a tag-held ViewHolder.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChannelMuteListAdapter extends BaseListAdapter<Map<String, Object>> {

	public ChannelMuteListAdapter(Context context) {
		super(context);
	}

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatars are cropped to a circle and use the default avatar while loading and for an empty
	 * URI. They are cached in memory and on disk.
	 */
	public DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
			.displayer(new CircleBitmapDisplayer())
			.showImageForEmptyUri(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			.delayBeforeLoading(0).cacheOnDisk(true).build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> mapitem = (Map<String, Object>) this.getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_channel_mute_list, null);
			viewHolder.headIconUrl = (ImageView) convertView.findViewById(R.id.headIconUrl);
			viewHolder.nickNameText = (TextView) convertView.findViewById(R.id.nickNameText);
			viewHolder.reasonText = (TextView) convertView.findViewById(R.id.reasonText);
			viewHolder.endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
			viewHolder.muteSwitchText = (TextView) convertView.findViewById(R.id.muteSwitchText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mapitem == null) {
			return null;
		}

		String ID = (String) mapitem.get("ID");
		String userId = (String) mapitem.get("userId");
		String nickName = (String) mapitem.get("nickName");
		String reason = (String) mapitem.get("reason");
		String endTime = (String) mapitem.get("endTime");
		// A missing or non-numeric "endTime" fails to parse and the error is ignored, so time
		// stays 0 and the end-time text is left empty.
		int time = 0;
		try{
		time = Integer.parseInt(endTime);
		}catch(Exception e){
		}
		
		String endTimeString = "";
		// The comparisons are strict and the division truncates. For example, 90000 gives
		// 90000/86400 = 1 day, and exactly 3600 is not above 3600, so it shows 3600/60 = 60
		// minutes. A value of 0 or less produces an empty string.
		if(time > 86400){
			endTimeString = String.format("%d天后", time/86400);
		}else if(time > 3600){
			endTimeString = String.format("%d小时后", time/3600);
		}else if(time > 60){
			endTimeString = String.format("%d分后", time/60);
		}else if(time > 0){
			endTimeString = String.format("%d秒后", time);
		}
		
		viewHolder.nickNameText.setText(nickName);
		viewHolder.reasonText.setText(String.format("原因：%s", reason));
		viewHolder.endTimeText.setText(String.format("解禁时间：%s", endTimeString));
		
		// The URL is passed as a String without concatenation, so a missing value stays null and
		// gets the empty-URI placeholder.
		imageLoader.displayImage((String)mapitem.get("headIconUrl"),
				viewHolder.headIconUrl, headOptions);
		
		// Both conditions must hold for the off icon; any other row shows the on icon. The icon
		// sits at the right of the text through its compound drawable.
		if("0".equals(userId) && StringUtils.isEmpty(ID)){
			viewHolder.muteSwitchText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.icon_switch_off), null);
		}else{
			viewHolder.muteSwitchText.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.icon_switch_on), null);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView headIconUrl;
		public TextView nickNameText;
		public TextView reasonText;
		public TextView endTimeText;
		public TextView muteSwitchText;
	}
}
