// Stand-in for the Weibo SDK class com.sina.weibo.sdk.utils.Utility (not served by Maven Central).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    /** A unique id, e.g. for WebpageObject.identify. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
