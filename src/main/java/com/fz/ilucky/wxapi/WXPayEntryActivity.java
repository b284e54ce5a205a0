package com.fz.ilucky.wxapi;

/**
 * The screen WeChat opens after a payment (WeChat looks for this name in the app).
 */
public class WXPayEntryActivity extends WXBaseEntryActivity {
}
