/*
 * Asks the server which app sections have new content and turns the answer into a flat string map.
 * Each public getter chooses an endpoint and a set of view types, and the public getNewDataInfo
 * sends each view with its cached flag. The private overload parses the response: it records each
 * view's new state and flag, sets group keys for related views, and sets "total" when anything is
 * new. clearData empties the cached flags that getNewDataInfo sends.
 */
package com.fz.ilucky.apiHelper;

import android.content.Context;

import com.framework.syseng.SysEng;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 新数据提醒
 *
 */
public class NewDataInfoUtil {

	/**
	 * Asks only about pub/info, whose new state comes from newCount rather than hasNew.
	 */
	public static void getUserInfoNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.pubInfo);
	}

	/**
	 * The only group sent to a different endpoint; its three views roll up into the prentices key.
	 */
	public static void getMentorshipNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getLuckyActivityActWxUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.prentices1,
				NewDataInfoUtil.NewDataInfoType.prentices2,
				NewDataInfoUtil.NewDataInfoType.prentices3);
	}

	public static void getPackageNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList,
				NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList,
				NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList);
	}

	public static void getChannelNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed);
	}

	public static void getLotterysNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.getLotterys1,
				NewDataInfoUtil.NewDataInfoType.getLotterys2);
	}

	/**
	 * Message views match no branch in the parser, so they set neither a group key nor total, only
	 * their own keys.
	 */
	public static void getMessageNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.message0,
				NewDataInfoUtil.NewDataInfoType.message1,
				NewDataInfoUtil.NewDataInfoType.message2);
	}

	/**
	 * Sends ten views in one request; total becomes "1" if any of them reports new data.
	 */
	public static void getProfileNewDataInfo(Context mContext, NewDataInfoCallback callback) {
		getNewDataInfo(mContext, ApiAddressHelper.getUserGetNewDataInfo(), callback,
				NewDataInfoUtil.NewDataInfoType.pubInfo,
				NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList,
				NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList,
				NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList,
				NewDataInfoUtil.NewDataInfoType.getLotterys1,
				NewDataInfoUtil.NewDataInfoType.getLotterys2,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed,
				NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe,
				NewDataInfoUtil.NewDataInfoType.bigWheel);
	}

	private static void getNewDataInfo(Context mContext, String reqUrl, final NewDataInfoCallback callback, NewDataInfoUtil.NewDataInfoType... types) {
		getNewDataInfo(mContext, reqUrl, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String s, Map<String, String> map) {

				// Expects value to hold a "detail" map whose "result" is a list of maps with view,
				// flag, hasNew and newCount strings.
				List<Map<String, String>> resultList = (List<Map<String, String>>) ((Map<String, Object>) value.get("detail")).get("result");
				Map<String, String> result = new HashMap<>();
				for (Map<String, String> item : resultList) {
					String view = item.get("view");
					String flag = item.get("flag");
					String hasNew = item.get("hasNew");
					String newCount = item.get("newCount"); // 这个字段目前也兼任了是否new的标记
					// total starts as "0" for each item and becomes "1" only in a branch below.
					String total = "0";
					if (NewDataInfoUtil.NewDataInfoType.pubInfo.getType().equals(view)) {
						if (StringUtils.isNotEmpty(newCount)) {
							if (!"0".equals(newCount)) {
								total = "1";
							}
						}
					} else if (NewDataInfoUtil.NewDataInfoType.prentices1.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.prentices2.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.prentices3.getType().equals(view)) {
						// For prentices views newCount is forced to "1", so the view key ends as
						// "1" even when the server sent "0".
						if ("1".equals(hasNew)) {
							total = "1";
							result.put(NewDataInfoUtil.NewDataInfoType.prentices.getType(), "1");
							newCount = "1";
						}
					} else if (NewDataInfoUtil.NewDataInfoType.luckybagSendbagsList.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.luckybagRecvbagsList.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.luckybagRecvbagactList.getType().equals(view)) {
						if ("1".equals(hasNew)) {
							total = "1";
							result.put(NewDataInfoUtil.NewDataInfoType.luckybag.getType(), "1");
						}
					} else if (NewDataInfoUtil.NewDataInfoType.getLotterys1.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.getLotterys2.getType().equals(view)) {
						if ("1".equals(hasNew)) {
							total = "1";
							result.put(NewDataInfoUtil.NewDataInfoType.getLotterys.getType(), "1");
						}
					} else if (NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUser.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.channelGetChannelListByUserBrowsed.getType().equals(view) || NewDataInfoUtil.NewDataInfoType.channelGetChannelListBySubscribe.getType().equals(view)) {
						if ("1".equals(hasNew)) {
							total = "1";
							result.put(NewDataInfoUtil.NewDataInfoType.channel.getType(), "1");
						}
					} else if (NewDataInfoUtil.NewDataInfoType.bigWheel.getType().equals(view)) {
						if ("1".equals(hasNew)) {
						    total = "1";
							result.put(NewDataInfoUtil.NewDataInfoType.bigWheel.getType(), "1");
						}
					}

					// hasNew is stored first and is then overwritten by a newCount that is
					// non-empty and not "0". For example, hasNew "0" with newCount "3" stores "3",
					// and hasNew "1" with an empty newCount stores "1".
					result.put(view, hasNew);
					// The returned flag is stored under the same "flag_" key form that
					// getNewDataInfo reads from the cache.
					result.put("flag_" + view, flag);
					if (StringUtils.isNotEmpty(newCount)) {
						if (!"0".equals(newCount)) {
							result.put(view, newCount);
						}
					}
					// total is written only as "1", so a later item that is not new cannot reset
					// it; with no new items the key is absent.
					if(!"0".equals(total)){
						result.put("total", total);
					}
				}
				// Called only on success. onRequestError returns without invoking callback, so
				// callers get nothing when the request fails.
				callback.success(result);
				return 0;
			}

			@Override
			public int onRequestError(int i, String s) {
				return 0;
			}
		}, types);
	}

	public static void getNewDataInfo(Context mContext, String reqUrl, INotifRequestChanged mINotifRequestChanged, NewDataInfoUtil.NewDataInfoType... types) {

		// Builds checkFlag as a JSON array of view and flag pairs, one per requested type. For
		// pubInfo the entry's flag is read from cache key "flag_pub/info".
		List<Map<String, String>> checkFlagList = new ArrayList<>();
		for(NewDataInfoUtil.NewDataInfoType type : types){
			Map<String, String> typeMap = new HashMap<>();
			String flag = Common.GetCache(mContext, "flag_"+type.getType());
			typeMap.put("view", type.getType());
			typeMap.put("flag", flag);
			checkFlagList.add(typeMap);
		}

		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("checkFlag", new Gson().toJson(checkFlagList));
		SysEng.getInstance().requestUrl(mContext, reqUrl, urlParam, mINotifRequestChanged);
	}

	public static void clearData(Context mContext) {

		// Empties the cached flag of every enum value, so the next request sends empty flags for
		// all views.
		for (NewDataInfoUtil.NewDataInfoType type : NewDataInfoUtil.NewDataInfoType.values()) {
			Common.SetCache(mContext, "flag_"+ type.getType(), "");
		}

	}

	/**
	 * Each string is a view id that is sent to the server and matched against its response.
	 * prentices, luckybag, getLotterys and channel are never requested here and serve only as
	 * group keys in the parsed result, while bigWheel is both requested and used as a group key.
	 */
	public enum NewDataInfoType {
		prentices("prentices"),
		prentices1("prentices/1"),
		prentices2("prentices/2"),
		prentices3("prentices/3"),
		luckybag("luckybag"),
		luckybagSendbagsList("luckybag/sendbags/list"),
		luckybagRecvbagsList("luckybag/recvbags/list"),
		luckybagRecvbagactList("luckybag/recvbagact/list"),
		getLotterys("getLotterys"),
		getLotterys1("getLotterys/1"),
		getLotterys2("getLotterys/2"),
		channel("channel"),
		channelGetChannelListByUser("channel/getChannelListByUser"),
		channelGetChannelListByUserBrowsed("channel/getChannelListByUserBrowsed"),
		channelGetChannelListBySubscribe("channel/getChannelListBySubscribe"),
		message0("system/messages/0"),
		message1("system/messages/1"),
		message2("system/messages/2"),
		bigWheel("bigWheel"),
		pubInfo("pub/info");

		String type;

		public String getType() {
			return type;
		}

		NewDataInfoType(String type) {
			this.type = type;
		}
	}

	/**
	 * Receives the parsed map, which holds view keys, "flag_" keys, group keys and an optional
	 * "total".
	 */
	public static interface NewDataInfoCallback {
		void success(Map<String, String> result);
	}

}
