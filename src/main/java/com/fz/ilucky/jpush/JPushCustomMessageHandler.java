/*
 * Routes a JPush custom message either to in-app handling or to a system notification, depending
 * on whether Common.appIsTop reports the app in the foreground. In the foreground, the JSON extras
 * are parsed and only the sendIM action is acted on: it broadcasts ACTION_IM_MESSAGE with the
 * sender and nickName, then notifies unless that sender's conversation is already open. In the
 * background, each message becomes a notification keyed by its numeric message id. Every
 * notification fires JPush's notification-opened broadcast carrying the original bundle extras.
 */
package com.fz.ilucky.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fz.ilucky.R;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.JsonToMap;

import java.util.Map;

public class JPushCustomMessageHandler {

	public static void handle(Context context,Bundle bundle)
	{
		if(Common.appIsTop(context))
		{
			JPushCustomMessageHandler.processCustomMessageInApp(context,bundle);
		}else{
			JPushCustomMessageHandler.processCustomMessageOutApp(context, bundle);
		}
	}
	
	// 应用内自定义消息处理
	@SuppressWarnings("unchecked")
	private static void processCustomMessageInApp(Context context,
			Bundle bundle) {

		// 扩展字段
		String extrasParam = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (extrasParam != null && !extrasParam.equals("")) {
			Map<String, Object> extraMap = JsonToMap.toMap(extrasParam);
			String action = (String) extraMap.get("action");
			// A missing action maps to the empty string so the switch never sees null, and any
			// unrecognised action is ignored.
			switch (action == null ? "" : action) {
			case "sendIM":
				sendIMInApp(context, bundle, extraMap);
				break;
			default:
				break;
			}
		}
	}

	// 应用外自定义消息处理
	private static void processCustomMessageOutApp(Context context,
			Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		int msgId = 0;
		try{
			// A missing or non-numeric message id falls back to 0, so all such messages share
			// notification id 0 and replace one another.
			msgId = Integer.parseInt(bundle.getString(JPushInterface.EXTRA_MSG_ID));
		}catch(Exception e)
		{
			msgId = 0;
		}
		showNotification(context, bundle, message, msgId);
	}

	private static void showNotification(Context context, Bundle bundle,
			String message, int msgnotificationId) {
		Intent bIntent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		bIntent.putExtras(bundle);
		// The request code equals the notification id, so with FLAG_UPDATE_CURRENT a repeated id
		// reuses the same PendingIntent and refreshes its extras.
		PendingIntent pi = PendingIntent.getBroadcast(context,
				msgnotificationId, bIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				// 设置小图标
				.setSmallIcon(R.drawable.icon_tts)
				// 设置状态栏提示
				.setTicker(message)
				// 标题
				.setContentTitle(context.getText(R.string.app_name))
				// 文本
				.setContentText(message)
				// 开始的PendingIntent
				.setContentIntent(pi)
				// 创建Notification
				.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		// 获取管理类
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 推送出去
		mNotificationManager.notify(msgnotificationId, notification);
	}

	private static void sendIMInApp(Context context, Bundle bundle,
			Map<String, Object> extraMap) {

		// 发送者userId
		String sender = (String) extraMap.get("sender");
		String nickName = (String) extraMap.get("nickName");

		// 这里发送广播，指明用户Id
		Intent intent = new Intent();
		intent.setAction("ACTION_IM_MESSAGE");
		intent.putExtra("sender", sender);
		intent.putExtra("nickName", nickName);
		context.sendBroadcast(intent);

		// 当前未打开与该发送者的会话界面时才显示通知
		if((ConversationDetailActivity.CURRENT_SENDER == null)
		    ||(!ConversationDetailActivity.CURRENT_SENDER.equals(sender)))
		{
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// Using the sender's hash as the id keeps one notification per sender, with each new
			// message replacing that sender's previous one.
			showNotification(context, bundle, message, sender.hashCode());
		}
		
	}

}
