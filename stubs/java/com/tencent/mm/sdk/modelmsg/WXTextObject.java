// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXTextObject (a text share).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
