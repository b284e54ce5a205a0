/*
 * Records page visits and click events in local statistics tables and uploads them to the server
 * in batches. onResume and onPause, called with each page object, keep currentUI and lastUI and
 * one open UIStatisticsModel for the page on screen. The next tracked onResume fills in that
 * record's next page, saves it, then opens a new record. Click and debug events become
 * ClickStatisticsModel rows linked to the open page record. foreground and background reset this
 * state and write marker rows, and sendLog uses a cached timestamp to keep uploads at least three
 * minutes apart.
 */
package com.fz.ilucky.utils;

import android.app.Activity;
import android.content.Intent;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.db.dao.ClickStatisticsDao;
import com.fz.ilucky.db.dao.UIStatisticsDao;
import com.fz.ilucky.db.model.ClickStatisticsModel;
import com.fz.ilucky.db.model.UIStatisticsModel;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UILogsHelper {
	private static Object currentUI;
	private static Object lastUI;
	/**
	 * Page record opened by the last tracked onResume; it is null before any tracked page and
	 * after clear, and click rows saved meanwhile carry null.
	 */
	private static UIStatisticsModel mUIStatisticsModel;
	
	
	public static Object getCurrentUI() {
		return currentUI;
	}

	public static void setCurrentUI(Object currentUI) {
		UILogsHelper.currentUI = currentUI;
	}

	public static Object getLastUI() {
		return lastUI;
	}

	public static void setLastUI(Object lastUI) {
		UILogsHelper.lastUI = lastUI;
	}

	/**
	 * Drops page tracking, so the next onResume has no previous page and no earlier record to
	 * finish.
	 */
	private static void clear(){
		mUIStatisticsModel = null;
		lastUI = null;
		currentUI = null;
	}

	/**
	 * 保存点击事件
	 */
	public static void saveClickEvent(UILogsConstant.PageEvent pageEvent){
		saveClickEvent(pageEvent, null, null, null, null);
	}
	
	/**
	 * 保存点击事件
	 */
	public static void saveClickEvent(UILogsConstant.PageEvent pageEvent, String... memoParam){
		saveClickEvent(pageEvent, null, null, null, memoParam);
	}
	
	/**
	 * 保存点击事件
	 */
	public static void saveClickEvent(UILogsConstant.PageEvent pageEvent, String objId, UILogsConstant.PageEventObjType objType, String objUrl, String... memoParam){
		String window = "";
		String memoParamStr = "";
		try {
			// If currentUI is null, or the lookup fails, the exception is swallowed and the
			// position stays empty.
			window = (String) UILogsConstant.getProperty(currentUI.getClass())[0];
		} catch (Exception e) {
		}
		// The two-argument overload's null varargs land here as a null array and are skipped; for
		// {"a","b"} the loop builds the prefix then "a-b-", and the substring drops the trailing
		// dash.
		if(null != memoParam && memoParam.length > 0){
			memoParamStr = ",其他:";
			for(int i=0; i<memoParam.length; i++){
				memoParamStr += memoParam[i] + "-";
			}
			memoParamStr = memoParamStr.substring(0, memoParamStr.length()-1);
		}
		
		String memo = String.format("位置:%s,事件:%s,uid:%s,账号:%s,福钱:%s",
				window, 
				pageEvent.getBtnName(),
				LuckyApplication.id,
				LuckyApplication.account,
				LuckyApplication.balance
				);
		memo += memoParamStr;
		
    	FZLog.i("appdev", "memo="+memo);
    	
    	ClickStatisticsModel model = new ClickStatisticsModel();
    	model.uiStatisticsModel = mUIStatisticsModel;
    	model.btnid = pageEvent.toString();
    	model.objid = objId;
		// A missing object type is stored as an empty string, not null.
		model.objtype = null != objType ? objType.toString() : "";
    	model.objUrl = objUrl;
    	model.memo = memo;
    	ClickStatisticsDao.getInstance().saveClickStatisticsModel(model);
	}
	
	/**
	 * Tells whether an answer's code is "1" (success). On "-98" (signed in elsewhere) it
	 * broadcasts Constants.KICK_OFF; any other failure is only logged.
	 */
	public static boolean checkServerResult(Activity activity, String code, UILogsConstant.debugEvent event, JSONObject json){
		if("1".equals(code)){
			return true;
		}
		if("-98".equals(code)){
			activity.sendBroadcast(new Intent(Constants.KICK_OFF));
		}
		// Every code other than "1", "-98" included, is logged and yields false.
		FZLog.e("appdev_debug", "event="+event+",code="+code+",resultMessage="+json.optString("resultMessage"));
		return false;
	}

	/**
	 * Saves a request's outcome and duration (from startTime) among the click events, which go
	 * to the server with the next log upload; sendNow uploads at once.
	 */
	public static void saveDebugEvent(UILogsConstant.ResultCode resultCode, UILogsConstant.debugEvent event, boolean sendNow, long startTime, String memo){
		ClickStatisticsModel model = new ClickStatisticsModel();
		model.uiStatisticsModel = mUIStatisticsModel;
		model.btnid = event.toString();
		// The result code reuses the objtype column of the click table.
		model.objtype = resultCode.toString();
		// Elapsed time is now minus startTime in milliseconds; a startTime taken 1500 ms earlier
		// gives 1500.
		model.memo = String.format("结果:%s,耗时:%d毫秒,%s", resultCode, System.currentTimeMillis() - startTime, memo);
		ClickStatisticsDao.getInstance().saveClickStatisticsModel(model);
		if(sendNow){
			// Even a forced send is skipped while an earlier upload started less than three
			// minutes ago.
			sendLog(true);
		}
	}

	public static void onResume(Object currUI){
		// Pages that UILogsConstant.statistics rejects are ignored, leaving all tracking state
		// untouched.
		if(UILogsConstant.statistics(currUI.getClass())){
			lastUI = currentUI;
			currentUI = currUI;
			
			String viewId = UILogsConstant.getViewId(currentUI.getClass());
			String lastViewId = "";
			if(null != lastUI){
				lastViewId = UILogsConstant.getViewId(lastUI.getClass());
			}
			
			/**
			 * 0x01 更新上一次进入页面的信息
			 * 记录next
			 */
			if(null != mUIStatisticsModel){
				// The previous page's record must be finished and saved before the reference is
				// replaced further down.
				mUIStatisticsModel.next = viewId;
				
		       	String preView = UILogsConstant.getViewText(mUIStatisticsModel.prev);
		    	String currView = UILogsConstant.getViewText(mUIStatisticsModel.view);
		    	String nextView = UILogsConstant.getViewText(mUIStatisticsModel.next);
				
				mUIStatisticsModel.memo = String.format("前页面:%s,当前页面:%s,后页面:%s,uid:%s,账号:%s,福钱:%s",
						preView,
						currView,
						nextView,
						LuckyApplication.id,
						LuckyApplication.account,
						LuckyApplication.balance
						);
				mUIStatisticsModel.save();
			}
			
			/**
			 * 0x02 用户行为统计发送
			 */
			sendLog(false);

			/**
			 * 0x03
			 * saveUIStatistics
			 * 1) view
			 * 2) prev
			 */
			mUIStatisticsModel = UIStatisticsDao.getInstance().saveUIStatistics(viewId, lastViewId);
			FZLog.i("appdev_uilog", "foreground="+currUI);
		}
	}
	
	public static void onPause(Object currUI){
		if(UILogsConstant.statistics(currUI.getClass())){
			if(null != mUIStatisticsModel){
				
		       	String preView = UILogsConstant.getViewText(mUIStatisticsModel.prev);
		    	String currView = UILogsConstant.getViewText(mUIStatisticsModel.view);
		    	// The following page is unknown on pause; the record stays open, so a later
		    	// onResume sets next and saves it again.
		    	String nextView = "";
		    	
				mUIStatisticsModel.memo = String.format("前页面:%s,当前页面:%s,后页面:%s,uid:%s,账号:%s,福钱:%s",
						preView,
						currView,
						nextView,
						LuckyApplication.id,
						LuckyApplication.account,
						LuckyApplication.balance
						);
				// Leave time is stored in seconds, milliseconds divided by 1000.
				mUIStatisticsModel.leave = System.currentTimeMillis()/1000;
				mUIStatisticsModel.save();
				FZLog.i("appdev_uilog", "background="+currUI);
			}
		}
	}
	
	public static void foreground(Object currUI){
		// Clearing first means the first page after returning gets no prev and the record from
		// before is not updated.
		clear();
		
		UIStatisticsModel model = UIStatisticsDao.getInstance().saveUIStatistics(UILogsConstant.ENTER_FG);
		// Marker rows have zero duration because leave is set equal to enter.
		model.leave = model.enter;
		model.save();
		
		sendLog(true);
	}
	
	public static void background(Object currUI){
		
		UIStatisticsModel model = UIStatisticsDao.getInstance().saveUIStatistics(UILogsConstant.ENTER_BG);
		model.leave = model.enter;
		model.save();
		
		// The marker row is written before clear, while tracking state is still in place.
		clear();
		
		sendLog(true);
	}
	
	/**
	 * 发送日志
	 */
	public synchronized static void sendLog(boolean isForce){
		// Set when an upload starts and removed in both request callbacks; a missing key reads as
		// 0, so no wait applies.
		long sendLogTime = Common.GetCacheLong(LuckyApplication.getInstance(), "sendLogTime", 0);

		// Within 180000 ms of a started upload the call returns at once, whether forced or not.
		if(System.currentTimeMillis() - sendLogTime < 3*60*1000){
			FZLog.i("appdev", "send log = 上一次没有同步完成，需要等待");
			return ;
		}else{
			FZLog.i("appdev", "send log = 没有同步，检测发送");
		}
		
		final List<UIStatisticsModel> list = UIStatisticsDao.getInstance().getUIStatisticsModelList();
		// Forced sends go out with any pending record, others need at least five; with three
		// pending only a forced call uploads.
		if( (isForce && list.size()>0) || list.size() >= 5){
			Common.SetCache(LuckyApplication.getInstance(), "sendLogTime", System.currentTimeMillis());
			long start = System.currentTimeMillis();
			List<UIStatisticsModel.SendLogUIStatisticsModel> sendList = new ArrayList<UIStatisticsModel.SendLogUIStatisticsModel>();
			for(UIStatisticsModel oldModel: list){
				UIStatisticsModel.SendLogUIStatisticsModel model = new UIStatisticsModel.SendLogUIStatisticsModel(oldModel);
				sendList.add(model);
			}
			
			String json = new GsonBuilder().create().toJson(sendList);
			
			FZLog.i("appdev", "send log = 开始同步…… ="+(System.currentTimeMillis() - start));
			
			Map<String, String> urlParam = new HashMap<String, String>();
			urlParam.put("data", json);
			
			SysEng.getInstance().requestUrl(LuckyApplication.getInstance(), ApiAddressHelper.getLogsUser_opt(), urlParam, new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
					if(retCode == 0){
						try {
							// Only the records captured in list are deleted, so records saved
							// during the request remain for the next upload.
							UIStatisticsDao.getInstance().delete(list);
						} catch (Exception e) {
							CrashHandler.getInstance().uploadCatchException(e, "LogsUser_opt");
						}
					}
					// The timestamp is removed whatever retCode is, so the next call is not held
					// back for three minutes.
					Common.RemoveCache(LuckyApplication.getInstance(), "sendLogTime");
					FZLog.i("appdev", "send log = 同步完成");
					return 0;
				}
				
				@Override
				public int onRequestError(int code, String msg) {
					Common.RemoveCache(LuckyApplication.getInstance(), "sendLogTime");
					FZLog.i("appdev", "send log = 同步失败");
					return 0;
				}
			});
		}else{
			FZLog.i("appdev", "send log = 没有同步需求");
		}
	}
}
