/*
 * Runs the SMS-code step of registration or password reset: the user enters a mobile number,
 * requests a text or voice code, and submits the code for server verification. A 60-second resend
 * countdown is driven by a Timer that posts messages to mHandler, and the send time is cached
 * under "SEND_SMS_TIME" so reopening the screen resumes the countdown. DataInit uses the views
 * that ViewInit looks up, so the views must be found first. A verified code either opens
 * ForgetPasswordActivity (reset) or returns the mobile to the caller with RESULT_OK
 * (registration).
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ForgetSmsActivity extends BaseActivity implements View.OnClickListener{

	public static final int MSG_KEY_CHECKCODE_TIMING = 1;
	
	/**
	 * Chosen by the "TYPE" extra; it selects the title, the request code and what happens after
	 * verification.
	 */
	public static final int TYPE_REGISTER = 0;		// 注册时发送短信引发的新页面
	public static final int TYPE_FORGETPWD = 1; 	// 忘记密码时发送短信引发的新页面，用于重置密码
	
	private TopView topView;
	private Button backBtn, retryBtn, submitBtn;
	private EditText etMobile;
	private EditText codeEt;
	private TextView descTv;
	
	/**
	 * Counts successful sends; from the second retry on, the user is offered a voice code.
	 */
	int getCodeTimes = 0;
	int type = TYPE_REGISTER;
	
	/**
	 * Seconds left before the retry button is re-enabled; decremented once per timer tick.
	 */
	private int checkCodeTiming = 60;
	private Timer timer = null;
	
	public static void ShowActivity(Context context, int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		// The caller tells the two flows apart by request code: 122 for registration, 123 for
		// password reset.
		int requestCode = 122;
		if (type == TYPE_FORGETPWD) {
			requestCode = 123;
		}
		Common.toActivityForResult(context, ForgetSmsActivity.class, requestCode, bundle);
	}
	
	protected void IntentInit() {
		super.IntentInit();
		// Falls back to the current value (TYPE_REGISTER) when the extra is absent.
		type = getIntent().getIntExtra("TYPE", type);
	};
	
	protected void AppInit() {
		setContentView(R.layout.activity_sms);
	}
	
	protected void DataInit() {

		descTv.setText("");
		topView.selectView(TopView.VIEW_BACK);
		if (type == TYPE_FORGETPWD) {
			topView.setTitle("重置密码");
		} else {
			topView.setTitle("注册");
		}
		// Resumes an unfinished countdown: if the code was sent 15 s ago, elapsed is 15 and
		// checkCodeTiming becomes 45. A failed send stores 0, which makes the elapsed time far
		// larger than 60, so no countdown resumes.
		int offSet = 60;
		long sendSMSTime = Common.GetCacheLong(getActivity(), "SEND_SMS_TIME");
		long tmpRemainTiming = (System.currentTimeMillis() - sendSMSTime) / 1000;
		if(tmpRemainTiming <= offSet){
			checkCodeTiming = (offSet - (int)tmpRemainTiming);
			retryBtn.setBackgroundResource(R.drawable.check_code_hover);
			retryBtn.setEnabled(false);
			dealRemainTimer();
		}
	}
	
	@Override
	protected void Destroy() {
		// Stops the tick thread and drops queued ticks so mHandler does not update views after the
		// screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(MSG_KEY_CHECKCODE_TIMING);
	}
	
	/**
	 * Ticks immediately and then every second on the Timer's thread; only the message is sent from
	 * there, so the button is changed on mHandler's thread.
	 */
	private void dealRemainTimer(){
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(task, 0, 1000);
	}
	
	protected void ViewInit() {
		topView = (TopView)findViewById(R.id.topView);
		backBtn = (Button)findViewById(R.id.backBtn);
		retryBtn = (Button) findViewById(R.id.retryBtn);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		etMobile = (EditText) findViewById(R.id.etMobile);
		codeEt = (EditText) findViewById(R.id.codeEt);
		descTv = (TextView) findViewById(R.id.descTv);
		descTv.setVisibility(View.GONE);
	}
	
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
	}

	/**
	 * Created with the looper of the thread that builds the activity. Each tick lowers the count;
	 * at 0 the button is re-enabled, the timer stops and the label shows no number.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_KEY_CHECKCODE_TIMING:
				checkCodeTiming--;
				if (checkCodeTiming <= 0) {
					retryBtn.setEnabled(true);
					timer.cancel();
					retryBtn.setText("重新获取");
					retryBtn.setBackgroundResource(R.drawable.btn_mid_selector);
				}else {
					retryBtn.setText("重新获取(" + checkCodeTiming + ")");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		String mobile = etMobile.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		switch(v.getId()){
		case R.id.submitBtn:
			sendVerify(mobile, code);
			break;
		case R.id.retryBtn:
			// After one successful send, a dialog lets the user choose voice or SMS for the next
			// code.
			if (getCodeTimes >= 1) {
				showVoiceVerifyCodeDialog();
			} else {
				sendSMS(false);
			}
			break;
			case R.id.backBtn:
			backEvent();
			break;
		}
	}
	
	private void showVoiceVerifyCodeDialog() {
		try {
			String mobile = etMobile.getText().toString().trim();
			if (!Common.isMDN(mobile)) {
				Common.ShowInfo(getActivity(), "请输入正确的手机号");
				return;
			}
		} catch (Exception e) {
			return;
		}
		// The dialog names the calling number only if one is cached under
		// "config_voiceVerifyCodeMobile".
		MyDialog.Builder builder = new MyDialog.Builder(context);
		String mobile = Common.GetCache(getActivity(), "config_voiceVerifyCodeMobile");
		if (StringUtils.isNotEmpty(mobile)) {
			builder.setTitle("短信收不到？");
			builder.setMessage(String.format("是否使用语音验证码？稍后会收到来自%s的来电，请注意接听。", mobile));
		} else {
			builder.setTitle("提示");
			builder.setMessage("短信收不到？是否使用语音验证码？");
		}
		builder.setNegativeButton("使用语音验证", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendSMS(true);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("继续短信验证",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendSMS(false);
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
	
	private void sendSMS(boolean isvoice) {
		String mobile;
		try {
			mobile = etMobile.getText().toString().trim();
			if (!Common.isMDN(mobile)) {
				Common.ShowInfo(getActivity(), "请输入正确的手机号");
				return;
			}
		} catch (Exception e) {
			return;
		}
		
		// The countdown and the send time are set before the request goes out, so the button stays
		// disabled while waiting; onRequestError undoes both.
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_verify_getcode);
		checkCodeTiming = 60;
		retryBtn.setBackgroundResource(R.drawable.check_code_hover);
		retryBtn.setEnabled(false);
		Common.SetCache(getActivity(), "SEND_SMS_TIME", System.currentTimeMillis());
		dealRemainTimer();
		// param is a shared map reused by sendVerify, so it is cleared to keep earlier keys out of
		// this request.
		param.clear();
		param.put("mobile", mobile);
		if(isvoice)
			param.put("isvoice", "1");

		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getSendSMSUrl(), param,
			new INotifRequestChanged() {
				@Override
				public int onRequestFinish(int code, Map<String, Object> map, String json,
					Map<String, String> param) {
					// A non-zero code is handled as an error, using the server's retMessage.
					if (code != 0) {
						return onRequestError(code, (String) map.get("retMessage"));
					}
					Common.ShowInfo(getActivity(), "发送成功");
					getCodeTimes++;
					return 0;
				}

				@Override
				public int onRequestError(int code, String message) {
					Common.ShowInfo(getActivity(), message);
					// Restores the button to its initial state and stores 0 as the send time so
					// the countdown is not resumed.
					retryBtn.setEnabled(true);
					timer.cancel();
					mHandler.removeMessages(ForgetSmsActivity.MSG_KEY_CHECKCODE_TIMING);
					Common.SetCache(getActivity(), "SEND_SMS_TIME", 0L);
					retryBtn.setText("获取验证码");
					retryBtn.setBackgroundResource(R.drawable.btn_mid_selector);
					return 0;
				}
			});
	}
		
	private void sendVerify(final String mobile, final String code) {
		if (StringUtils.isEmpty(code)) {
			Common.ShowInfo(getActivity(), "请输入验证码");
			return;
		}
		
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_verify_verifycode);
		param.clear();
		param.put("mobile", mobile);
		param.put("code", code);
		param.put("apiv", "4");
		param.put("triggerGuideMission", "0");
		
		showProgressDialog();

		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getSendVerifyUrl(), param,
			new INotifRequestChanged() {
				public int onRequestFinish(int retCode, Map<String, Object> map, String json,
					Map<String, String> param) {
					hideProgressDialog();
					// The reset flow carries the mobile and verified code on to
					// ForgetPasswordActivity.
					if (type == TYPE_FORGETPWD) {

						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"重置密码，验证验证码成功，跳转设置密码界面"});
						ForgetPasswordActivity.ShowActivity(getActivity(), mobile, code, type);
					} else {

						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"注册，验证验证码成功，跳转登录界面"});
						
						// Registration reads the token from the response's "detail" map, then
						// hands the mobile back to the caller.
						Map<String, Object> detail = (Map<String, Object>) map.get("detail");
						LuckyApplication.token = (String) detail.get("token");
						Intent intent = new Intent();
						intent.putExtra("mobile", mobile);
						setResult(RESULT_OK, intent);
						backEvent();
					}
					return 0;
				}

				@Override
				public int onRequestError(int code, String message) {
					hideProgressDialog();
					UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"验证验证码失败，原因：" + message});
					Common.ShowInfo(getActivity(), message);
					return 0;
				}
			});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Results from screens this one opened are passed up to this screen's caller with the
			// same data, and this screen closes.
			case 124:
				if (resultCode == RESULT_OK && data != null) {
					setResult(resultCode, data);
					backEvent();
				}
				break;
			case 125:
				if (resultCode == RESULT_OK && data != null) {
					setResult(resultCode, data);
					backEvent();
				}
				break;
			default:
				break;
		}
	 	super.onActivityResult(requestCode, resultCode, data);
	}


}
