// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXMusicObject (a music share).
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
