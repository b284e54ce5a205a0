/*
 * Splash screen that moves on to MainTabActivity. onCreate syncs cached version flags, starts
 * GetDomainTask to fetch a server address list, schedules an alarm, and posts message 1 with a
 * 5-second delay. Message 1 is sent both when the task finishes and when the delay ends. isFirst
 * lets only the first one act: it initializes push, opens the main screen, finishes, and forwards
 * any launch URI to OpenUrlHelper.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.framework.syseng.SysEng;
import com.fz.ilucky.community.infosetting.AlarmManagerUtil;
import com.fz.ilucky.jpush.JPushUtil;
import com.fz.ilucky.main.MainTabActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.ConnectionLog;
import com.fz.ilucky.utils.CrashHandler;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.JsonToMap;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {
		private TextView version;
		/**
		 * Guards against acting twice, since both the delayed message and GetDomainTask send
		 * message 1.
		 */
		boolean isFirst = true;
		/**
		 * Both timestamps are used only for the duration log in GetDomainTask.onPostExecute.
		 */
		long enterTime;
		long initDomainTime;
		 
		Handler handler = new Handler() {  
			    public void handleMessage(Message msg) 
			    {  
			        super.handleMessage(msg);  
			        switch (msg.what) 
			        {  
			        	case 1:
						{ 
							if(isFirst)
							{
								try
								{
									// Cleared before initPush, so a later message 1 is ignored
									// even if push setup throws.
									isFirst = false;
									
									initPush();
									
								}
								catch(Exception e)
								{
									//jpush 异常单独标记，做崩溃日志区分
									CrashHandler.getInstance().uploadCatchException(e, "jpush_x86");
								}
								// Navigation runs after the catch, so a push failure does not stop
								// the app from leaving the splash screen.
								Common.toActivity(WelcomeActivity.this, MainTabActivity.class);
								Common.finish(WelcomeActivity.this);
								
								//执行 intent 跳转
								handleUrl();
							}
						}
						break;
			        }

			    };  
			};  
			
			/**
			 * Reads the URI that launched this activity. It runs after finish() has been called,
			 * which does not stop the rest of the method.
			 */
			private void handleUrl() {
				Intent intent = getIntent();
				Uri uri = intent.getData();
				if(uri != null) {
					String url = uri.toString();
					
					
					url = convertParams(url);

					OpenUrlHelper.openUrl(getActivity(), url);
				}
				
				
			}
			
			private String convertParams(String url) {
				String xiaoYaoUrl = url.replace("iluckyapp://open", "ilucky://open");
				
				xiaoYaoUrl = xiaoYaoUrl.replace("=openChannel&", "=openChannelContent&");
				return xiaoYaoUrl;
			}

		        @Override  
		        protected void onCreate(Bundle savedInstanceState)
		        {  
		        	 // Taken before super.onCreate so that the logged entry time includes all of
		        	 // start-up.
		        	 enterTime = System.currentTimeMillis();
		            super.onCreate(savedInstanceState);  
		            setContentView(R.layout.activity_welcome);               
		            version = (TextView)findViewById(R.id.version);
		            
		            checkVersion();
		            
		            new GetDomainTask().execute();
		            
		            AlarmManagerUtil.setupCheckinAlarm(this);
		            
		            // Fallback that leaves the splash screen after 5 s even if the address request
		            // has not finished.
		            handler.sendEmptyMessageDelayed(1, 5000); 
		            clearLog();
		        }  
		        
		        private void clearLog() {
		        	ConnectionLog.getLog().clearLog();
				}
		        
				/**
				 * The device's push ID is sent to the server only when an account check passes and
				 * a non-empty registration ID exists. Both callbacks ignore the outcome.
				 */
				private void initPush(){
					JPushUtil.getInstance().init(this);
					String registrationID = JPushInterface.getRegistrationID(this);
		        	if(VerifyUtil.checkAccount() && registrationID != null && !registrationID.equals("") ){
			        	Map<String, String> param = new HashMap<String, String>();
			    		param.put("userId", String.valueOf(LuckyApplication.id));
			    		param.put("pushId", registrationID);
			        	
			    		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getPushRegister(), param, new INotifRequestChanged(){

							@Override
							public int onRequestFinish(int retCode,
									Map<String, Object> value, String Json, Map<String, String> param) {
								
								return 0;
							}

							@Override
							public int onRequestError(int code, String msg) {
								
								return 0;
							}
			    		});
		        	}
			}        
		        
				/**
				 * A version name that differs from the cached one marks the guide as not shown and
				 * stores the new version, so each upgrade resets the guide flag.
				 */
				private void checkVersion() {
					String appVersion = getVersionName(this) + "";
					String localVersion =  Common.GetCache(this, "LOCAL_VERSION");
					version.setText(appVersion);
					
					if(!appVersion.equals(localVersion)) {
						Common.SetCache(context, "GUIDE_SHOWED", "false");
						Common.SetCache(context, "LOCAL_VERSION", appVersion);
					}
				}
				
			  	/**
			  	 * Returns "" if the package lookup throws; String.format("%s") turns a null
			  	 * versionName into "null".
			  	 */
			  	public String getVersionName(Context mContext)
		    	{
			  		String version = "";
			  		PackageManager packageManager = mContext.getPackageManager();  
			  		PackageInfo packInfo;
					try {
						packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
				  		version = String.format("%s", packInfo.versionName);
					} catch (Exception e) {
						e.printStackTrace();
					}  
			  		return version;
			    }
		        
		        class GetDomainTask extends AsyncTask<Void,Void, String>{

		        	@Override
		        	protected String doInBackground(Void... params) {
		        		// Any exception leaves the response null, so the request address stays
		        		// unchanged.
		        		String response = null;
		        		try{
		        			initDomainTime = System.currentTimeMillis();
		        			response = HttpHelper.getResultForHttpGet(ApiAddressHelper.getNavigationUrl());
		        		}catch(Exception e){
		        			
		        		}
		        		return response;
		        	}

		        	@Override
		        	protected void onPostExecute(String result) {
		        		
		        		// Logs milliseconds since entering the screen and since the address
		        		// request started.
		        		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_get_server_address, null, null, null, new String[]{"进入页面时间:"+(System.currentTimeMillis()-enterTime),"获取地址时间："+(System.currentTimeMillis() - initDomainTime)});
		        		
		        		if(result != null){
		        			try{
		        				Map<String,Object> rstMap = JsonToMap.toMap(result);
			        			List<Map<String, String>> addressList = (List<Map<String, String>>) rstMap.get("serverAddress");
			        			if(addressList != null && addressList.size() > 0){
			        				// Picks an entry uniformly at random: with 3 entries,
			        				// Math.random()*3 lies in [0,3) and truncates to 0, 1 or 2.
			        				int index = (int)(Math.random()*addressList.size());
			        				ApiAddressHelper.setRrequestUrl(addressList.get(index).get("url"));
			        			}
		        			}catch(Exception e){
		        				e.printStackTrace();
		        			}
		        		}
		        		
		                // Sent whether or not the fetch succeeded, so the splash screen does not
		                // wait for the 5-second fallback.
		                handler.sendEmptyMessage(1); 
		        		
		        	}
		        	
		        }
		        
		        
		       @Override
		       protected void onResume()
		       {
		          super.onResume();

		          
		             
		       }              

		    @Override
		    public boolean onCreateOptionsMenu(Menu menu) {
		        return true;
		    }

		    /**
		     * Returns true for every key, so none, including back, reaches the default handling
		     * while the splash screen is shown.
		     */
		    public boolean onKeyDown(int keyCode,KeyEvent event)
		    {
		    return true;

		    }
		   
}
