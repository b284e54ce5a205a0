/*
 * Second registration screen: shows which mobile number the code went to, sends an SMS or voice
 * code with a 60-second resend countdown, and submits the typed code for verification. On success
 * it stores the returned token, logs in with the same mobile, saves the user, registers the push
 * ID and finishes with RESULT_OK. The countdown runs on a Timer that posts one message per second
 * to mHandler, which changes checkCodeTiming and the button on the handler's thread. The send time
 * is cached under "SEND_SMS_TIME" so a reopened screen resumes the countdown. Each request clears
 * and refills the inherited param map.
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

import cn.jpush.android.api.JPushInterface;

import com.framework.syseng.SysEng;
import com.fz.ilucky.async.CallEarliest;
import com.fz.ilucky.async.Callable;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.model.VerifyModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.HttpHelper;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/** 注册*/
public class RegisterNewStep2Activity extends BaseActivity implements View.OnClickListener {
	TopView topView;
	/** 重新获取验证码*/
	private Button retryBtn;
	/** 验证码*/
	private EditText codeEt;
	/** 描述信息*/
	private TextView descTv;
	String mobile;
	/**
	 * Replaced by the parsed verify response; its detail supplies the token.
	 */
	private BaseDataModel<VerifyModel> bdModelVerify = new BaseDataModel<VerifyModel>();
	/**
	 * Replaced by the parsed login response, whose detail is saved as the current user.
	 */
	private BaseDataModel<UserModel> bdModel = new BaseDataModel<UserModel>();

	/**
	 * 跳转到当前界面
	 *
	 * @param mContext
	 *            上下文
	 * @param mobile
	 *            手机号码
	 */
	public static void showActivity(Context mContext, String mobile) {
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		// Request code 127 lets the caller match the RESULT_OK that login sets before finishing.
		Common.toActivityForResult(mContext, RegisterNewStep2Activity.class, 127, bundle);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when there is no intent, and is then used as null in texts and request
			// params.
			mobile = intent.getStringExtra("mobile");
		}
	}

	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_register_new_step2);
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
		initView();
		initTopView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		retryBtn = (Button) findViewById(R.id.retryBtn);
		codeEt = (EditText) findViewById(R.id.codeEt);
		descTv = (TextView) findViewById(R.id.descTv);
		findViewById(R.id.submitBtn).setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		descTv.setText(String.format("请查收手机%s收到的短信验证码", mobile));

		// 根据上次发送时间恢复倒计时
		long sendTime = Common.GetCacheLong(getActivity(), "SEND_SMS_TIME");
		// Seconds since the last send, e.g. a send 45,000 ms ago gives 45, so checkCodeTiming
		// becomes 15 and the countdown continues from there.
		long lostTime = (System.currentTimeMillis() - sendTime) / 1000;
		if (lostTime <= 60) {
			// The first tick fires at once and decrements before drawing, so 15 is shown as 14.
			checkCodeTiming = 60 - (int) lostTime;
			retryBtn.setBackgroundResource(R.drawable.check_code_hover);
			retryBtn.setEnabled(false);
			dealRemainTimer();
		}
	}

	private void initTopView() {
		TopView topview = (TopView) findViewById(R.id.topView);
		topview.selectView(TopView.VIEW_BACK);
		topview.setTitle("注册");
		topview.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backEvent();
			}
		});
	}

	/** 验证码倒计时秒钟 */
	private int checkCodeTiming = 60;
	/** 短信验证码倒计时*/
	private Timer timer = null;
	/** 消息队列*/
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_KEY_CHECKCODE_TIMING:
				// Decrement comes before the text update, so a fresh count of 60 first shows 59.
				checkCodeTiming--;
				retryBtn.setText("重新获取(" + checkCodeTiming + ")");
				// At zero the button is enabled again and the timer stops, so no further ticks
				// arrive from it.
				if (checkCodeTiming <= 0) {
					retryBtn.setEnabled(true);
					timer.cancel();//停掉定时器
					retryBtn.setText("重新获取");
					retryBtn.setBackgroundResource(R.drawable.btn_mid_selector);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	/** 处理验证码剩余时间	 */
	public static final int MSG_KEY_CHECKCODE_TIMING = 1;
	/**
	 * Fires with no delay, then every 1000 ms. The task runs on the Timer's own thread, so it only
	 * posts a message and never touches views.
	 */
	private void dealRemainTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_KEY_CHECKCODE_TIMING);
			}
		}, 0, 1000);
	}

	/** 显示使用语音验证码弹窗 */
	private void showVoiceVerifyCodeDialog() {
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		// A cached non-empty number picks the wording that names the calling number; otherwise a
		// generic prompt is shown.
		String voiceVerifyCodeMobile = Common.GetCache(getActivity(), "config_voiceVerifyCodeMobile");// 客服号码
		if (StringUtils.isNotEmpty(voiceVerifyCodeMobile)) {
			dialogBuilder.setTitle("短信收不到？");
			dialogBuilder.setMessage(String.format("是否使用语音验证码？稍后会收到来自%s的来电，请注意接听。", voiceVerifyCodeMobile));
		} else {
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("短信收不到？是否使用语音验证码？");
		}
		// Both buttons call sendSMS, which restarts the countdown; only this one asks for a voice
		// call.
		dialogBuilder.setNegativeButton("使用语音验证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSMS(true);
				dialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton("继续短信验证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSMS(false);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/** 发送验证码*/
	private void sendVerify() {
		String code = codeEt.getText().toString().trim();
		// Whitespace-only input is trimmed to empty, so no request is made.
		if (StringUtils.isEmpty(code)) {
			Common.ShowInfo(context, "请输入验证码");
		} else {
			param.clear();
			param.put("mobile", mobile);
			param.put("code", code);
			param.put("apiv", "4");
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_v_register_step2_submit);
			doAsync(new CallEarliest<String>() {
				@Override
				public void onCallEarliest() throws Exception {
				}
			}, new Callable<String>() {
				@Override
				public String call() throws Exception {
					// Runs the POST in the Callable; its string result is handled in onCallback.
					return HttpHelper.getInstance(context).Post(ApiAddressHelper.getSendVerifyUrl(), param);
				}
			}, new com.fz.ilucky.async.Callback<String>() {
				@Override
				public void onCallback(String rs) {
					FZLog.e("iws", "rs length:" + (rs == null ? 0 : rs.length()));
					// A null or empty response is treated as a network failure.
					if (rs == null || rs.equals("")) {
						Common.ShowInfo(context, context.getResources().getString(R.string.netwrong_str));
					} else {
						try {
							bdModelVerify = gson.fromJson(rs, new TypeToken<BaseDataModel<VerifyModel>>(){}.getType());
							if (bdModelVerify != null) { // 首先判断,如果为空,避免空指针
								// A non-zero retCode shows the server's retMessage and stops the
								// flow before login.
								if (bdModelVerify.retCode != 0) {// 如果返回码不为0,那么就是请求系统出了问题
									Common.ShowInfo(context, bdModelVerify.retMessage);
								} else {
									// The token is kept in the static field and in the cache
									// before login() runs.
									LuckyApplication.token = bdModelVerify.detail.token;// 设置token信息
									Common.SetCache(context, Global.CACHE_TOKEN, LuckyApplication.token);
									Common.ShowInfo(getActivity(), "验证成功");
									UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, mobile+"_注册验证成功");
									login();
								}
							} else {
								Common.ShowInfo(context, "数据异常");
							}
						} catch (JsonSyntaxException e) {
							FZLog.e("iws", "Login json转换错误 e:" + e);
							Common.ShowInfo(context, "数据异常");
						}
					}
				}
			});
		}
	}

	/**
	 * 发送短信
	 */
	private void sendSMS(boolean isVoice) {
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_v_register_step2_getcode);
		// The countdown starts and the send time is cached before the request. onRequestError
		// undoes both if the send fails.
		checkCodeTiming = 60;
		retryBtn.setBackgroundResource(R.drawable.check_code_hover);
		retryBtn.setEnabled(false);
		Common.SetCache(getActivity(), "SEND_SMS_TIME", System.currentTimeMillis());
		dealRemainTimer();
		param.clear();
		param.put("mobile", mobile); // 传入手机号码
		param.put("account", LuckyApplication.account);
		if (isVoice) {
			descTv.setText(String.format("请查收手机%s收到的语音验证码", mobile));
			// Only voice requests carry isvoice; SMS requests leave it out.
			param.put("isvoice", "1");
		} else {
			descTv.setText(String.format("请查收手机%s收到的短信验证码", mobile));
		}
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getSendSMSUrl(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				if (retCode != 0) {
					// A non-zero retCode goes through onRequestError, so server rejections and
					// request errors share the same rollback.
					return onRequestError(retCode, (String) value.get("retMessage"));
				}
				Common.ShowInfo(getActivity(), "发送成功");
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				Common.ShowInfo(getActivity(), msg);
				retryBtn.setEnabled(true);
				timer.cancel();
				// Drops ticks already queued so a late tick cannot overwrite the reset button
				// text.
				mHandler.removeMessages(MSG_KEY_CHECKCODE_TIMING);
				// Storing 0 makes the elapsed time far above 60 seconds, so initView will not
				// resume a countdown.
				Common.SetCache(getActivity(), "SEND_SMS_TIME", 0L);
				retryBtn.setText("获取验证码");
				retryBtn.setBackgroundResource(R.drawable.btn_mid_selector);
				return 0;
			}
		});
	}

	public void login() {
		param.clear();
		// Login sends only the mobile number.
		param.put("mobile", mobile);
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, mobile+"_注册自动登录");
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getLoginUrl(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				String eventMsg = "";
				if (retCode == 0) {// 表示成功
					try {
						bdModel = gson.fromJson(Json, new TypeToken<BaseDataModel<UserModel>>() {
						}.getType());
						// On a parsed response it saves the user, registers push, returns
						// RESULT_OK and closes the screen.
						if (bdModel != null) {
							// 缓存用户信息
							LuckyApplication.getInstance().saveUserModel(bdModel.detail);
							pushRegister();
							setResult(RESULT_OK);
							Common.finish(getActivity());
							eventMsg = "自动登录成功";
						} else {
							Common.ShowInfo(context, "登陆异常");
							eventMsg = "解析返回数据异常";
						}
					} catch (JsonSyntaxException e) {
						FZLog.e("iws", "Login json转换错误 e:" + e);
						eventMsg = "解析返回数据异常";
					}
				} else {// 表示失败
					Common.ShowInfo(context, (String) value.get("retMessage"));
					eventMsg = (String) value.get("retMessage");
				}
				// The result text is appended directly to the mobile number for the log entry.
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, mobile+eventMsg);
				// Reached on every branch of onRequestFinish, including parse errors, so the
				// progress dialog always closes.
				hideProgressDialog();
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, mobile+"_自动登录失败，原因："+msg);
				Common.ShowInfo(context, msg);
				hideProgressDialog();
				return 0;
			}
		});
	}

	/** 推送注册*/
	private void pushRegister() {
		String pushId = JPushInterface.getRegistrationID(getActivity());
		// Skipped when the push registration ID is null or empty.
		if (pushId != null && !pushId.equals("")) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", String.valueOf(LuckyApplication.id));
			param.put("pushId", pushId);
			// A null listener means the result of this request is not handled.
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getPushRegister(), param, null);
		}
	}

	@Override
	protected void Destroy() {
		// The timer is null when no countdown was ever started.
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeMessages(MSG_KEY_CHECKCODE_TIMING);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			sendVerify();
			break;
		case R.id.retryBtn:// 弹框提示是否使用语音提示
			showVoiceVerifyCodeDialog();
			break;
		default:
			break;
		}
	}
}
