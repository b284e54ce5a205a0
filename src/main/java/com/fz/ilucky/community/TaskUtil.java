/*
 * Reports download tasks as finished once their Android app is installed on this device. checkTask
 * lists the current user's tasks with status 0, checkInstall looks up each task's package, and
 * each installed package triggers a finish request. No request reads its result or error, so
 * nothing reaches the user.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.INotifRequestChanged;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUtil {
	public static void checkTask(final Context context){
		Map<String, String> urlParam=new HashMap<String, String>();
		// Sends status 0 and asks for up to 300 rows in one request.
		urlParam.put("userId", LuckyApplication.id+"");
		urlParam.put("status", "0");
		urlParam.put("rowNumber", "300");
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityTaskUserList(),urlParam, new INotifRequestChanged() {
			@SuppressWarnings("unchecked")
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,String Json, Map<String, String> param) {
				if(retCode==0){
					Map<String, Object> detailMap=(Map<String, Object>) value.get("detail");
					List<Map<String,String>> taskInfoLit=(List<Map<String, String>>) detailMap.get("taskInfoLit");
					checkInstall(context, taskInfoLit);
				}
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}
	
	/**
	 * Fire-and-forget: the server response is neither read nor retried.
	 */
	private static void finishTask(Context context,String taskId){
		Map<String, String> urlParam=new HashMap<String, String>();
		urlParam.put("userId", LuckyApplication.id+"");
		urlParam.put("taskId", taskId);
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getCommunityTaskFinish(),urlParam, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,String Json, Map<String, String> param) {
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				return 0;
			}
		});
	}
	
	public static void checkInstall(Context context,List<Map<String,String>> taskList){
		// A null or empty list does nothing. Each task whose package is installed sends its own
		// finish request, so duplicate entries give duplicate requests.
		if(taskList!=null && taskList.size()>0)
			for (Map<String, String> map : taskList) {
				String pkgName=map.get("appAndroidPKGName");
				if(isAppInstalled(context, pkgName))
					finishTask(context, map.get("taskId"));
			}
	}
	private static boolean isAppInstalled(Context context,String uri) {    
		PackageInfo pi=null;
		try {    
			// Flags 0 asks only for basic package info. getPackageInfo throws
			// NameNotFoundException when the package is not installed, and that case returns
			// false.
			pi = context.getPackageManager().getPackageInfo(uri, 0); 
		} catch (PackageManager.NameNotFoundException e) {  
			pi=null;
			e.printStackTrace(); 
		}    
		if (pi != null) {    
			return true;    
		}
		return false;    
	}
}
