// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.BaseResponse (not served by Maven
// Central): the result of a share; errCode 0 ok, 1 cancelled, 2 failed (errMsg says why).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}
