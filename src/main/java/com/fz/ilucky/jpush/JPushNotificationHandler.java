package com.fz.ilucky.jpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.fz.ilucky.WelcomeActivity;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.utils.OpenUrlHelper;

import java.util.Map;

public class JPushNotificationHandler {

	// 点击JPush通知后打开App
	public static void handle(Context context,Bundle bundle)
	{
        context.startActivity(getWelcomeIntent(context));
        
        String extrasParam = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// 从扩展参数传值
		if (extrasParam != null && !extrasParam.equals("")) {
			Map<String, Object> extraMap = JsonToMap.toMap(extrasParam);
			openActivity(context, extraMap);
		}
		
	}
	
	// 延时1秒后把扩展参数拼成URL并打开对应界面
	private static void openActivity(final Context context,
			final Map<String, Object> extraMap) {
		// new Handler() binds to the calling thread's looper, so handle must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String action = (String)extraMap.get("action");
				String notifyId = (String)extraMap.get("notifyId");
				String sendTime = (String)extraMap.get("sendTime");
				// Without an action no URL is opened, but the welcome screen has already been
				// started.
				if (action == null || action.equals(""))
				{
					return;
				}
				String data = "";
				for (Map.Entry<String, Object> entry : extraMap.entrySet())
				{
					// action以外的参数都拼到URL后面
					if(!"action".equals(entry.getKey()))
					{
						data += "&"+entry.getKey()+"="+Uri.encode((String)entry.getValue());
					}
				}
				String url = 
						String.format("%s?action=%s%s", 
								"ilucky://open",
								action,
								data
								);
				OpenUrlHelper.openUrl(context, url);
			}}, 1000);
	}

	private static Intent getWelcomeIntent(Context context)
	{
		Intent beginIntent = new Intent(Intent.ACTION_MAIN);
		beginIntent.setClass(context,WelcomeActivity.class);
        beginIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a broadcast receiver's,
        // start the activity.
        beginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        return beginIntent;
	}
}
