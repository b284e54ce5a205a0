/*
 * Gates every log call behind one static switch before forwarding it to FZLog. Init reads the
 * app's debuggable flag and stores the result in the switch. Until Init runs, the switch stays
 * true, so messages are logged. Each method appends "" to its tag and message, so a null becomes
 * the text "null" rather than being passed as null.
 */
package com.framework.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fz.ilucky.utils.FZLog;

/**
 * 
 * @description:产品中调试监控类
 */
public class P {
	private static boolean isLogShow = true;

	public static void Init(Context context){
		// 判断程序是否在调试模式下开发和测试
		try {
			// Only the flags of the running package are read; the 0 asks for no extra package
			// details.
			int flags = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).applicationInfo.flags;
			if ( ( flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 ) {
				isLogShow = true;
			} else {
				isLogShow = false;
			}
			FZLog.v("luckyDev", "Init:isLogShow="+isLogShow);
		} catch (PackageManager.NameNotFoundException e) {
			// The switch keeps its previous value when the package cannot be found.
			e.printStackTrace();
		}
	}

	public static void debug(String msg) {
		if (isLogShow) {
			FZLog.v("debug", msg + "");
		}
	}

	public static void debug(String tagName, String msg) {
		if (isLogShow) {
			FZLog.v(tagName + "", msg + "");
		}
	}

	public static void v(String msg) {
		if (isLogShow) {
			FZLog.v("def", msg + "");
		}
	}

	public static void v(String tagName, String msg) {
		if (isLogShow) {
			FZLog.v(tagName + "", msg + "");
		}
	}

	public static void d(String tagName, String msg) {
		if (isLogShow) {
			FZLog.d(tagName + "", msg + "");
		}
	}

	public static void i(String tagName, String msg) {
		if (isLogShow) {
			FZLog.i(tagName + "", msg + "");
		}
	}

	public static void e(String tagName, String msg) {
		if (isLogShow) {
			FZLog.e(tagName + "", msg + "");
		}
	}
}
