// Stand-in for the Weibo SDK class com.sina.weibo.sdk.api.BaseMediaObject (not served by Maven
// Central): the media part of a Weibo share. No Weibo app receives it, so the thumbnail is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    public final void setThumbImage(Bitmap bitmap) {
    }
}
