package com.fz.ilucky.service;

import android.app.Notification;
import android.app.Service;

/**
 * A service that keeps itself in the foreground with a notification while it works.
 */
public abstract class BaseForegroundService extends Service {

	/**
	 * Shows the notification and marks the service as foreground; calling it again with the same
	 * id updates the notification.
	 */
	public void startForegroundCompat(int id, Notification notification) {
		startForeground(id, notification);
	}
}
