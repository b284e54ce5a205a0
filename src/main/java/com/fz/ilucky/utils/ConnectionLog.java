package com.fz.ilucky.utils;

import java.io.File;

/**
 * The connection log file in the log folder; WelcomeActivity empties it at each start.
 */
public class ConnectionLog {

	private static ConnectionLog log;

	public static synchronized ConnectionLog getLog() {
		if (log == null) {
			log = new ConnectionLog();
		}
		return log;
	}

	public void clearLog() {
		FileUtil.delete(Constants.Path.getELogPath() + "connection.txt");
	}
}
