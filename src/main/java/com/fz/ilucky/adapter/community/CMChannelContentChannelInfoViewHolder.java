/*
 * Renders the channel introduction row of the community content list, reusing the shared content
 * layout but switching off its reward, like, comment and author-head parts. subConfig reads the
 * award views that subInflaterContentView binds, so subInflaterContentView must run on this holder
 * first. subConfig fills the award text from the model and shows an add-award button only to the
 * channel owner. A tap on the big image opens a treasure page, a channel game or an image preview,
 * depending on the model's fields.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.ChannelAwardActivity;
import com.fz.ilucky.community.GetChannelAwardUserListActivity;
import com.fz.ilucky.community.OpenGameActivity;
import com.fz.ilucky.community.RobTreasureActivity;
import com.fz.ilucky.community.ShareChannelInfoToIMActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.PicturePreviewActivity;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 频道简介
 */
public class CMChannelContentChannelInfoViewHolder extends CMChannelContentViewHolder {
	
	RelativeLayout greatLayout;
	RelativeLayout commentLayout;
	Button addAwardBtn;
	TextView awardText;
	TextView conditionText;
	TextView userListText;
	
	public CMChannelContentChannelInfoViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);

		// The award and button views are looked up in the whole row, while userListText is looked
		// up in the inflated media view.
		greatLayout = (RelativeLayout) convertView.findViewById(R.id.greatLayout);
		commentLayout = (RelativeLayout) convertView.findViewById(R.id.commentLayout);
		addAwardBtn = (Button) convertView.findViewById(R.id.addAwardBtn);
		awardText = (TextView) convertView.findViewById(R.id.awardText);
		conditionText = (TextView) convertView.findViewById(R.id.conditionText);
		userListText = (TextView) getMediaView().findViewById(R.id.userListText);
		
		// Makes the media area fill its parent in both directions.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mediaLayout.setLayoutParams(lp);
		
		return convertView;
	}
	
	@Override
	public void subConfig() {
		super.subConfig();
		// INVISIBLE hides the reward area but keeps its space in the layout; clearing this
		// listener and the ones below means taps on these areas do nothing in this row, whatever
		// the shared setup attached.
		if(rewardLayout != null){
			rewardLayout.setVisibility(View.INVISIBLE);
			rewardLayout.setOnClickListener(null);
		}
		if(greatLayout != null){
			greatLayout.setOnClickListener(null);
		}
		if(commentLayout != null){
			commentLayout.setOnClickListener(null);
		}
		if(userHeadLayout != null){
			userHeadLayout.setVisibility(View.GONE);
		}
		// The award shows only when hasAward is exactly "1"; any other value, including null,
		// shows the fallback message and hides the condition text and the user-list link.
		if("1".equals(data.hasAward)){
			awardText.setText(data.awardText);
			conditionText.setText(data.conditionText);
			conditionText.setVisibility(View.VISIBLE);
			userListText.setVisibility(View.VISIBLE);
			userListText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the holder's data field when the tap happens, so it uses whichever
					// model the holder holds at that moment.
					GetChannelAwardUserListActivity.showActivity(CMChannelContentChannelInfoViewHolder.this.mContext, CMChannelContentChannelInfoViewHolder.this.data.channelId);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_to_channel_award_ulist);
				}
			});
		}else{
			awardText.setText("频道暂时还没有设置奖励哦!");
			conditionText.setVisibility(View.GONE);
			userListText.setVisibility(View.GONE);
		}
		// Shown only to the owner when there is no award or none remains; for example, hasAward
		// "1" with remainAward "0" still shows the button. A null hasAward fails the first test,
		// so the result depends on remainAward alone.
		if(isMyself() && ("0".equals(data.hasAward) || "0".equals(data.remainAward))){
			addAwardBtn.setVisibility(View.VISIBLE);
			addAwardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The award page opens only after the account check passes; channelId is
					// parsed as an int, so it must hold a decimal number.
					if(VerifyUtil.checkAccountAndToken(mContext, true, true)){
						ChannelAwardActivity.showActivity(Integer.parseInt(data.channelId));
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_to_channel_award);
					}
				}
			});
		}else{
			addAwardBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when the owner id is non-empty and equals the signed-in user's id as text; a null
	 * or empty owner id gives false.
	 */
	private boolean isMyself(){
		return StringUtils.isNotEmpty(data.channelOwnerId) && data.channelOwnerId.equals(String.valueOf(LuckyApplication.id));
	}
	
	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_channel_content_info;
	}
	
	@Override
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_channel_info;
	}
	
	@Override
	public View.OnClickListener getHeadOnClickListener(CMContentModel data) {
		// No head-click action for this row; subConfig also hides the head.
		return null;
	}
	
	@Override
	public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The cases are tried in order: actType "1" opens the treasure list after the
				// account check; otherwise a non-empty gameUrl opens the game; otherwise the image
				// preview opens and the view is logged.
				if (data.actType != null && data.actType.equals("1")) {
					if(VerifyUtil.checkAccountAndToken(mContext, true, true)){
						RobTreasureActivity.show(mContext, RobTreasureActivity.class,ApiAddressHelper.getCommunityPurchaseActList());
					}
				} else {
					/**
					 * 有游戏地址时打开频道游戏
					 */
					if (data.gameUrl != null && !data.gameUrl.equals("")) {
						OpenGameActivity.show(mContext, OpenGameActivity.class,
								data.gameUrl, data.title, data.channelId, 113);
					} else {
						PicturePreviewActivity.showActivity(mContext, data.imageUrl);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem, data.contentId, 
								UILogsConstant.PageEventObjType.msg, null, new String[]{"查看图片"});
					}
				}
			}
		};
	}
	
	@Override
	public void shareToIM(CMContentModel data) {
		// Deep link for the IM share. Values are inserted as-is except the URL-encoded channel
		// name, and a null field becomes the text "null".
		String url = String.format("ilucky://open?action=openChannelContent&channelId=%s&channelName=%s&channelType=%s", data.channelId, Uri.encode(data.channelName), data.channelType);
		// Passes the channel name, the deep link, this row's text from getText and the big-image
		// URL.
		ShareChannelInfoToIMActivity.showActivity(mContext, data.channelName, url, getText(data), getBigImgImageUrl());
	}
	
}
