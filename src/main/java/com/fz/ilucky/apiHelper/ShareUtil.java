/*
 * Reports a community share to the server with the content type, content id, API version "3" and
 * the current user id, and discards the response.
 */
package com.fz.ilucky.apiHelper;

import android.content.Context;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.HashMap;
import java.util.Map;

public class ShareUtil {
	/**
	 * Same code as communityShareType.myPackage.
	 */
	public static String OTHER_SHARE_TYPE = "5";

	public static void communityShare(Context mContext, String type, String id) {
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("type", type);
		urlParam.put("contentId", id);
		urlParam.put("apiv", "3");
		urlParam.put("userId", String.valueOf(LuckyApplication.id));

		// Both callbacks only return 0, so success and failure both pass silently.
		SysEng.getInstance().requestUrl(mContext, ApiAddressHelper.getCommunityShare(), urlParam, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int i, Map<String, Object> map, String s, Map<String, String> map1) {
				return 0;
			}

			@Override
			public int onRequestError(int i, String s) {
				return 0;
			}
		});
	}

	/**
	 * 分享内容类型. 1:赴前记详情页面、2:赴前日记详情页、3:赴前详情页 4:我的彩票 5:我的红包
	 *
	 */
	public enum communityShareType {
		/**
		 * Each constant carries the code sent as "type"; callers pass getType() to communityShare.
		 */
		fuqian("1"), fuqianByDay("2"), fuqianDetail("3"), myCaipiao("4"), myPackage("5");
		String type;

		public String getType() {
			return type;
		}

		communityShareType(String type) {
			this.type = type;
		}
	}
}
