// Stand-in for the Weibo SDK interface com.sina.weibo.sdk.auth.WeiboAuthListener (not served by
// Maven Central).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
