package com.framework.syseng;

import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.Map;

/**
 * Receives the raw answer body of a request on the main thread, for answers that do not follow
 * the {retCode, retMessage, detail} form. It extends INotifRequestChanged only so that a call
 * with a null listener, requestUrl(context, url, param, null), picks SysEng's RequestListener
 * form; the two methods below are never called.
 */
public interface RequestListener extends INotifRequestChanged {
	public void onSucess(Object resObj);

	@Override
	default int onRequestFinish(int sequeue, Map<String, Object> resp, String retMessage, Map<String, String> param) {
		return 0;
	}

	@Override
	default int onRequestError(int sequeue, String retMessage) {
		return 0;
	}
}
