// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXMediaMessage (the message
// of a share: title, description, thumbnail and one media object). No WeChat app receives it, so
// the media object and thumbnail are not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public final void setThumbImage(Bitmap bitmap) {
    }
}
