package com.fz.ilucky.utils;

import android.content.Context;

import com.framework.syseng.SysEng;

import java.util.HashMap;
import java.util.Map;

/**
 * Event logs sent to the server (logs/user/log), and the app's version and channel.
 */
public class LogsHelper {

	/**
	 * Sends the event name in the background; the answer is not read.
	 */
	public static void sendEventLog(Context context, String event) {
		FZLog.i("eventLog", event);
		Map<String, String> param = new HashMap<String, String>();
		param.put("event", event);
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getLogsUserLog(), param, null);
	}

	public static String getAppVersionName(Context context) {
		return UpdateUtil.getVersionName(context);
	}

	public static String getChannelId(Context context) {
		return UpdateUtil.getChannelId(context);
	}
}
