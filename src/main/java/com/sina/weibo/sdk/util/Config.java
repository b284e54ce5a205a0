package com.sina.weibo.sdk.util;

/**
 * SDK参数配置
 */
public interface Config{

    /**
     * 新浪微博的APP_KEY
     */
    static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 新浪微博的应用回调页
     */
    static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * 新浪微博应用申请的高级权限（所有）
     */
    static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
}
