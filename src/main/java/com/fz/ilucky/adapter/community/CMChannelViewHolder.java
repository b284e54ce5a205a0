/*
 * Renders a channel row (view type 23) in the community list and routes its taps. Taps on the big
 * image, the content area, comment and attention all open ContentListActivity with the same
 * arguments, while a tap on the head does nothing. The more-menu offers follow or unfollow based
 * on data.subscribed, checks the account, then calls the subscribe or remove endpoint and flips
 * the holder's subscribed flag on success. Sharing either sends the image URL to WeChat or builds
 * an in-app channel link for IM.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.community.ContentListActivity;
import com.fz.ilucky.community.ShareChannelInfoToIMActivity;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;

import java.util.HashMap;
import java.util.Map;

public class CMChannelViewHolder extends CMBaseViewHolder {

	public CMChannelViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}
	@Override
	public View subInflaterContentView(View convertView) {
		return convertView;
	}
	@Override
	public void subConfig() {

	}

	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_channel;
	}

	@Override
	public View.OnClickListener getBigImageOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// showComment and requestAttention pass this same argument list, so a channel row
				// lands on its channel's content list whichever part is tapped.
				ContentListActivity.ShowActivity(mContext,data.channelId, data.channelName, data.channelType, position, data.id, 105);
				// The click is logged against contentId, with a label that is "打开" plus the
				// channel name.
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_imageitem, data.contentId, UILogsConstant.PageEventObjType.channel,null, "打开"+data.channelName+"频道");
			}
		};
	}

	@Override
	public View.OnClickListener getContentLayoutListener(CMContentModel data) {
		// The content area reuses the big-image listener, so both areas behave the same, including
		// the click log.
		return getBigImageOnClickListener(data);
	}

	@Override
	public void showComment(CMContentModel data) {
		ContentListActivity.ShowActivity(mContext,data.channelId, data.channelName, data.channelType, position, data.id, 105);
	}

	@Override
	public void requestAttention(CMContentModel data) {
		ContentListActivity.ShowActivity(mContext,data.channelId, data.channelName, data.channelType, position, data.id, 105);
	}

	@Override
	public View.OnClickListener getHeadOnClickListener(final CMContentModel data) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 频道项点击头像不做处理
			}
		};
	}
	@Override
	public void showMoreMenu(final CMContentModel data) {
		SPActionSheet menuView = new SPActionSheet(mContext);
		menuView.setCancelButtonTitle("取消");
		// Only the exact string "1" counts as subscribed; null or any other value shows the follow
		// item instead, and the constant-first equals cannot throw on null.
		if ("1".equals(data.subscribed)) {
			menuView.addItem("取消关注", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					// When the account or token check fails, no request is sent and the menu item
					// has no further effect.
					if(VerifyUtil.checkAccountAndToken(mContext, true, true)){//校验用户授权问题
						subscribe(false);
					}
				}
			});
		}else{
			menuView.addItem("关注", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					if(VerifyUtil.checkAccountAndToken(mContext, true, true)){//校验用户授权问题
						subscribe(true);
					}
				}
			});
		}
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	private void subscribe(final boolean subscribe) {
		// The submit endpoint is used for subscribe == true; unfollow swaps in the remove
		// endpoint.
		String url = ApiAddressHelper.getCommunitySubscribeSubmit();
		if(!subscribe){
			url = ApiAddressHelper.getCommunitySubscribeRemove();
		}

		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("type", data.type);
		// The server's contentId parameter carries the channel id here, not the row's content id.
		urlParam.put("contentId", String.valueOf(data.channelId));
		urlParam.put("userId", String.valueOf(LuckyApplication.id));

		SysEng.getInstance().requestUrl(mContext, url, urlParam, new INotifRequestChanged() {
            
            @Override
            public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {

            	// The local flag changes only on retCode 0; a non-zero code or onRequestError
            	// leaves subscribed unchanged and shows nothing, so the menu offers the same
            	// action again next time.
            	if(retCode==0){//成功
            		if(subscribe){
            			Common.ShowInfo(mContext, "关注频道成功");
            			data.subscribed = "1";
            		}else{
            			Common.ShowInfo(mContext, "取消关注成功");
            			data.subscribed = "0";
            		}
            		
            	}

                return 0;
            }
            
            @Override
            public int onRequestError(int code, String msg) {
                return 0;
            }
        });
	
	}
	@Override
	public void ShareToWx(CMContentModel data, int scene) {
		String imgUrl= data.imageUrl;
		// A null or empty image URL makes WeChat sharing a silent no-op.
		if(TextUtils.isEmpty(imgUrl)){
			return;
		}
		WXShareHelper.getInstance(mContext).shareImageUrl(imgUrl, scene);

	}
	@Override
	public boolean canShareToIM() {
		return true;
	}

	@Override
	public void shareToIM(CMContentModel data) {
		// Only channelName is URI-encoded, so spaces or '&' in a name cannot break the query;
		// channelId and channelType go in through %s as they are, and a null becomes the text
		// "null".
		String ilkUrl=String.format("ilucky://open?action=openChannelContent&channelId=%s&channelName=%s&channelType=%s",data.channelId,Uri.encode(data.channelName),data.channelType);
		ShareChannelInfoToIMActivity.showActivity(mContext,data.channelName, ilkUrl, getText(data),getBigImgImageUrl());
	}
}
