/*
 * Shows a text-only community item. The text goes into textChannelText through Common.setFaceText,
 * and the big-image area becomes a plain white background with no image URL and a text-specific
 * default drawable.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.ContentDetailActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.Common;

/**
 * 文本消息显示
 */
public class CMChannelContentTextViewHolder extends CMChannelContentViewHolder {
	
	TextView textChannelText;

	public CMChannelContentTextViewHolder(Context mContext, CMContentListAdapter mContentListAdapter, int position){
		super(mContext, mContentListAdapter, position);
	}


	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		textChannelText = (TextView)convertView.findViewById(R.id.textChannelText);
		return convertView;
	}
	

	@Override
	public void subConfig() {
		super.subConfig();
		Common.setFaceText(mContext, textChannelText, data.text);
	}

	
	@Override
	public boolean fixedBigImageLayoutHeight() {
		return false;
	}


	@Override
	public HeadTheme getUserHeadTheme() {
		return HeadTheme.white;
	}

	
	@Override
	public int getBigImgDefaultResid() {
		return R.drawable.bigimg_default_text;
	}
	
	
	@Override
	public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping opens the detail screen unless the adapter already shows a detail view;
				// channelId, channelType and contentId must be numeric strings, because
				// Integer.parseInt throws on anything else.
				if(!mAdapter.isContentDetail()) ContentDetailActivity.ShowActivityNewTask(mContext, Integer.parseInt(data.channelId), data.channelName, Integer.parseInt(data.channelType), Integer.parseInt(data.contentId));
			}
		};
	}
	
	
	@Override
	public void loadBigimg(boolean isNetRequest) {
		// isNetRequest is ignored: no image is fetched, and the area is just painted white.
		bigImage.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}


	@Override
	public String getBigImgImageUrl() {
		return "";
	}

}
