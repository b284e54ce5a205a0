// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.WebpageObject (not served by Maven
// Central): a link in a Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
