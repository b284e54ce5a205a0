/*
 * Binds channel rows to a name, a description line, an icon loaded by Universal Image Loader, and
 * two badges for award and new. Each row is a map of strings. The description falls back to a
 * formatted record count when "detail" is empty. Views are reused through a ViewHolder stored as
 * the view's tag.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChannelListAdapter extends BaseListAdapter<Map<String, Object>> {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ChannelListAdapter(Context context) {
		super(context);
		this.context = context;
		// The options use a default image both for an empty URI and for a failed load. They turn
		// off memory and disk caching, so each bind loads the icon again.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_def)
				.showImageOnFail(R.drawable.img_def).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(false).cacheOnDisk(false).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> mapitem = (Map<String, Object>) this.getItem(position);

		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();

			convertView = this.getInflater().inflate(R.layout.item_channel_list, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.hasAward = (ImageView) convertView.findViewById(R.id.hasAward);
			viewHolder.isNewImage = (ImageView) convertView.findViewById(R.id.isNewImage);

			convertView.setTag(viewHolder);
		}

		if (mapitem == null) {
			return null;
		}

		// The holder is read back from the tag on both paths, new view or reused.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.title.setText((String) mapitem.get("channelName"));
		String contentCount = ((String) mapitem.get("contentCount"));
		String detail = ((String) mapitem.get("detail"));

		if (StringUtils.isNotEmpty(detail)) {
			// 内容
			viewHolder.content.setText(detail);
		} else {
			// A missing "contentCount" is formatted by String.format as the text "null".
			viewHolder.content.setText(String.format("已经产生%s条记录", contentCount));
		}

		// 加载频道图片
		imageLoader.displayImage(mapitem.get("channelIconUrl") + "", viewHolder.icon, options);
		// 奖励 0:不展示 其他:展示
		String hasFudai = ((String) mapitem.get("hasAward"));
		// A null, empty or "0" value hides the badge and any other value shows it. INVISIBLE keeps
		// the badge's space in the layout, so the row does not shift.
		if (StringUtils.isEmpty(hasFudai) || "0".equals(hasFudai)) {
			viewHolder.hasAward.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.hasAward.setVisibility(View.VISIBLE);
		}

		String isNew = ((String) mapitem.get("isNew"));
		// Only the exact value "1" shows the new badge.
		if (StringUtils.isNotEmpty(isNew) && "1".equals(isNew)) {
			viewHolder.isNewImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.isNewImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {

		public TextView title;
		public TextView content;
		public ImageView icon;
		public ImageView hasAward;
		public ImageView isNewImage;
	}
}
