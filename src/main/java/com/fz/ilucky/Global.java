/*
 * Holds the shared key names for cached user and login data, the markers for the two login types,
 * and the integers 1 and 0 used as true and false flags. The fields are static and not final, so
 * they are shared by every caller and can be reassigned.
 */
package com.fz.ilucky;

public class Global {
    public static String CACHE_ID = "cache_id";
    public static String CACHE_NICKNAME = "cache_nickname";
    public static String CACHE_ACCOUNT = "cache_account";
    public static String CACHE_MOBILE = "cache_mobile";
    public static String CACHE_USERHEAD = "cache_userhead";
    public static String CACHE_USERSEX = "cache_usersex";
    public static String CACHE_TOKEN = "cache_token";
    public static String CACHE_HASSETPWD = "cache_hassetpwd";
    public static String CACHE_ISMOBILE = "isMobile";
    public static String CACHE_ADDRESS = "cache_address";
    public static String CACHE_HIDE_LOCATION = "HIDE_LOCATION";
    public static String CACHE_HIDE_LOCATION_TIMES = "HIDE_LOCATION_TIMES";//权限提示的次数
    public static String CACHE_HASLOGIN = "hasLogined";
    /**
     * The withdraw keys are format patterns, where %d takes an integer and %s a string, giving one
     * key per combination, for example when passed to String.format.
     */
    public static String CACHE_WITHDRAW_ACCOUNT_TYPE_ACCOUNT = "cache_withdraw_account_%d_%s";
    public static String CACHE_WITHDRAW_NAME_TYPE_ACCOUNT = "cache_withdraw_name_%d_%s";
    public static String CACHE_WITHDRAW_AMOUNT_TYPE_ACCOUNT = "cache_withdraw_amount_%d_%s";
    public static String CACHE_WITHDRAW_NICKNAME_TYPE_ACCOUNT = "cache_withdraw_nickname_%d_%s";
    public static String CACHE_WITHDRAW_BANK_TYPE_ACCOUNT = "cache_withdraw_bank_%d_%s";
    public static String LOGIN_TYPE_PWD = "login_type_pwd";//普通密码登录
    public static String LOGIN_TYPE_NOPWD = "login_type_nopwd";//验证码登录
    /**
     * Truth is stored as the integers 1 and 0 rather than as booleans.
     */
    public static int TRUE = 1;
    public static int FALSE = 0;
}
