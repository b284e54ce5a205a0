/*
 * Records crash details to a log file before passing an uncaught exception to the handler that was
 * installed before. getInstance builds the log path once through Constants.Path.getELogPath, and
 * init must then be called to save the current default handler and install this object in its
 * place. On a crash it logs the stack trace through FZLog, dumps logcat into the file and finally
 * hands the exception to the saved handler.
 */
package com.fz.ilucky.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 在程序crash后保存log信息 错误信息保存在elog目录下eLog.txt中
 */
public class CustomException implements Thread.UncaughtExceptionHandler {

	private static CustomException customException;// 单例模式

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;// 异常处理器

	private final String TAG = "CustomException";

	public static final String fileName = "eLog.txt";

	public static String SDPATH = "";

	private Context mContext;

	private CustomException() {
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static CustomException getInstance() {
		if (customException == null) {
			SDPATH = Constants.Path.getELogPath() + fileName;
			customException = new CustomException();
		}
		return customException;
	}
	
	public void init(Context context) {
		mContext = context;
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	public static String getELogPath(){
		File file = new File(SDPATH);
		return FileUtil.isFileExist(file)?SDPATH:null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// If no default handler existed when init ran, nothing is written and the exception is not
		// passed on.
		if (null != defaultExceptionHandler) {
			
			File file = new File(SDPATH);
			boolean isExist = FileUtil.isFileExist(file);
			if (!isExist) {
				FileUtil.createFile(SDPATH);
			} else {
				FileUtil.delFile(SDPATH);
			}
			
			// Wrapping lets printStackTrace accept any Throwable. Copying the frames makes the
			// logged trace point at the original failure, and the wrapper's message is the
			// original's toString().
			Exception crash = new Exception(ex);
			crash.setStackTrace(ex.getStackTrace());
			printStackTrace("crashuser", crash);
			// The dump starts before the default handler, which normally ends the process. The
			// handler waits for logcat to finish before going on.
			String cmd = "logcat -d -v time -f " + file.getAbsolutePath();
			try {
				// 将日志信息输入到指定文件
				Runtime.getRuntime().exec(cmd).waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "---------------");
			// 系统默认异常处理器
			defaultExceptionHandler.uncaughtException(thread, ex);
			Log.i(TAG, "---------------");
			
		}
	}
	
	public static void printStackTrace(String TAG,Exception e) {
		e.printStackTrace();
		FZLog.e(TAG, "异常："+e.getMessage());
		for (int i = 0; i < e.getStackTrace().length; i++) {
			FZLog.e(TAG, e.getStackTrace()[i].toString());
		}
	}

}
