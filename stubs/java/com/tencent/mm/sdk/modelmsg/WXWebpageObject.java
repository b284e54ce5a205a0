// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXWebpageObject (a link share).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
