/*
 * Binds rows given as string maps to a user list item with a circular avatar, the nickname and a
 * selection checkbox. getView inflates a row only when no recycled view is passed in, and keeps
 * its children in a ViewHolder tag. The avatar URL falls back from headIconUrl to userHeadUrl, and
 * the user id falls back from userId to gameUserId. That id both opens the profile when the avatar
 * is tapped and looks up the checkbox state in selMap, which is set from outside, as is selMode.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserListAdapter extends BaseListAdapter<Map<String, String>> {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Circular avatars that show the default drawable while loading or when the URL is null,
	 * cached in memory and on disk.
	 */
	public DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
			.displayer(new CircleBitmapDisplayer())
			.showImageForEmptyUri(R.drawable.avatar_default)
			.showImageOnLoading(R.drawable.avatar_default)
			.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(0)
			.cacheOnDisk(true).build();

	boolean selMode = false;
	/**
	 * Keys are user ids; a row counts as selected when its id maps to any non-null value, and the
	 * values themselves are never read here.
	 */
	Map<String, String> selMap = new HashMap<String, String>();

	public UserListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, String> mapitem = (Map<String, String>) getItem(position);
		if (convertView == null) {
			ViewHolder localViewHolder = new ViewHolder();
			convertView = getInflater()
					.inflate(R.layout.item_online_user_list, null);
			localViewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			localViewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			localViewHolder.headIconUrl = (ImageView) convertView
					.findViewById(R.id.headIconUrl);
			convertView.setTag(localViewHolder);
		} else {
			ViewHolder localViewHolder1 = (ViewHolder) convertView.getTag();
		}

		if (mapitem == null) {
			return null;
		} else {
			ViewHolder localViewHolder = (ViewHolder) convertView.getTag();
			final String headIconUrl = mapitem.get("headIconUrl");
			String  userHeadUrl  = mapitem.get("userHeadUrl");
			// headIconUrl wins over userHeadUrl. If both are empty, the default avatar is shown.
			if (StringUtils.isNotEmpty(headIconUrl)) {
				imageLoader.displayImage(headIconUrl,
						localViewHolder.headIconUrl, headOptions);
			}  else if (StringUtils.isNotEmpty(userHeadUrl)) {
				imageLoader.displayImage(userHeadUrl,
						localViewHolder.headIconUrl, headOptions);
			} else {
				// A null URL makes the loader show the empty-URI default avatar, which also
				// replaces any avatar a recycled view still held.
				imageLoader.displayImage(null,
						localViewHolder.headIconUrl, headOptions);
			}
			 // If userId is absent or null the row falls back to gameUserId, which may itself be
			 // null.
			 String userId ="";
			 if(mapitem.get("userId")!=null){
				 userId = mapitem.get("userId");
			 }else{
				 userId = mapitem.get("gameUserId");	 
			 }
			final String nickName = mapitem.get("nickName");
			localViewHolder.nickname.setText(nickName);

			final String s = userId;
			localViewHolder.headIconUrl.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (StringUtils.isNotEmpty(s))
								UserInfoActivity.showActivity(context, s, nickName);
						}
					});
			localViewHolder.checkBox.setVisibility(selMode ? View.VISIBLE
					: View.GONE);
			// Set on every bind because recycled views keep the previous row's state; e.g. with
			// selMap {"42": "1"} only the row whose id is 42 is checked.
			localViewHolder.checkBox
					.setChecked(selMap.get(userId) != null ? true : false);
		}
		return convertView;
	}

	private class ViewHolder {
		public CheckBox checkBox;
		public TextView nickname;
		public ImageView headIconUrl;

	}

	public boolean isSelMode() {
		return selMode;
	}

	public void setSelMode(boolean selMode) {
		this.selMode = selMode;
	}
	/**
	 * Stores the caller's map itself, so later changes to it show up the next time a row binds.
	 */
	public void setSelMap(Map<String, String> selMap) {
		this.selMap = selMap;
	}

	public Map<String, String> getSelMap() {
		return this.selMap;
	}
}
