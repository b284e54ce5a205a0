package com.fz.ilucky.wxapi;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.fz.ilucky.utils.EncryptUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat payment: places the order at WeChat's unified-order API, then asks WeChat to pay it. The
 * outcome reaches the PayResultObservers.
 */
public class WXPayHelper {

	public static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	public static final String API_KEY = "YOUR_WX_API_KEY";
	private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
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
	public void pay(Activity activity, final String orderId, final String body, final String totalFeeFen,
			final String notifyUrl) {
		if (!isWXAppInstalledAndSupported()) {
			WXBaseEntryActivity.notifyPayFail(WXShareHelper.NOT_INSTALLED);
			return;
		}
		new Thread() {
			public void run() {
				Map<String, String> order = new TreeMap<String, String>();
				order.put("appid", WXShareHelper.APP_ID);
				order.put("mch_id", PARTNER_ID);
				order.put("nonce_str", nonce());
				order.put("body", body);
				order.put("out_trade_no", orderId);
				order.put("total_fee", totalFeeFen);
				order.put("spbill_create_ip", localIp());
				order.put("notify_url", notifyUrl);
				order.put("trade_type", "APP");
				Map<String, String> answer = postOrder(order);
				String prepayId = answer.get("prepay_id");
				if (prepayId == null) {
					String msg = answer.get("return_msg");
					WXBaseEntryActivity.notifyPayFail(msg == null ? "微信下单失败" : msg);
					return;
				}
				Map<String, String> pay = new TreeMap<String, String>();
				pay.put("appid", WXShareHelper.APP_ID);
				pay.put("partnerid", PARTNER_ID);
				pay.put("prepayid", prepayId);
				pay.put("package", "Sign=WXPay");
				pay.put("noncestr", nonce());
				pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				PayReq req = new PayReq();
				req.appId = pay.get("appid");
				req.partnerId = PARTNER_ID;
				req.prepayId = prepayId;
				req.packageValue = pay.get("package");
				req.nonceStr = pay.get("noncestr");
				req.timeStamp = pay.get("timestamp");
				req.sign = sign(pay);
				api.sendReq(req);
			}
		}.start();
	}

	/** WeChat's signature: MD5 of the sorted non-empty pairs and the API key, upper case. */
	private static String sign(Map<String, String> sorted) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (e.getValue() != null && e.getValue().length() > 0)
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return EncryptUtil.Md5(sb.toString()).toUpperCase();
	}

	private static String nonce() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The device's own IPv4 address, which the order must name. */
	private static String localIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** Posts the order as XML; answers the reply's fields, empty on any failure. */
	private static Map<String, String> postOrder(Map<String, String> order) {
		Map<String, String> answer = new HashMap<String, String>();
		try {
			StringBuilder xml = new StringBuilder("<xml>");
			for (Map.Entry<String, String> e : order.entrySet()) {
				xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
						.append(e.getKey()).append('>');
			}
			xml.append("<sign>").append(sign(order)).append("</sign></xml>");
			HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			OutputStream out = conn.getOutputStream();
			out.write(xml.toString().getBytes("UTF-8"));
			out.close();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(conn.getInputStream(), "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					answer.put(parser.getName(), parser.nextText());
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			answer.put("return_msg", e.getMessage());
		}
		return answer;
	}
}
