/*
 * Web screen for opening a package, built on PackageWebView, that adds a share menu and two static
 * launchers. The share menu offers five targets: two in-app screens (community channel and private
 * chat), WeChat session, WeChat timeline and QQ. Each target first logs a click event tagged with
 * the page url and memo, then shares. Both launchers hand an extras Bundle to the inherited show,
 * with -1 as the last argument.
 */
package com.fz.ilucky.fudai;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.community.SharePackageToCommunityActivity;
import com.fz.ilucky.community.SharePackageToIMActivity;
import com.fz.ilucky.tencentapi.QQShareHelper;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.SPActionSheet;
import com.fz.ilucky.wxapi.WXShareHelper;

public class OpenPackageActivity extends PackageWebView{
	public static final String SHARE_TYPE_WX_SESSION = "wx_s";
	public static final String SHARE_TYPE_WX_TIMELINE = "wx_t";
	public static final String SHARE_TYPE_SINA = "sina";
	public static final String SHARE_TYPE_QQ = "qq";
	public static final String SHARE_TYPE_TTS_IM = "tts_im";
	public static final String SHARE_TYPE_TTS_CHANNEL = "tts_channel";
	
	@Override
	public void showCommonSharePackageMenu(final String title, 
			final String url, final String desc, final String imgUrl,
			final String ttsShareUrl, final String memo) {
		// A new sheet is built on every call, so its items always capture the arguments of the
		// latest request.
		SPActionSheet menuView = new SPActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		menuView.addItem("天天送频道", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_channel, "点击发送到社区频道","url:"+url,"h5memo:"+memo);
				// The two in-app targets get ttsShareUrl, while the WeChat and QQ targets share
				// the plain url.
				shareToChannel(title, desc, ttsShareUrl, imgUrl);
			}
		});
		menuView.addItem("天天送好友", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_im, "点击发送到私聊","url:"+url,"h5memo:"+memo);
				shareTIM(title, desc, ttsShareUrl, imgUrl);
			}
		});
		menuView.addItem("微信会话", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_s, "点击发送到微信会话","url:"+url,"h5memo:"+memo);
				// scene 0: WeChat session
				WXShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc,0);
			}
		});
		menuView.addItem("微信朋友圈", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_wx_t, "点击发送到微信朋友圈","url:"+url,"h5memo:"+memo);
				// scene 1: WeChat timeline
				WXShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc,1);
			}
		});
		menuView.addItem("QQ", new SPActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick() {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_share_h5_qq, "点击发送到QQ","url:"+url,"h5memo:"+memo);
				QQShareHelper.getInstance(getActivity()).shareUrl(url, imgUrl, title, desc);
			}
		});
		// Touching outside the sheet dismisses it, as the cancel button does.
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	/**
	 * Protected so a subclass can send channel shares elsewhere; note the arguments are passed on
	 * as title, shareUrl, desc, iconUrl.
	 */
	protected void shareToChannel(String title,String desc,String shareUrl,String iconUrl) {
		SharePackageToCommunityActivity.showActivity(getActivity(), title, shareUrl, desc, iconUrl);
	}

	protected void shareTIM(String title,String desc,String shareUrl,String iconUrl) {
		SharePackageToIMActivity.showActivity(getActivity(), title, shareUrl, desc, iconUrl);
	}
	
	/**
	 * The mobile number is added only when the account is a mobile one and the number is non-null
	 * and non-empty.
	 */
	public static void show(Context context, Class<?> cls, String url) {
		String shareUrl = url;
		// append the bound mobile number when the account is a mobile account
		if(LuckyApplication.isAccountMobile && null != LuckyApplication.mobile && !LuckyApplication.mobile.equals("")) {
			// For example, "p?id=7" becomes "p?id=7&m=" followed by the number, joined onto the
			// existing query with &.
			shareUrl +="&m="+LuckyApplication.mobile;
		}
		
		Bundle extra = new Bundle();
		show(context, cls, shareUrl, extra, -1);
	}
	
	/**
	 * Unlike show, this never appends the mobile number, and it marks the extras with NEW_TASK set
	 * to true.
	 */
	public static void showNewTask(Context context, Class<?> cls, String url) {
		Bundle extra = new Bundle();
		extra.putBoolean("NEW_TASK", true);
		show(context, cls, url, extra, -1);
	}
	
	@Override
	public String getTitleText() {
		return "福袋";
	}
	
}
