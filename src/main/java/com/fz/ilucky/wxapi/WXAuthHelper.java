package com.fz.ilucky.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fz.ilucky.utils.JsonToMap;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * WeChat sign-in: auth() asks WeChat, whose answer reaches the AuthResultObservers; getUserInfo
 * then trades the answer's code for the user's "openid" and "nickname" at WeChat's open API.
 */
public class WXAuthHelper {

	public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	private static final String USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	private static WXAuthHelper instance;
	private IWXAPI api;

	public interface GetUserInfoListener {
		void success(Map<String, Object> userInfoMap);

		void fail(String msg);
	}

	public static WXAuthHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WXAuthHelper();
			instance.api = WXShareHelper.createApi(context);
		}
		return instance;
	}

	public boolean isWXAppInstalledAndSupported() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public void auth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ilucky";
		api.sendReq(req);
	}

	/** The listener is called on the main thread. */
	public void getUserInfo(final SendAuth.Resp resp, final GetUserInfoListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Map<String, Object> result;
				try {
					Map<String, Object> token = get(String.format(TOKEN_URL, WXShareHelper.APP_ID, APP_SECRET, resp.code));
					result = token.get("openid") == null ? token
							: get(String.format(USERINFO_URL, token.get("access_token"), token.get("openid")));
				} catch (Exception e) {
					result = null;
				}
				final Map<String, Object> info = result;
				handler.post(new Runnable() {
					public void run() {
						if (info != null && info.get("openid") != null) {
							listener.success(info);
						} else {
							listener.fail(info != null && info.get("errmsg") != null ? (String) info.get("errmsg")
									: "获取微信用户信息失败");
						}
					}
				});
			}
		}.start();
	}

	private static Map<String, Object> get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return JsonToMap.toMap(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
