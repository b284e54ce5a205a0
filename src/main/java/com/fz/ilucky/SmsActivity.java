/*
 * Runs the phone-number verification screen. On setup it either resumes a cooldown left by an
 * earlier send or sends a new code. The user can then submit the typed code or ask for another
 * one. A Timer posts a message to mHandler once a second; the handler counts checkCodeTiming down
 * and re-enables the retry button when it reaches zero. The send time is cached under
 * "SEND_SMS_TIME" so that reopening the screen within 60 seconds continues the countdown instead
 * of sending again. A successful verification stores the returned token and closes the screen.
 */
package com.fz.ilucky;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.SendModel;
import com.fz.ilucky.model.VerifyModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SmsActivity extends BaseActivity implements View.OnClickListener{

	private BaseDataModel<SendModel> bdModelSend = new BaseDataModel<SendModel>();
	/**
	 * Replaced by the parsed result of each verify response; only its retCode, retMessage and
	 * detail.token are read.
	 */
	private BaseDataModel<VerifyModel> bdModelVerify = new BaseDataModel<VerifyModel>();
	private TopView topView;
	private Button backBtn;//返回按钮
	private Button retryBtn;
	private Button submitBtn;
	private TextView descTv;
	private EditText codeEt;
	
	/**
	 * Counts successful sends; it is incremented only in the send request's success callback.
	 */
	int getCodeTimes=0;
	/**
	 * Set again from LuckyApplication on each click and in DataInit, so it follows whichever
	 * account is current.
	 */
	String mobile="";
	
	/**
	 * Seconds left before another code may be requested: 60 after a new send, or the remainder
	 * when a cached send time is resumed.
	 */
	private int checkCodeTiming = 60;
	
	/**
	 * Replaced by each dealRemainTimer call and cancelled when the countdown ends, when a send
	 * fails and in Destroy.
	 */
	private Timer timer = null;
	
	public static final int MSG_KEY_CHECKCODE_TIMING = 1;
	

	 /**
	  * Applies countdown ticks posted from the timer thread, so the retry button's text, state and
	  * background are changed only here and never from the timer thread.
	  */
	 Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_KEY_CHECKCODE_TIMING:
					// The first tick arrives with no delay, so a fresh countdown shows 59 at once.
					// Resuming at 3 shows 2, 1, then 0, which stops the timer and restores the
					// button.
					checkCodeTiming--; 
					retryBtn.setText("重新获取(" + checkCodeTiming + ")");
					if(checkCodeTiming <= 0) {
						retryBtn.setEnabled(true);
						timer.cancel();
						retryBtn.setText("重新获取");
						retryBtn.setBackgroundResource(R.drawable.btn_mid_selector); 
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		@Override
		public void onClick(View v) {
			
			// The number is the account itself when the account is a mobile number; otherwise it
			// is the separately stored mdn.
			if(LuckyApplication.isAccountMobile){
				mobile=LuckyApplication.account;
			}else{
				mobile=LuckyApplication.mdn;
			}
			
			if(mobile != "")
			{
				switch (v.getId()) {
				case R.id.submitBtn:
					sendVerify(mobile);
					break;
				case R.id.retryBtn: {
					if(getCodeTimes>=0){
						showVoiceVerifyCodeDialog();
					}else{
						sendSMS(false);
					}
					
				}
					break;
				case R.id.backBtn:
					Common.finish(SmsActivity.this);
					break;
				}
			}
	}
		
	/**
	 * Asks whether to switch to a voice code. The message names the calling number when
	 * "config_voiceVerifyCodeMobile" is cached, and falls back to generic text otherwise. The
	 * negative button requests a voice call and the positive one another SMS.
	 */
	private void showVoiceVerifyCodeDialog(){
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		String voiceVerifyCodeMobile = Common.GetCache(SmsActivity.this.getActivity(), "config_voiceVerifyCodeMobile");
		
		if(StringUtils.isNotEmpty(voiceVerifyCodeMobile)){
			dialogBuilder.setTitle("短信收不到？");
			dialogBuilder.setMessage(String.format("是否使用语音验证码？稍后会收到来自%s的来电，请注意接听。", voiceVerifyCodeMobile));
		}else{
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("短信收不到？是否使用语音验证码？");
		}
		dialogBuilder.setNegativeButton("使用语音验证", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSMS(true);
				dialog.dismiss();
				
			}
		});
		dialogBuilder.setPositiveButton("继续短信验证", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSMS(false);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
	/**
	 * The shared param map is cleared first so that keys from an earlier send, such as "isvoice",
	 * do not go out with the verify request. An empty code only shows a prompt and sends nothing.
	 */
	private void sendVerify(String mdn){
		param.clear();		
		param.put("mobile", mdn);
		String code=codeEt.getText().toString().trim();
		if(StringUtils.isEmpty(code)){
			Common.ShowInfo(context, "请输入验证码");
		}else{
			param.put("code", code);
			param.put("apiv","4");
			param.put("triggerGuideMission", "1");//触发新手任务
			// The first step does nothing, the Callable posts the form and returns the raw body,
			// and the Callback parses it.
			doAsync(new CallEarliest<String>() {                  
		           @Override
		           public void onCallEarliest() throws Exception {
		           }
		       }, new Callable<String>() {
		           @Override
		           public String call() throws Exception {
		             return HttpHelper.getInstance(context).Post(ApiAddressHelper.getSendVerifyUrl(), param);
		           }
		       }, new com.fz.ilucky.async.Callback<String>() {
		           @Override
		           public void onCallback(String rs) {
		              FZLog.e("iws", "rs:" + rs);
		        	  if(rs != null && !rs.equals(""))
		               {
		        		   	  try{ 
		        		   		 // A nonzero retCode shows the server's message and leaves the
		        		   		 // screen open; zero takes the token from detail.
		        		   		 bdModelVerify = gson.fromJson(rs, new TypeToken<BaseDataModel<VerifyModel>>() { }.getType());
		  		                   if(bdModelVerify != null){
		  		                   if(bdModelVerify.retCode  != 0)
		  		                   {
		  		                	 Common.ShowInfo(context, bdModelVerify.retMessage);
		  		                   }
		  		                   else
		  		                   {
		  		                	   // Kept both in memory and in the cache under
		  		                	   // Global.CACHE_TOKEN before the screen finishes.
		  		                	   LuckyApplication.token=bdModelVerify.detail.token;
		  		                	 Common.SetCache(context, Global.CACHE_TOKEN, LuckyApplication.token);
		  		                	 Common.ShowInfo(SmsActivity.this, "验证成功");
		  		                   Common.finish(SmsActivity.this);
		  		                	   
		  		                   }
		  		                   }
		  		                   else
		  		                   {
		  		                	   Common.ShowInfo(context, "数据异常");
		  		                   }
		        		   	  }  
		                        catch(JsonSyntaxException ex)  
		                        {  
		                            FZLog.e("iws", "Login json转换错误 e:" + ex);  
		                            Common.ShowInfo(context, "数据异常");
		                        }  
		               }
		               else
		               {
		                // A null or empty body is reported as a network problem rather than a data
		                // error.
		                Common.ShowInfo(context,context.getResources().getString(R.string.netwrong_str));
		               }
		           }
		       });
		}
				
	}
	
	/**
	 * The cooldown starts before the request, so the button cannot be tapped again while the
	 * request is pending. onRequestError undoes the cooldown if the send fails.
	 */
	private void sendSMS(boolean isVoice){

		String mdn =mobile;

		checkCodeTiming = 60;
		retryBtn.setBackgroundResource(R.drawable.check_code_hover);
		retryBtn.setEnabled(false);
		// DataInit reads this timestamp to decide between resuming and sending again.
		Common.SetCache(getActivity(), "SEND_SMS_TIME", System.currentTimeMillis());
		dealRemainTimer();
		
		param.clear();
		param.put("mobile",mdn);
		param.put("account",LuckyApplication.account);
		if(isVoice){
			// Shows the number with its middle hidden, e.g. "12345678901" becomes "123****8901".
			descTv.setText("语音验证码的已经发送到" + mobile.substring(0,3) + "****" + mobile.substring(7,11));
			param.put("isvoice","1");
		}

		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getSendSMSUrl(), param, new INotifRequestChanged() {

			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if (retCode != 0) {
					// Failures from the server are routed through onRequestError so both kinds of
					// failure reset the screen the same way.
					return onRequestError(retCode, (String) value.get("retMessage"));
				}
				Common.ShowInfo(getActivity(), "发送成功");
				getCodeTimes++;
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(getActivity(), msg);
				retryBtn.setEnabled(true);
				timer.cancel();
				mHandler.removeMessages(MSG_KEY_CHECKCODE_TIMING);
				Common.SetCache(getActivity(), "SEND_SMS_TIME", 0L);
				retryBtn.setText("获取验证码");
				retryBtn.setBackgroundResource(R.drawable.btn_mid_selector); 
				return 0;
			}
		});
	}
	
	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_sms);
		
	}

	@Override
	protected void DataInit() {
		topView.selectView(TopView.VIEW_SMS);
		if(LuckyApplication.isAccountMobile)
		{
			mobile=LuckyApplication.account;
		}
		else
		{
			mobile=LuckyApplication.mdn;
		}
		// Hides the rlMobilePanel view; it is not shown again anywhere on this screen.
		findViewById(R.id.rlMobilePanel).setVisibility(View.GONE);
		  descTv.setText("验证码短信已经发送到" + mobile.substring(0,3) + "****" + mobile.substring(7,11));
		  
		  long sendSMSTime = Common.GetCacheLong(getActivity(), "SEND_SMS_TIME");
		  long current = System.currentTimeMillis();
		  // Example: sent 20 s ago gives pass 20, so checkCodeTiming becomes 40 and the countdown
		  // resumes. After a failed send the cache holds 0, so pass is the seconds since the epoch
		  // and a new code is sent.
		  long pass = (current - sendSMSTime) / 1000;
		  if(pass <= 60){
			  checkCodeTiming = 60 - (int)pass;
			  retryBtn.setBackgroundResource(R.drawable.check_code_hover);
			  retryBtn.setEnabled(false);
			  dealRemainTimer();
		  }else{
			  sendSMS(false);
		  }
		 
	}

	@Override
	protected void Destroy() {
		// Cancelling the timer and clearing queued ticks keeps mHandler from updating views after
		// the screen is destroyed.
		if(timer != null){
			timer.cancel();
		}
		mHandler.removeMessages(MSG_KEY_CHECKCODE_TIMING);
		
	}
	
	private void dealRemainTimer() {
		 // The task runs on the Timer's own thread, so it only posts a message. It fires at once
		 // and then every 1000 ms.
		 timer = new Timer();
		 timer.schedule(new TimerTask() {  
			 @Override  
			 public void run() {
				mHandler.sendEmptyMessage(MSG_KEY_CHECKCODE_TIMING);
			 }  
		 }, 0, 1000);
    }
	@Override
	protected void ViewInit() {
		// DataInit and the click handler use these views, so they must be bound before either
		// runs.
		backBtn= (Button) findViewById(R.id.backBtn);
		topView=(TopView) findViewById(R.id.topView);
		retryBtn=(Button) findViewById(R.id.retryBtn);
		submitBtn=(Button) findViewById(R.id.submitBtn);
		descTv=(TextView) findViewById(R.id.descTv);
		codeEt=(EditText) findViewById(R.id.codeEt);

	}

	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
	}
}
