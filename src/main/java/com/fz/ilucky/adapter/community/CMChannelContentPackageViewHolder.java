/*
 * Lucky-bag row: the media block shows a title, a description and an icon, the big-image area
 * stays white, and the op layout and the fixed big-image height are turned off. A tap on the big
 * image first passes the account check, then opens the bag page with the content's url and logs
 * the tap. getText returns empty text, and subConfig shows data.text as the title in the media
 * block instead.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * <h1>频道内容福袋viewhoder</h1>
 */
public class CMChannelContentPackageViewHolder extends CMChannelContentViewHolder {
	
	ImageView packageImage;
	TextView packageTitleText;
	TextView packageCommentText;
	
	public CMChannelContentPackageViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}
	
	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		View mediaView = getMediaView();
		
		packageImage = (ImageView) mediaView.findViewById(R.id.packageImage);
		packageTitleText = (TextView) mediaView.findViewById(R.id.packageTitleText);
		packageCommentText = (TextView) mediaView.findViewById(R.id.packageCommentText);
		
		return convertView;
	}
	
	@Override
	public void subConfig() {
		super.subConfig();
		packageTitleText.setText(data.text);
		packageCommentText.setText(data.shareDesc);
		// An empty or null shareIcon uses the bundled lucky-bag drawable instead of loading an
		// image.
		if(StringUtils.isNotEmpty(data.shareIcon)){
			imageLoader.displayImage(data.shareIcon, packageImage, bigImageOptions);
		}else {
			packageImage.setImageResource(R.drawable.weixin_package);
		}
	}

	@Override
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_package;
	}
	
	@Override
	public com.fz.ilucky.adapter.community.CMChannelContentViewHolder.HeadTheme getUserHeadTheme() {
		return HeadTheme.white;
	}
	
	@Override
	public void loadBigimg(final boolean isNetRequest) {
		// Only sets a white background; no image is requested.
		bigImage.setBackgroundColor(Color.WHITE);
	}
	
	@Override
	public String getText(CMContentModel data) {
		// Empty for this row, since subConfig shows data.text as the bag title.
		return "";
	}
	
	@Override
	public boolean hasOpLayout() {
		return false;
	}
	
	@Override
	public boolean fixedBigImageLayoutHeight() {
		return false;
	}
	
	@Override
	public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing opens or is logged unless the account and token check passes.
				if(VerifyUtil.checkAccountAndToken(mContext, true, true)){
					OpenPackageActivity.show(mContext, OpenPackageActivity.class, data.url);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem, data.contentId, 
							UILogsConstant.PageEventObjType.msg, null, new String[]{"打开福袋"});
				}
			}
		};
	}
	
}
