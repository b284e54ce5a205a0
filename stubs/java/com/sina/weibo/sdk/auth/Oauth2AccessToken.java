// Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken (not served by Maven
// Central): a Weibo sign-in token; parseAccessToken reads it from the sign-in result's
// "access_token" key.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token = "";

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.token = bundle.getString("access_token", "");
        return t;
    }

    public String getToken() {
        return token;
    }
}
