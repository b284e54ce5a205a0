/*
 * Renders a community task item and drives its two network flows: joining the task, which then
 * opens the app download link, and sharing the task to one of four platforms. subConfig sets the
 * button's label, background and listener from the download URL, the finish flag and the remaining
 * count. The click listener then routes either to the join request or to the share menu. Both
 * requests send the same taskId and user id through SysEng, show a progress dialog first and hide
 * it in each callback, so mContext must be a BaseActivity.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.ShareUtil;
import com.fz.ilucky.model.CMContentModel;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.sina.weibo.sdk.util.SinaShareHelper;

import java.util.HashMap;
import java.util.Map;

public class CMChannelContentTaskViewHolder extends CMChannelContentViewHolder {

	Button taskBtn;
	TextView taskReward;
	TextView remainCountText;
	LinearLayout remainCountLayout;

	public CMChannelContentTaskViewHolder(Context mContext, CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public View subInflaterContentView(View convertView) {
		// The superclass binds the shared parts of the row first; the fields below stay null until
		// this runs, and subConfig relies on them.
		super.subInflaterContentView(convertView);
		taskBtn = (Button) convertView.findViewById(R.id.taskBtn);
		taskReward = (TextView) convertView.findViewById(R.id.taskReward);
		remainCountText = (TextView) convertView.findViewById(R.id.remainCountText);
		remainCountLayout = (LinearLayout) convertView.findViewById(R.id.remainCountLayout);
		return convertView;
	}

	@Override
	public void subConfig() {
		super.subConfig();

		rewardLayout.setVisibility(View.VISIBLE);
		taskReward.setText(data.text_ext1 != null ? data.text_ext1 : "");

		// A null count leaves the layout's visibility as it was; otherwise "3", for example, shows
		// the layout with the count, while "0" or "abc" hides it.
		if (data.remainCount != null) {
			// A null count is skipped, and any other non-numeric text is treated as zero.
			int remainCount;
			try {
				remainCount = Integer.parseInt(data.remainCount);
			} catch (NumberFormatException e) {
				remainCount = 0;
			}
			if (remainCount > 0) {
				remainCountText.setText(String.format("还有%s份福袋", remainCount));
				remainCountLayout.setVisibility(View.VISIBLE);
			} else {
				remainCountLayout.setVisibility(View.GONE);
			}
		}

		// Padding is read before any background change because setBackgroundResource can replace
		// the view's padding with the drawable's; it is put back after the branches.
		int bottom = taskBtn.getPaddingBottom(); // 保存原始边距信息
		int top = taskBtn.getPaddingTop();
		int right = taskBtn.getPaddingRight();
		int left = taskBtn.getPaddingLeft();
		// Without a non-blank download URL the button is disabled, whatever the finish flag or
		// count say.
		if (data.androidDownloadUrl == null || data.androidDownloadUrl.trim().equals("")) {
			taskBtn.setText("此任务不支持android设备");
			taskBtn.setBackgroundResource(R.drawable.btn_bg_disable);
			taskBtn.setOnClickListener(null);
		} else {
			// A finished task ("1") takes precedence over the count and keeps the current
			// background; its listener opens the share menu.
			if ("1".equals(data.taskFinish)) {
				taskBtn.setText("任务已完成 点击分享");
				taskBtn.setOnClickListener(taskBtnOnClickListner());
			}
			else if (data.remainCount == null || data.remainCount.equals("0")) {
				taskBtn.setText("奖励已发完");
				taskBtn.setBackgroundResource(R.drawable.btn_bg_disable);
				taskBtn.setOnClickListener(null);
			} else {
				taskBtn.setText("领取任务 下载应用");
				taskBtn.setBackgroundResource(R.drawable.btn_mid_selector);
				taskBtn.setOnClickListener(taskBtnOnClickListner());
			}
		}
		taskBtn.setPadding(left, top, right, bottom);
	}

	private View.OnClickListener taskBtnOnClickListner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both actions need a valid account and token; if the check fails, the click does
				// nothing further here.
				if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {

					if ("1".equals(data.taskFinish)) {
						showShareMenu(data);
					}
					else {
						getCommunityTaskJoin();
					}
				}
			}
		};
	}

	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_channel_content_task;
	}

	@Override
	public boolean canDelete() {
		return false;
	}

	/**
	 * Notifies the owning screen first, preferring homeTabFragment over contentListActivity, then
	 * builds a four-item sheet in which each item's share type (1 to 4) goes to
	 * getCommunityTaskShare and is logged as a click event.
	 */
	@Override
	public void showShareMenu(final CMContentModel data) {
		if (VerifyUtil.checkAccountAndToken(mContext, true, true)) {

			if(mAdapter.homeTabFragment!=null){
				mAdapter.homeTabFragment.share(data);
			}else if(mAdapter.contentListActivity!=null){
				mAdapter.contentListActivity.share(data);
			}
			
			SPActionSheet menuView = new SPActionSheet(mContext);
			menuView.setCancelButtonTitle("取消");
			menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					getCommunityTaskShare(1);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_wx_s, data.contentId, UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type), null, new String[] { "点击发送到微信会话" });// 用户发送给朋友事件
				}
			});
			menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					getCommunityTaskShare(2);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_wx_t, data.contentId, UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type), null, new String[] { "点击发送到微信朋友圈" });// 用户发送给朋友事件
				}
			});
			menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					getCommunityTaskShare(3);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_qq, data.contentId, UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type), null, new String[] { "点击发送到QQ" });// 用户发送给朋友事件
				}
			});
			menuView.addItem("新浪微博", new SPActionSheet.MenuItemClickListener() {
				@Override
				public void onItemClick() {
					getCommunityTaskShare(4);
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_shareitem_sina, data.contentId, UILogsConstant.PageEventObjType.getObjTypeByContentType(data.type), null, new String[] { "点击发送到新浪微博" });// 用户发送给朋友事件
				}
			});

			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		}

	}

	/**
	 * A scene of 0 maps to type 1 (chat session) and any other value maps to type 2 (moments); the
	 * data argument is unused here and in ShareToQQ, so the holder's own data is shared.
	 */
	@Override
	public void ShareToWx(CMContentModel data, int wxscenesession) {
		if (wxscenesession == 0)
			getCommunityTaskShare(1);
		else
			getCommunityTaskShare(2);
	}

	@Override
	public void ShareToQQ(CMContentModel data) {
		getCommunityTaskShare(3);
	}

	/**
	 * Registers the current user for the task, then on success opens the download link in whatever
	 * app handles ACTION_VIEW.
	 */
	private void getCommunityTaskJoin() {
		((BaseActivity) mContext).showProgressDialog(false);
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("taskId", data.taskId);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityTaskJoin(), urlParam, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if (retCode == 0) {
					Common.ShowInfo(mContext, "领取任务成功");
					try {
						String url = data.androidDownloadUrl;
						if (!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + data.androidDownloadUrl;
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						mContext.startActivity(intent);
					} catch (Exception e) {
						Common.ShowInfo(mContext, "下载应用失败");
					}
				} else {
					Common.ShowInfo(mContext, "领取任务失败，请重试");
				}
				((BaseActivity) mContext).hideProgressDialog();
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(mContext, msg);
				((BaseActivity) mContext).hideProgressDialog();
				return 0;
			}
		});
	}

	/**
	 * @param type
	 *            (1.微信会话 2.微信朋友圈 3.QQ 4.新浪微博)
	 */
	private void getCommunityTaskShare(final int type) {
		((BaseActivity) mContext).showProgressDialog(false);
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("taskId", data.taskId);
		urlParam.put("userId", String.valueOf(LuckyApplication.id));
		SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityTaskShare(), urlParam, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if (retCode == 0) {
					// The response must hold a "detail" map with a "shareUrl" string; the
					// description puts text_ext1 after the reward label.
					String shareUrl = (String) ((Map<String, Object>) value.get("detail")).get("shareUrl");
					String desc = "任务奖励:" + data.text_ext1;
					// Types 1 and 2 both go to WeChat and differ only in the last argument (0 and
					// 1). Only the QQ share reports back through ShareUtil.communityShare, and
					// only once QQ signals completion. A type outside 1 to 4 shares nothing but
					// still hides the dialog.
					switch (type) {
					case 1:
						WXShareHelper.getInstance(mContext).shareUrl(shareUrl, data.headIconUrl, "做任务, 免费领取现金+彩票", desc, 0);
						break;
					case 2:
						WXShareHelper.getInstance(mContext).shareUrl(shareUrl, data.headIconUrl, "做任务, 免费领取现金+彩票", desc, 1);
						break;
					case 3:
						QQShareHelper.getInstance(mContext).shareUrl(shareUrl, data.headIconUrl, "做任务, 免费领取现金+彩票", desc, new QQShareHelper.IUiListenerImpl() {
							@Override
							public void onComplete(Object response) {
								ShareUtil.communityShare(mContext, data.type, data.contentId);
							}
						});
						break;
					case 4:
						SinaShareHelper.getInstance(mContext).shareUrl(shareUrl, data.headIconUrl, "做任务, 免费领取现金+彩票", desc);
						break;
					}

				} else {
					Common.ShowInfo(mContext, "分享失败，请重试");
				}
				((BaseActivity) mContext).hideProgressDialog();
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(mContext, msg);
				((BaseActivity) mContext).hideProgressDialog();
				return 0;
			}
		});
	}

}
