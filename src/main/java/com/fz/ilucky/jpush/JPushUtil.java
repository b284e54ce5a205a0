/*
 * Lazily creates one shared instance whose init turns on JPush debug mode and initialises JPush
 * when enable is true; any exception it throws is swallowed.
 */
package com.fz.ilucky.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUtil {
	static JPushUtil instance = null;
	
	public static JPushUtil getInstance()
	{
		if(instance == null)
		{
			instance = new JPushUtil();
		}
		return instance;
	}
	
	public void init(Context context)
	{
		if(enable)
		{
			try {
				JPushInterface.setDebugMode(true);
				JPushInterface.init(context);
			} catch (Exception e) {
			}

		}

	}

	//是否启用JPush
	public static final boolean enable=true;
}
