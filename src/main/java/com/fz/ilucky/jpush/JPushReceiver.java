package com.fz.ilucky.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's broadcasts: a custom message goes to JPushCustomMessageHandler, a tapped
 * notification to JPushNotificationHandler.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			JPushCustomMessageHandler.handle(context, intent.getExtras());
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushNotificationHandler.handle(context, intent.getExtras());
		}
	}
}
