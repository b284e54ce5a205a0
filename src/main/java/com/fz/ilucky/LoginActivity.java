package com.fz.ilucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.framework.syseng.SysEng;
import com.fz.ilucky.model.BaseDataModel;
import com.fz.ilucky.model.UserModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录. Extra "loginType": Global.LOGIN_TYPE_PWD (mobile and password, the default) or
 * Global.LOGIN_TYPE_NOPWD (mobile and SMS code, checked by ForgetSmsActivity, request 122, which
 * leaves the verified token in LuckyApplication.token). Forgotten passwords are reset through
 * ForgetSmsActivity (request 123), which hands back the mobile and the new password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneNumEt, pwdEt;
	private String loginType;

	public static void ShowModelActivity(Activity activity) {
		ShowModelActivity(activity, false);
	}

	/** @param newTask true when started from outside an activity (a link, a push) */
	public static void ShowModelActivity(Context context, boolean newTask) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("NEW_TASK", newTask);
		Common.toActivity(context, LoginActivity.class, bundle);
	}

	@Override
	protected void IntentInit() {
		loginType = getIntent().getStringExtra("loginType");
	}

	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void ViewInit() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_LOGIN);
		topView.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backEvent();
			}
		});
		phoneNumEt = (EditText) findViewById(R.id.phoneNumEt);
		pwdEt = (EditText) findViewById(R.id.pwdEt);
	}

	@Override
	protected void ViewListen() {
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.loginTypeTv).setOnClickListener(this);
		findViewById(R.id.loginForgetPass).setOnClickListener(this);
		findViewById(R.id.registerBtn).setOnClickListener(this);
	}

	@Override
	protected void DataInit() {
		if (Global.LOGIN_TYPE_NOPWD.equals(loginType)) {
			ForgetSmsActivity.ShowActivity(this, ForgetSmsActivity.TYPE_REGISTER);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			String mobile = phoneNumEt.getText().toString().trim();
			String password = pwdEt.getText().toString().trim();
			if (!Common.isMDN(mobile)) {
				Common.ShowInfo(this, "请输入正确的手机号");
			} else if (StringUtils.isEmpty(password)) {
				Common.ShowInfo(this, "请输入密码");
			} else {
				login(mobile, password);
			}
			break;
		case R.id.loginTypeTv:
			ForgetSmsActivity.ShowActivity(this, ForgetSmsActivity.TYPE_REGISTER);
			break;
		case R.id.loginForgetPass:
			ForgetSmsActivity.ShowActivity(this, ForgetSmsActivity.TYPE_FORGETPWD);
			break;
		case R.id.registerBtn:
			RegisterNewStep1Activity.showActivity(this);
			Common.finish(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 122) {
				login(data.getStringExtra("mobile"), null);
			} else if (requestCode == 123) {
				phoneNumEt.setText(data.getStringExtra("mobile"));
				pwdEt.setText(data.getStringExtra("password"));
				login(data.getStringExtra("mobile"), data.getStringExtra("password"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** user/login with the password, or without one after an SMS check (the token goes along). */
	private void login(String mobile, String password) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		if (password != null) {
			param.put("password", password);
		}
		showProgressDialog();
		SysEng.getInstance().requestUrl(this, ApiAddressHelper.getLoginUrl(), param, new INotifRequestChanged() {
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value, String Json, Map<String, String> param) {
				hideProgressDialog();
				if (retCode != 0) {
					Common.ShowInfo(context, (String) value.get("retMessage"));
					return 0;
				}
				try {
					BaseDataModel<UserModel> bdModel = gson.fromJson(Json, new TypeToken<BaseDataModel<UserModel>>() {
					}.getType());
					LuckyApplication.getInstance().saveUserModel(bdModel.detail);
					pushRegister();
					setResult(RESULT_OK);
					Common.finish(getActivity());
				} catch (JsonSyntaxException e) {
					Common.ShowInfo(context, "登陆异常");
				}
				return 0;
			}

			@Override
			public int onRequestError(int code, String msg) {
				hideProgressDialog();
				Common.ShowInfo(context, msg);
				return 0;
			}
		});
	}

	/** 推送注册 */
	private void pushRegister() {
		String pushId = JPushInterface.getRegistrationID(getActivity());
		if (pushId != null && !pushId.equals("")) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", String.valueOf(LuckyApplication.id));
			param.put("pushId", pushId);
			SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getPushRegister(), param, (INotifRequestChanged) null);
		}
	}
}
