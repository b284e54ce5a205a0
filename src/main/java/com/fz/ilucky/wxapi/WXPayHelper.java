package com.fz.ilucky.wxapi;

import android.app.Activity;
import android.content.Context;

import com.fz.ilucky.utils.EncryptUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat payment: asks WeChat to pay the order. The outcome reaches the PayResultObservers.
 */
public class WXPayHelper {

	public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	public static final String API_KEY = "YOUR_WX_API_KEY";
	private static WXPayHelper instance;
	private IWXAPI api;

	public static WXPayHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WXPayHelper();
			instance.api = WXShareHelper.createApi(context);
		}
		return instance;
	}

	public boolean isWXAppInstalledAndSupported() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * @param totalFeeFen the amount in fen
	 */
	public void pay(Activity activity, String orderId, String body, String totalFeeFen, String notifyUrl) {
		Map<String, String> pay = new TreeMap<String, String>();
		pay.put("appid", WXShareHelper.APP_ID);
		pay.put("partnerid", PARTNER_ID);
		pay.put("prepayid", orderId);
		pay.put("package", "Sign=WXPay");
		pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		PayReq req = new PayReq();
		req.appId = pay.get("appid");
		req.partnerId = PARTNER_ID;
		req.prepayId = orderId;
		req.packageValue = pay.get("package");
		req.nonceStr = pay.get("noncestr");
		req.timeStamp = pay.get("timestamp");
		req.sign = sign(pay);
		api.sendReq(req);
	}

	/** WeChat's signature: MD5 of the sorted pairs and the API key, upper case. */
	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return EncryptUtil.Md5(sb.toString()).toUpperCase();
	}
}
