/*
 * Sends user feedback. The typed message gets a footer with device and user details appended and
 * is posted together with separate device fields and, when a crash log path exists, the log file
 * path. The request goes through the inherited requestUrl, whose reply arrives in the overridden
 * onRequestFinish, which either confirms and closes the screen or shows the server message.
 * ViewInit sets the layout, binds the views and wires both buttons.
 */
package com.fz.ilucky;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.CrashHandler;
import com.fz.ilucky.utils.CustomException;
import com.fz.ilucky.utils.LogsHelper;
import com.fz.ilucky.view.TopView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @title   意见反馈界面
 * @desc    意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText codeInput;//反馈信息输入框
	private Button submitBtn;//完成按钮
	private Button backBtn;//返回按钮
	private String message;
	private TopView topView;//顶部组件
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			codeExchange();
			break;
		case R.id.backBtn:
			Common.finish(this);
			break;
		}
	}

	/**
	 * Builds and sends the feedback request; an empty or whitespace-only message is rejected with
	 * a prompt before anything is sent.
	 */
	private void codeExchange() {
		message = codeInput.getText().toString().trim();
		if(StringUtils.isEmpty(message)){
			Common.ShowInfo(context, "请输入信息");
			return;
		}
		// Example: message "hi" on a device whose BRAND is "X" and MODEL is "Y" is sent as "hi", a
		// dashed separator, then lines for "X Y", the Android release, app version, user id and
		// mobile, each ending in ";".
		String userinfo = "\n\n----------------------\n手机型号:"+android.os.Build.BRAND+" "+android.os.Build.MODEL+";";
		userinfo += "\n系统版本:Android "+android.os.Build.VERSION.RELEASE+";";
		userinfo += "\n应用版本:"+LogsHelper.getAppVersionName(this)+";";
		userinfo +="\n用户id:"+LuckyApplication.id+";";
		userinfo +="\n手机号:"+LuckyApplication.mobile+";";
		
		Map<String,String> urlParam = new HashMap<String,String>();
		urlParam.put("message", message+userinfo);
		urlParam.put("model", android.os.Build.BRAND+" "+android.os.Build.MODEL);
		urlParam.put("osVersion", "Android "+android.os.Build.VERSION.RELEASE);
		urlParam.put("appVersion", LogsHelper.getAppVersionName(this));
		Map<String,Object> urlObjParam = new HashMap<String,Object>();
		// A file path is attached only when CustomException reports a log path; the value sent
		// comes from CrashHandler.
		if(CustomException.getELogPath() != null) {
			urlObjParam.put("fileUrl", CrashHandler.getELogFileAllPath());
		}
		// String fields and the file-related object go in separate maps to the inherited request
		// helper.
		super.requestUrl(ApiAddressHelper.geFeedbackUrl(), urlParam, urlObjParam);
	}
	
	@Override
	public int onRequestFinish(int retCode, Map<String, Object> value,
			String Json, Map<String, String> param) {
		// Success is read from the "retCode" entry of the value map compared as the string "0",
		// not from the retCode argument.
		if(((String)value.get("retCode")).equals("0")){
			Common.ShowInfo(getApplicationContext(), "发送成功");
			Common.finish(this);
		}else{
			String resDesc = (String)value.get("retMessage");
			Common.ShowInfo(getApplicationContext(), resDesc);
		}
		return 0;
	}
	
	/**
	 * Starts the screen with an empty bundle; no extras are read.
	 */
	public static void ShowActivity(Context context) {
		Bundle bundle = new Bundle();
		Common.toActivity(context, FeedbackActivity.class, bundle);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_feedback);
		codeInput = (EditText) findViewById(R.id.fu_code_input);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("用户反馈");
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
}
