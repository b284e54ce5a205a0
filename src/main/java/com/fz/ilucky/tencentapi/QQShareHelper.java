/*
 * Shares images and web links to QQ through the Tencent SDK, using one lazily created shared
 * helper. getInstance must be called before any share: it builds the Tencent object once from
 * APP_ID. On every call it then replaces the stored application context and the weak reference to
 * the caller, so a share goes through whichever context was passed last. Each share method fills a
 * Bundle and hands it to shareToQQ. The default listeners ignore every callback.
 */
package com.fz.ilucky.tencentapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import com.fz.ilucky.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareHelper {
	private Tencent mTencent;
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private static QQShareHelper instance;

	public static QQShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new QQShareHelper();
			// The Tencent object lives as long as the singleton, so it is given the application
			// context rather than the caller's context.
			instance.mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
		}
		instance.context = context.getApplicationContext();
		// Held weakly so the helper does not keep a finished Activity alive; get() then returns
		// null.
		instance.activityRef = new WeakReference<Context>(context);
		return instance;
	}

	private Context context;
	private WeakReference<Context> activityRef;

	public void shareImageUrl(String imgUrl) {
		shareImageUrl(imgUrl, getDefaultIUiListener());
	}

	public void shareImageUrl(String imgUrl, IUiListener mIUiListener) {
		// The context last passed to getInstance must be an Activity, or this cast throws
		// ClassCastException.
		Activity mActivity = (Activity) activityRef.get();
		Bundle params = new Bundle();
		params.putString("imageLocalUrl", imgUrl);
		// Both share methods read the app name from resources through the stored application
		// context.
		params.putString("appName", context.getString(R.string.app_name));
		params.putInt("req_type", 5);
		mTencent.shareToQQ(mActivity, params, mIUiListener);
	}

	public void shareUrl(final String url, String thumbUrl, String title, String desc) {
		shareUrl(url, thumbUrl, title, desc, getDefaultIUiListener());
	}

	public void shareUrl(final String url, String thumbUrl, String title, String desc, IUiListener mIUiListener) {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", url);
		params.putString("imageUrl", thumbUrl);
		params.putString("appName", context.getString(R.string.app_name));
		params.putInt("req_type", 1);
		mTencent.shareToQQ((Activity) activityRef.get(), params, mIUiListener);
	}

	private IUiListener getDefaultIUiListener() {
		return new IUiListenerImpl();
	}

	/**
	 * Hands an activity result to the SDK with a listener that discards error, completion and
	 * cancel alike.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object arg0) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public static class IUiListenerImpl implements IUiListener {

		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}
	}
}
