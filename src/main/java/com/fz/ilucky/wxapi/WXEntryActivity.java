package com.fz.ilucky.wxapi;

/**
 * The screen WeChat opens after a share or a sign-in (WeChat looks for this name in the app).
 */
public class WXEntryActivity extends WXBaseEntryActivity {
}
