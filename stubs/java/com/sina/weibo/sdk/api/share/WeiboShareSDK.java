// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.WeiboShareSDK (not served by Maven
// Central). No Weibo app is present here: registerApp() fails, and sendRequest answers as the SDK
// does, with a response sent back to the app's own activity that handles Weibo
// responses (action ACTION_SDK_REQ_ACTIVITY in the app's package): errCode 2 (failed), "Weibo is
// not installed". handleWeiboResponse reads such an intent and hands it to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public final class WeiboShareSDK {
    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static final int ERR_FAIL = 2;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse() {
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
                resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                handler.onResponse(resp);
                return true;
            }

            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                    WeiboAuthListener listener) {
                Intent resp = new Intent(ACTION_SDK_REQ_ACTIVITY)
                        .setPackage(activity.getPackageName())
                        .putExtra(EXTRA_ERR_CODE, ERR_FAIL)
                        .putExtra(EXTRA_ERR_MSG, "Weibo is not installed");
                try {
                    activity.startActivity(resp);
                } catch (ActivityNotFoundException e) {
                    if (listener != null) {
                        listener.onWeiboException(new WeiboException("Weibo is not installed"));
                    }
                }
                return false;
            }
        };
    }
}
