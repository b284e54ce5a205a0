package com.fz.ilucky.utils;

import com.fz.ilucky.LuckyApplication;

/**
 * Reports exceptions that the app catches. Uncaught ones are written by CustomException, whose
 * log file getELogFileAllPath names.
 */
public class CrashHandler {

	/**
	 * The screen created last (set by BaseActivity), named in each report.
	 */
	public static String className = "";

	private static CrashHandler instance;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Logs the stack trace and sends a one-line event log naming the tag, screen and exception.
	 */
	public void uploadCatchException(Throwable e, String tag) {
		CustomException.printStackTrace(tag, e instanceof Exception ? (Exception) e : new Exception(e));
		LogsHelper.sendEventLog(LuckyApplication.getInstance(), "catch_" + tag + "@" + className + ":" + e);
	}

	/**
	 * Path of the crash log, or null when there is none.
	 */
	public static String getELogFileAllPath() {
		return CustomException.getELogPath();
	}
}
