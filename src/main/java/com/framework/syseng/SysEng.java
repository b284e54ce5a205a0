package com.framework.syseng;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.framework.event.AbsEvent;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.async.AsyncTaskUtils;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.async.Callback;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.Map;

/**
 * Request engine for code outside the screens. The INotifRequestChanged forms run
 * BaseActivity.requestUrl: HttpHelper.Post off the main thread, then onRequestFinish for every
 * parsed answer and onRequestError for an empty or unparseable body, both on the main thread.
 */
public class SysEng {

	private static SysEng instance;

	public static synchronized SysEng getInstance() {
		if (instance == null) {
			instance = new SysEng();
		}
		return instance;
	}

	public int requestUrl(Context context, String url, Map<String, String> param, INotifRequestChanged notif) {
		return requestUrl(context, url, param, null, notif);
	}

	/**
	 * files maps field names to local paths, uploaded first. BaseActivity.requestUrl gives
	 * HttpHelper the current screen (BaseActivity.context), so context is not needed here.
	 */
	public int requestUrl(Context context, String url, Map<String, String> param, Map<String, Object> files, INotifRequestChanged notif) {
		return BaseActivity.requestUrl(url, param, files, notif);
	}

	/**
	 * Hands the raw body (empty when the request failed) to listener.onSucess; with a null
	 * listener the answer is dropped.
	 */
	public int requestUrl(final Context context, final String url, final Map<String, String> param, final RequestListener listener) {
		AsyncTaskUtils.doAsync(null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				FZLog.e("http", "url:" + url);
				return HttpHelper.getInstance(context).Post(url, param);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String res) {
				FZLog.e("http", "rs:" + res);
				if (listener != null)
					listener.onSucess(res);
			}
		});
		return 1;
	}

	/**
	 * Runs event.ok() on the main thread after delayMs; an exception it throws is only logged.
	 */
	public void addHandlerEvent(final AbsEvent event, int delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					event.ok();
				} catch (Exception e) {
					FZLog.e("SysEng", "event error:" + e);
				}
			}
		}, delayMs);
	}
}
