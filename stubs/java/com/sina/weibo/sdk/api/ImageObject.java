// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.ImageObject (not served by Maven
// Central): the image of a Weibo share. No Weibo app receives it, so the image is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public final void setImageObject(Bitmap bitmap) {
    }
}
