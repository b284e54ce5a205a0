// Stand-in for com.sprite.aliyun.oss.config.Config (an Aliyun OSS helper library, not served by
// Maven Central), written from the project's callers: makers of unique object keys, one folder
// per kind of upload, e.g. "community/<uuid>.jpg".
package com.sprite.aliyun.oss.config;

import java.util.UUID;

public final class Config {
    private Config() {
    }

    public static String getCommunityImageKey() {
        return key("community", ".jpg");
    }

    public static String getCommunityVoiceKey() {
        return key("community", ".mp3");
    }

    public static String getCommunityVideoKey() {
        return key("community", ".mp4");
    }

    public static String getLuckybagImageKey() {
        return key("luckybag", ".jpg");
    }

    public static String getLuckybagVoiceKey() {
        return key("luckybag", ".mp3");
    }

    public static String getUserImageKey() {
        return key("user", ".jpg");
    }

    /** @param ext the file name extension with its dot, e.g. ".txt" */
    public static String getFileFileKey(String ext) {
        return key("file", ext);
    }

    private static String key(String folder, String ext) {
        return folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
    }
}
