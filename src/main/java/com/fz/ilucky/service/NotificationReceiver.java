/*
 * Receives broadcasts and only stores the latest Context; it takes no other action.
 */
package com.fz.ilucky.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 服务接收器
 */
public class NotificationReceiver extends BroadcastReceiver{
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
	}
}
