package com.sina.weibo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences between shares.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.commit();
	}

	/** The stored token; its getToken() is "" when none was stored. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Bundle values = new Bundle();
		values.putString(KEY_ACCESS_TOKEN, context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_ACCESS_TOKEN, ""));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
