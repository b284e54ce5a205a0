/*
 * Abstract LinearLayout base for screens that post HTTP requests and get the results through
 * INotifRequestChanged callbacks. requestUrl adds fixed device and user fields to the caller's
 * parameters and posts through HttpHelper inside an AsyncTaskUtils task. In the callback it sorts
 * the reply: empty text, unparseable JSON or an unreadable retCode go to onRequestError, and
 * anything else goes to onRequestFinish with the code and the map. The default handlers show error
 * messages and ignore finished results, so subclasses override onRequestFinish. requestUrl reads
 * getActivity() for the IMEI, the HttpHelper instance and the error string, so setActivity should
 * be called first.
 */
package com.fz.ilucky.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.async.AsyncTaskUtils;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.async.Callback;
import com.fz.ilucky.async.ProgressCallable;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.T;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public abstract class ObjectView extends LinearLayout implements
		INotifRequestChanged {
	/**
	 * State codes passed to onRequestError. They are negative, which keeps them apart from the
	 * retCode values that onRequestFinish receives.
	 */
	public static final int HTTP_DATA_EMPTY = -1;
	public static final int HTTP_DATA_ERROR = -2;
	private Activity activity = null;
	private Map<String, String> param = new HashMap<String, String>();

	public ObjectView(Context context) {
		super(context);
	}

	public ObjectView(Context context, AttributeSet atr) {
		super(context, atr);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public abstract void onResume();

	public abstract void onPause();

	public <T> void doAsync(CallEarliest<T> callEarliest,
			Callable<T> callable, Callback<T> callback) {
		// 执行一个异步操作
		AsyncTaskUtils.doAsync(callEarliest, callable, callback);
	}

	public <T> void doAsyncProgress(Context context, int progressStyle,
			String title, String msg, CallEarliest<String> callEarliest,
			ProgressCallable<String> callable, Callback<String> callback) {
		// 执行一个带进度条的异步操作
		AsyncTaskUtils.doProgressAsync(context, progressStyle, title, msg,
				callEarliest, callable, callback);
	}

	/**
	 * Both known states show errMsg through Common.ShowInfo, any other state is ignored, and the
	 * result is always 0.
	 */
	@Override
	public int onRequestError(int state, String errMsg) {
		switch (state) {
		case HTTP_DATA_ERROR:
			Common.ShowInfo(getActivity(), errMsg);
			break;
		case HTTP_DATA_EMPTY:
			Common.ShowInfo(getActivity(), errMsg);
			break;
		}
		return 0;
	}

	/**
	 * The default ignores every successful reply and returns 0; a subclass that needs the data
	 * must override this.
	 */
	@Override
	public int onRequestFinish(int state, Map<String, Object> dataMap,
			String orjson, Map<String, String> param) {
		return 0;
	}

	/**
	 * Convenience overload that makes this view the receiver of both the error and the finish
	 * callbacks.
	 */
	public int requestUrl(String url, Map<String, String> param) {
		return requestUrl(url, param, this);
	}

	/**
	 * Returns 1 as soon as the task is queued, before any reply arrives. Results come only through
	 * request, and a null request drops them silently. temp_param must not be null, because
	 * HashMap.putAll throws on null.
	 */
	public int requestUrl(final String url, Map<String, String> temp_param,
			final INotifRequestChanged request) {
		// The caller's map is copied, so the added fields never leak into it. The copy is also
		// what onRequestFinish later receives as param.
		Map<String, String> param = new HashMap<String, String>();
		param.clear();
		param.putAll(temp_param);
		// These three puts run after putAll, so they replace any caller value stored under the
		// same keys.
		param.put("platformFlag", "0");
		param.put("imei", T.GetIMEI(getActivity()));
		param.put("gameUserId", String.valueOf(LuckyApplication.id));
		doAsync(new CallEarliest<String>() {
			@Override
			public void onCallEarliest() throws Exception {
			}
		}, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The POST runs inside the Callable handed to AsyncTaskUtils; only its String
				// result reaches onCallback.
				return HttpHelper.getInstance(getActivity()).Post(url, param);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String result) {
				FZLog.e("wmh", "rs:" + result);
				// An empty body is treated as a network failure and reported as HTTP_DATA_EMPTY
				// with the netwrong_str resource text.
				if (result.equals("")) {
					if (request != null) {
						request.onRequestError(HTTP_DATA_EMPTY, getActivity()
								.getResources().getString(R.string.netwrong_str));
					}
				} else {
					try {
						Map<String, Object> dataMap = T
								.parseJSON2Map(result);
						if (dataMap != null) {
							int retcode;
							try {
								// retCode must be stored as a String holding an integer, for
								// example "0" becomes 0. A missing key, a non-numeric text or a
								// non-String value all end up in the catch below.
								retcode = Integer.valueOf((String)dataMap.get("retCode"));
							} catch (NumberFormatException | ClassCastException e) {
								e.printStackTrace();
								if (request != null) {
									request.onRequestError(HTTP_DATA_ERROR,"解析数据失败");
								}
								// The return stops here, so onRequestFinish is never called with
								// an undefined code.
								return;
							}
							if (request != null) {
								// The state argument carries the server's retCode, along with the
								// parsed map, the raw text and the augmented parameter map.
								request.onRequestFinish(retcode,dataMap, result, param);
							}
						} else {
							if (request != null) {
								// A null map from parseJSON2Map is reported the same way as a bad
								// retCode.
								request.onRequestError(HTTP_DATA_ERROR,"解析数据失败");
							}
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						if (request != null) {
							// Malformed JSON passes the Gson exception message through as the
							// error text.
							request.onRequestError(HTTP_DATA_ERROR,e.getMessage());
						}
					}
				}
			}
		});
		return 1;
	}
}
