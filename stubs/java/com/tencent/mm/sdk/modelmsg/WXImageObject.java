// Stand-in for the WeChat Open SDK class com.tencent.mm.sdk.modelmsg.WXImageObject (an image share,
// from a bitmap). No WeChat app receives it, so the image is not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public WXImageObject(Bitmap bitmap) {
    }
}
