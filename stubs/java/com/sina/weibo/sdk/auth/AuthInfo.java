// Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.AuthInfo (not served by Maven Central):
// the app's key, redirect URL and scope for Weibo sign-in; no sign-in happens here, so nothing is
// kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
