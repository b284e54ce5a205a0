// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.TextObject (not served by Maven
// Central): the text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
