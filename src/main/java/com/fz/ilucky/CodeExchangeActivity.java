/*
 * Lets the user redeem a code into a phone account. ViewInit binds the input fields, buttons and
 * top bar, ViewListen attaches this activity as their click listener, and DataInit prefills the
 * phone number and selects the exchange view, so DataInit relies on ViewInit having run first.
 * Submitting validates the code and phone number, asks for confirmation in a dialog, then posts
 * both to the exchange endpoint. The response decides the next screen: a package web page, the
 * FCodeActivity result list, or a success dialog.
 */
package com.fz.ilucky;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.framework.syseng.SysEng;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.model.CodeExchangeModel;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @title   福码兑换界面
 * @desc    福码兑换界面
 */
public class CodeExchangeActivity extends BaseActivity implements View.OnClickListener {

	private EditText codeInput;//福码输入框
	private EditText mobileEt;//手机号输入框
	
	private Button submitBtn;//完成按钮
	private Button backBtn;//返回按钮
	
	/**
	 * Held as a field so the asynchronous request callback and the result bundle both see the
	 * trimmed value captured when submit was pressed.
	 */
	private String code;//福码
	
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
	 * Checks stop at the first failure and show a prompt; only a phone number shorter than 11
	 * characters is rejected here, so a 10-digit entry fails while any entry of 11 or more
	 * characters passes.
	 */
	private void codeExchange() {
		code = codeInput.getText().toString().trim();
		if(StringUtils.isEmpty(code)){
			Common.ShowInfo(context, "请输入福码");
			return;
		}
		if(StringUtils.isEmpty(mobileEt.getText().toString().trim())){
			Common.ShowInfo(context, "手机号不能为空");
			return;
		}
		String mobileno = mobileEt.getText().toString().trim();
		if(mobileno.length()<11){
			Common.ShowInfo(context, "请输入11位的手机号码");
			return;
		}
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		dialogBuilder.setMessage("福码将兑换到号码为【"+mobileEt.getText().toString().trim()+"】的手机账户中,是否继续?");
		// The continue action is attached to the negative button and cancel to the positive one,
		// so moving a listener changes what that visible label does.
		dialogBuilder.setNegativeButton("继续", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				// The inherited param map is cleared first so keys from an earlier request on this
				// activity are not sent along; the phone number is read again here, after the
				// dialog was confirmed.
				param.clear();
				param.put("mobile", mobileEt.getText().toString().trim());// 手机号
				param.put("fcode", code);// 福码
				showProgressDialog();
				SysEng.getInstance().requestUrl(getActivity(),
						ApiAddressHelper.getodeExchangeUrl(), param,
						new INotifRequestChanged() {
							@Override
							public int onRequestFinish(int retCode,
									Map<String, Object> value, String Json,
									Map<String, String> param) {
								// For a non-zero retCode nothing is shown; only the progress
								// dialog is hidden below.
								if (0 == retCode) {
									@SuppressWarnings("unchecked")
									Map<String,Object> detailMap = (Map<String,Object>) value.get("detail");
									String grantUrl = (String)detailMap.get("grantUrl");
									String actMasterUrl = (String) detailMap.get("actMasterUrl");
									// 优先打开 actMasterUrl，其次 grantUrl，都没有则打开领取结果或提示兑换成功
									if(StringUtils.isNotEmpty(actMasterUrl)) {
										OpenPackageActivity.show(getActivity(),OpenPackageActivity.class, actMasterUrl);
									}else if(StringUtils.isNotEmpty(grantUrl)) {
										OpenPackageActivity.show(getActivity(),OpenPackageActivity.class, grantUrl);
									}else if(detailMap.get("account") != null) {
										// 福码领取结果
										Bundle bundle = new Bundle();
										// The detail map is converted into a CodeExchangeModel by
										// writing it back to JSON and parsing that with gson;
										// FCodeActivity reads it from the "exchangeInfo" extra.
										bundle.putSerializable("exchangeInfo", gson.fromJson(gson.toJson(detailMap), CodeExchangeModel.class));
										bundle.putString("fcode", code);
										Common.toActivity(getActivity(), FCodeActivity.class, bundle);
									}else {
										// Here param is the callback's own argument, which shadows
										// the inherited field; a retMessage from the server
										// replaces this default text.
										String message = String.format("兑换成功, 福码内的物品已兑换到手机号为【%s】的账户", param.get("mobile"));
										if(value.get("retMessage")!=null){
											message = (String)value.get("retMessage");
										}
										showCodeExchangeSuccess(message);
									}
								}
								// Runs after both the success branches and a non-zero retCode, so
								// the progress dialog is closed in either case.
								hideProgressDialog();
								return 0;
							}
							@Override
							public int onRequestError(int code, String msg) {
								Common.ShowInfo(getActivity(), msg);
								hideProgressDialog();
								return 0;
							}
						});
			}
		});
		dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
	/**
	 * @desc	福码兑换成功界面
	 * @参数		message兑换成功信息
	 * @返回值  	void
	 */
	private void showCodeExchangeSuccess(String message){
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		dialogBuilder.setMessage(message);
		//确定按钮关闭对话框
		dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
           @Override  
           public void onClick(DialogInterface dialog, int which) {  
        	   dialog.dismiss();  
           }  
		});  
       dialogBuilder.create().show();
	 }

	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_code_exchange);
	}

	@Override
	protected void DataInit() {
		//电话框输入账号
		if(StringUtils.isNotEmpty(LuckyApplication.account)){
			mobileEt.setText(LuckyApplication.account);
		}else{
			mobileEt.setText("");
		}
		topView.selectView(TopView.VIEW_EXCHANGE);
	}

	@Override
	protected void Destroy() {
		
	}

	@Override
	protected void ViewInit() {
		codeInput = (EditText) findViewById(R.id.fu_code_input);
		mobileEt = (EditText) findViewById(R.id.mobileEt);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		topView = (TopView) findViewById(R.id.topView);
	}
	
	@Override
	protected void ViewListen() {
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
}
