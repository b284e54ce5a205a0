// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXVideoObject (a video share).
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
