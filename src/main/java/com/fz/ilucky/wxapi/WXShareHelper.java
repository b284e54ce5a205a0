package com.fz.ilucky.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat. scene 0 = a chat, 1 = Moments. The outcome comes back through
 * WXBaseEntryActivity's SendMessageResultObserver; without WeChat the share fails at once.
 */
public class WXShareHelper {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	static final String NOT_INSTALLED = "没用安装微信应用";
	private static WXShareHelper instance;
	private IWXAPI api;
	private Context context;

	public static WXShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WXShareHelper();
			instance.api = createApi(context);
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	static IWXAPI createApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
		api.registerApp(APP_ID);
		return api;
	}

	public boolean isWXAppInstalledAndSupported() {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public void shareUrl(String url, String thumbUrl, String title, String desc, int scene) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		send(page, title, desc, thumbUrl, scene);
	}

	public void shareWXTimeLine(String url, String title, String desc) {
		shareUrl(url, null, title, desc, SendMessageToWX.Req.WXSceneTimeline);
	}

	public void shareText(String text, int scene) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		send(textObject, null, text, null, scene);
	}

	public void shareBitmap(Bitmap bitmap, int scene) {
		if (checkInstalled()) {
			sendReq(new WXImageObject(bitmap), null, null, bitmap, scene);
		}
	}

	public void shareImageUrl(final String imgUrl, final int scene) {
		if (checkInstalled()) {
			new Thread() {
				public void run() {
					Bitmap bitmap = ImageUtil.getResource(imgUrl);
					if (bitmap == null) {
						WXBaseEntryActivity.notifySendMessageFail("图片加载失败");
					} else {
						sendReq(new WXImageObject(bitmap), null, null, bitmap, scene);
					}
				}
			}.start();
		}
	}

	public void shareMusic(String title, String desc, String imgUrl, String musicUrl, int scene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = musicUrl;
		send(music, title, desc, imgUrl, scene);
	}

	public void shareVideo(String title, String desc, String imgUrl, String videoUrl, int scene) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = videoUrl;
		send(video, title, desc, imgUrl, scene);
	}

	/** Loads the thumbnail off the main thread, then sends. */
	private void send(final WXMediaMessage.IMediaObject media, final String title, final String desc,
			final String thumbUrl, final int scene) {
		if (checkInstalled()) {
			new Thread() {
				public void run() {
					sendReq(media, title, desc, thumbUrl == null ? null : ImageUtil.getResource(thumbUrl), scene);
				}
			}.start();
		}
	}

	private void sendReq(WXMediaMessage.IMediaObject media, String title, String desc, Bitmap thumb, int scene) {
		WXMediaMessage msg = new WXMediaMessage(media);
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private boolean checkInstalled() {
		if (isWXAppInstalledAndSupported()) {
			return true;
		}
		Common.ShowInfo(context, NOT_INSTALLED);
		WXBaseEntryActivity.notifySendMessageFail(NOT_INSTALLED);
		return false;
	}
}
