// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.BaseRequest (not served by Maven
// Central).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
