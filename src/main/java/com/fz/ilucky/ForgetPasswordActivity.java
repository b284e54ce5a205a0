/*
 * Sets or resets an account password after a phone number has been verified. ShowActivity starts
 * it for a result with the mobile number, verification code and a type flag, IntentInit copies
 * those extras into fields, and ViewInit builds the screen and titles it by type. The update
 * button runs check and then changePassword, which posts mobile, new password and code. On success
 * the mobile and password are returned with RESULT_OK before the screen closes; failures only show
 * a message.
 */
package com.fz.ilucky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.framework.syseng.SysEng;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @title   忘记密码
 * @desc    忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backBtn;
	private Button btUpdatePassword;
	private TopView topView;
	private EditText tv_new_password;// 新密码
	private EditText tv_confirm_password;// 确认新密码
	private String verifyCode = "";
	private String mobile = "";
	/**
	 * Any value other than 0 is treated as a reset for the title and messages.
	 */
	private int type = 0;//0 注册 1重置密码
	
	/**
	 * 展示页面
	 * @param context 上下文
	 * @return void
	 */
	public static void ShowActivity(Context context,String mobile,String verifyCode,int type) {
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		bundle.putString("verifyCode", verifyCode);
		bundle.putInt("TYPE", type);
		// Request code 124 for registration and 125 for reset let the caller's result handler tell
		// the two flows apart; every type other than 1 gets 124.
		int requestCode = 124;
		if(type==1){
			requestCode = 125;
		}
		Common.toActivityForResult(context, ForgetPasswordActivity.class, requestCode, bundle);
	}
	
    /*==================================================================
     * Android事件
     * ================================================================*/
	@Override
	protected void IntentInit() {
		Intent intent = getIntent();
		// A missing string extra leaves null in place of the "" default, while type falls back to
		// its current value 0.
		verifyCode = intent.getStringExtra("verifyCode");
		mobile = intent.getStringExtra("mobile");
		type = intent.getIntExtra("TYPE", type);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_updatepassword);
		topView = (TopView) findViewById(R.id.topView);
		backBtn = (Button) findViewById(R.id.backBtn);
		btUpdatePassword = (Button) findViewById(R.id.btUpdatePassword);
		tv_new_password = (EditText) findViewById(R.id.tv_new_password);
		tv_confirm_password = (EditText) findViewById(R.id.tv_confirm_password);
		backBtn.setOnClickListener(this);
		btUpdatePassword.setOnClickListener(this);
		topView.selectView(TopView.VIEW_BACK);
		if(type == 0){
			topView.setTitle("设置密码");
		}else{
			topView.setTitle("重置密码");
		}
	}
	
	/*==================================================================
	 * 按钮监听事件
	 * ================================================================*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btUpdatePassword:
			if(check()){
				changePassword();
			}
			break;
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}
	
	/**
	 * @方法描述：验证密码
	 * @return boolean
	 */
	public boolean check(){
		if (StringUtils.isEmpty(tv_new_password.getText().toString().trim())) {
			Common.ShowInfo(getActivity(), "请输入密码");
			return false;
		}
		if (StringUtils.isEmpty(tv_confirm_password.getText().toString().trim())) {
			Common.ShowInfo(getActivity(), "请确认密码");
			return false;
		}
		if (!tv_new_password.getText().toString().trim().equals(tv_confirm_password.getText().toString().trim())) {
			Common.ShowInfo(getActivity(), "密码不一致");
			return false;
		}
		return true;
	}
	
	/**
	 * @desc	重置密码请求
	 * @返回值  	void
	 */
	private void changePassword() {
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_register_reset_pwd);
		// The inherited param map is reused, so it is cleared before the new keys go in; password
		// is captured as final so the callback can put it in the result intent.
		param.clear();
		final String password = tv_new_password.getText().toString().trim();
		param.put("mobile", mobile); // 手机号
		param.put("password", password); //新密码
		param.put("verifyCode", verifyCode); // 验证码
		showProgressDialog();
		SysEng.getInstance().requestUrl(getActivity(),
				ApiAddressHelper.getResetPasswordPwd(), param,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						// A non-zero retCode means the server refused the request; only zero is
						// reported as success.
						hideProgressDialog();
						if(retCode != 0){
							Common.ShowInfo(getActivity(), type==0 ? "注册失败" : "重置密码失败");
							return 0;
						}
						if(type==0){
							Common.ShowInfo(getActivity(), "注册成功");
							UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"注册成功"});
						}else{
							Common.ShowInfo(getActivity(), "重置密码成功");
							UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"重置密码成功"});
						}
						// The result carries the same trimmed password that was sent, so the
						// caller receives the value the server accepted.
						Intent intent = new Intent();
						intent.putExtra("mobile", mobile);
						intent.putExtra("password", password);
						setResult(RESULT_OK, intent);
						// setResult is called before backEvent so the result is already in place
						// if backEvent closes this screen.
						backEvent();
						return 0;
					}
					@Override
					public int onRequestError(int code, String msg) {
						// The failure reason is logged, progress hidden and the message shown; no
						// result is set here.
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.l_logs, new String[]{"重置密码失败，原因："+msg});
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}
				});
	}
}
