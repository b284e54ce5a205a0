// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse (not
// served by Maven Central): the result of a share request.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
