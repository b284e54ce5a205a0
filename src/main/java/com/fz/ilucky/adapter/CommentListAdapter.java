/*
 * Binds comment rows of string maps to a nickname, a comment time, a comment text and a round
 * avatar. Tapping the avatar opens UserInfoActivity for the commenter. The view holder is kept in
 * the view's tag, and each bind installs a fresh avatar click listener built from the current row.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CommentListAdapter extends BaseListAdapter<Map<String, String>> {

	public CommentListAdapter(Context context) {
		super(context);
	}

	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The avatar is drawn as a circle, with the default avatar while loading and for an empty URI.
	 * It is cached in memory and on disk.
	 */
	public DisplayImageOptions headOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
			.showImageForEmptyUri(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default)
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			.delayBeforeLoading(0).cacheOnDisk(true).build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> mapitem = (Map<String, String>) this.getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_comment_list, null);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.commentText = (TextView) convertView.findViewById(R.id.commentText);
			viewHolder.updateTime = (TextView) convertView.findViewById(R.id.updateTime);
			viewHolder.headIconUrl = (ImageView) convertView.findViewById(R.id.headIconUrl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nickname.setText((String) mapitem.get("nickname"));
		viewHolder.updateTime.setText((String) mapitem.get("commentTime"));
		viewHolder.commentText.setText((String) mapitem.get("commentText"));

		// These finals are captured at bind time, so a tap opens the user of the row the view now
		// shows.
		final String userId = mapitem.get("userId");
		final String nickname = mapitem.get("nickname");
		viewHolder.headIconUrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A row with no userId ignores the tap.
				if (StringUtils.isNotEmpty(userId)) {
					UserInfoActivity.showActivity(CommentListAdapter.this.context, userId, nickname);
				}
			}
		});
		// Appending "" turns a missing URL into the text "null" instead of null.
		imageLoader.displayImage(mapitem.get("headIconUrl") + "", viewHolder.headIconUrl, headOptions);
		return convertView;
	}

	private class ViewHolder {

		public TextView nickname;
		public TextView commentText;
		public TextView updateTime;
		public ImageView headIconUrl;
	}
}
