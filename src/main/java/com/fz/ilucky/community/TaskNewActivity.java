/*
 * Form where a user creates a download task for a channel. It fetches a task type whose
 * description contains 下载, collects the app details, two pictures, a bag type and two counts,
 * shows a live price, and posts everything to the task-add API. On success it hands the returned
 * order to SelectPayTypeActivity for payment, and results from later screens decide whether it
 * closes with RESULT_OK. bagType and taskType are the state shared across these steps; both are
 * saved and restored, so a recreated form keeps its selection and need not refetch the type.
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.view.TopView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskNewActivity extends TaskBaseActivity implements View.OnClickListener{
	
	/**
	 * Starts the form with request code 109 so the caller receives the RESULT_OK or
	 * RESULT_CANCELED set below; IntentInit reads channelId back from the extras.
	 */
	public static void ShowActivity(Context context,String channelId){
		Bundle bundle=new Bundle();
		bundle.putString("channelId", channelId);
		Common.toActivityForResult(context, TaskNewActivity.class, 109, bundle);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			// Keeps the current bagType, 1 by default, when the key is absent.
			bagType=savedInstanceState.getInt("bagType", bagType);
			taskType=savedInstanceState.getString("taskType");
			selectBagType(bagType);
		}
		FZLog.e("taskdebug", "TaskNewActivity-------------onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FZLog.e("taskdebug", "TaskNewActivity-------------onSaveInstanceState");
		outState.putInt("bagType", bagType);
		outState.putString("taskType", taskType);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FZLog.e("taskdebug", "TaskNewActivity-------------onDestroy");
	}
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		channelId = getIntent().getStringExtra("channelId");
	}
	
	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_task_new);
		initTopView();
		initView();
		FZLog.e("taskdebug", "TaskNewActivity-------------ViewInit");
	}
	@Override
	protected void ViewListen() {
		super.ViewListen();
		iconImage.setOnClickListener(this);
		iconText.setOnClickListener(this);
		imageImage.setOnClickListener(this);
		imageText.setOnClickListener(this);
		bagType1Text.setOnClickListener(this);
		bagType2Text.setOnClickListener(this);
		submit_button.setOnClickListener(this);
		// Each count field gets its own watcher instance, and any edit to either field recomputes
		// the price.
		numberEdit.addTextChangedListener(numberTextWatcher());
		totalNumberEdit.addTextChangedListener(numberTextWatcher());
	}
	private TextWatcher numberTextWatcher(){
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				resetTotalMoney();
			}
		};
	}
	@Override
	protected void DataInit() {
		super.DataInit();
		// Applies the current bagType, 1 unless it was changed earlier, which also draws the
		// initial price.
		selectBagType(bagType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; loadInfo decides whether the type list still has to
		// be fetched.
		loadInfo();
	}
	private void initTopView(){
		TopView topView=(TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("创建任务");
		// The top bar's back button goes through backEvent, so the caller gets RESULT_CANCELED.
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backEvent();
			}
		});
	}
	private void initView(){
		taskType1Text=(TextView) findViewById(R.id.taskType1Text);
		appNameEdit=(EditText) findViewById(R.id.appNameEdit);
		appUrlAndroidEdit=(EditText) findViewById(R.id.appUrlAndroidEdit);
		appAndroidPKGNameEdit=(EditText) findViewById(R.id.appAndroidPKGNameEdit);
		appUrlIOSEdit=(EditText) findViewById(R.id.appUrlIOSEdit);
		appIOSSchemaEdit=(EditText) findViewById(R.id.appIOSSchemaEdit);
		iconImage=(ImageView) findViewById(R.id.iconImage);
		iconText=(TextView) findViewById(R.id.iconText);
		imageImage=(ImageView) findViewById(R.id.imageImage);
		imageText=(TextView) findViewById(R.id.imageText);
		taskNameEdit=(EditText) findViewById(R.id.taskNameEdit);
		bagType1Text=(TextView) findViewById(R.id.bagType1Text);
		bagType2Text=(TextView) findViewById(R.id.bagType2Text);
		numberEdit=(EditText) findViewById(R.id.numberEdit);
		totalNumberEdit=(EditText) findViewById(R.id.totalNumberEdit);
		totalMoneyText=(TextView) findViewById(R.id.totalMoneyText);
		submit_button=(Button) findViewById(R.id.submit_button);
	}
	
	@Override
	public void onClick(View view) {
		// The two option labels map to bag types 1 and 2. Picture slot 1 opens from the icon views
		// and slot 2 from the image views.
		switch(view.getId()){
		case R.id.submit_button:
			checkValue();
			break;
		case R.id.bagType1Text:
			selectBagType(1);
			break;		
		case R.id.bagType2Text:
			selectBagType(2);
			break;			
		case R.id.iconImage:
		case R.id.iconText:
			openPicture(1);
			break;
		case R.id.imageImage:
		case R.id.imageText:
			openPicture(2);
			break;
		}
	}
	/**
	 * Selected bag type, 1 or 2. It drives the checkmarks, the price rate in resetTotalMoney, the
	 * bagType request parameter and the type label in the click log.
	 */
	int bagType=1;
	private void selectBagType(int bagtype){
		bagType=bagtype;
		// Only 2 selects the second option; any other value shows the first option as checked.
		if(bagtype==2){
			bagType1Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.uncheck_new), null, null, null);
			bagType2Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checked_new), null, null, null);
		}
		else{
			bagType1Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.checked_new), null, null, null);
			bagType2Text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.uncheck_new), null, null, null);
		}
		// The price depends on bagType, so it is recomputed on every selection.
		resetTotalMoney();
	}
	/**
	 * Checks the fields top to bottom and stops at the first failure with a toast, so only one
	 * message shows at a time. The progress dialog opens only after every check passes, and
	 * submit's callbacks close it.
	 */
	private void checkValue(){
		if(appNameEdit.getText().length()==0){
			Common.ShowInfo(this, "请输入应用名称");
			return;
		}
		// Example: Android address and package both filled (count1 and count2 > 0) with both iOS
		// fields empty passes. An iOS address without its schema (count3 > 0, count4 == 0) fails
		// even when Android is complete.
		int count1=appUrlAndroidEdit.getText().length();
		int count2=appAndroidPKGNameEdit.getText().length();
		int count3=appUrlIOSEdit.getText().length();
		int count4=appIOSSchemaEdit.getText().length();
		// 至少填写一个平台，且同一平台的下载地址与包名须同时填写
		if((count1==0 && count2==0 && count3==0 && count4==0)
			|| (count1==0 && count2>0 || count1>0 && count2==0)
			|| (count3==0 && count4>0 || count3>0 && count4==0)){
			Common.ShowInfo(this, "须保证安卓或ios至少一个平台的下载地址及包名正确填写");
			return;
		}
		// Both pictures must be set before submitting.
		if(iconFileName==null || iconFileName.equals("")){
			Common.ShowInfo(this, "请选择应用icon");
			return;
		}
		if(imageFileName==null || imageFileName.equals("")){
			Common.ShowInfo(this, "请选择应用宣传图");
			return;
		}
		if(taskNameEdit.getText().length()==0){
			Common.ShowInfo(this, "请输入任务说明");
			return;
		}
		// Only emptiness is checked here, not the numeric value.
		if(numberEdit.getText().length()==0){
			Common.ShowInfo(this, "请输入每个福袋奖励包含份数");
			return;
		}
		if(totalNumberEdit.getText().length()==0){
			Common.ShowInfo(this, "请输入总奖励福袋个数");
			return;
		}
		showProgressDialog();
		submit();
	}
	
	private void submit(){
		// Logs the payment click with the total count, the bag-type label and the displayed price
		// text. Type 1 maps to price_together_false and any other type to price_together_true.
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_newtask_pay, channelId, UILogsConstant.PageEventObjType.channel,null,new String[]{"总数量："+getNumber(totalNumberEdit),"类型："+(bagType==1?getString(R.string.price_together_false):getString(R.string.price_together_true)),"需要支付："+totalMoneyText.getText().toString()});
		// Text fields are sent as entered, including empty platform fields. userId comes from the
		// application-wide LuckyApplication.id.
		Map<String, String> urlParam=new HashMap<String, String>();
		urlParam.put("channelId", channelId);
		urlParam.put("userId", LuckyApplication.id+"");
		urlParam.put("taskType", taskType);
		urlParam.put("appName",  appNameEdit.getText().toString());
		urlParam.put("appUrlAndroid", appUrlAndroidEdit.getText().toString());
		urlParam.put("appAndroidPKGName", appAndroidPKGNameEdit.getText().toString());
		urlParam.put("appUrlIOS",   appUrlIOSEdit.getText().toString());
		urlParam.put("appIOSSchema",   appIOSSchemaEdit.getText().toString());
		urlParam.put("taskName",   taskNameEdit.getText().toString());
		urlParam.put("bagType", bagType+"");
		urlParam.put("number",	numberEdit.getText().toString());
		urlParam.put("totalNumber",  totalNumberEdit.getText().toString());
		// The two pictures travel as file paths in a separate map. A failure to get a path is only
		// printed, and the request is then sent without that file.
		Map<String, Object> urlObjParam=new HashMap<String, Object>();
		if(iconFileName!=null && !iconFileName.equals("")){
			try {
				urlObjParam.put("iconFile", iconFileName.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(imageFileName!=null && !imageFileName.equals("")){
			try {
				urlObjParam.put("imageFile", imageFileName.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// On retCode 0 the response detail becomes the payment order: orderAmount and remainAmount
		// are copied and tradeNo is renamed to orderId before SelectPayTypeActivity opens with
		// type 4. Any other code shows retMessage. The dialog opened in checkValue is hidden on
		// every path, including network errors.
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityTaskAdd(),urlParam,urlObjParam, new INotifRequestChanged() {
			@SuppressWarnings("unchecked")
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,String Json, Map<String, String> param) {
				if(retCode==0){
					Map<String, Object> detailMap=(Map<String, Object>) value.get("detail");
					Map<String, Object> orderMap = new HashMap<String, Object>();
					orderMap.put("orderAmount", detailMap.get("orderAmount"));
					orderMap.put("remainAmount", detailMap.get("remainAmount"));
					orderMap.put("orderId", detailMap.get("tradeNo"));
					SelectPayTypeActivity.ShowActivity(getActivity(), orderMap, 4);
				}
				else{
					Common.ShowInfo(getActivity(), (String)value.get("retMessage"));
				}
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
	
	private void getCommunityTaskTypelist(){
		// The dialog is hidden first on every branch of both callbacks, before any error dialog
		// appears.
		showProgressDialog(false);
		Map<String, String> urlParam=new HashMap<String, String>();
		
		// Sends no parameters and scans the returned type list for the first entry whose
		// description contains 下载; that entry's taskType and description fill the form. If the
		// first entry lacks 下载 and the second has it, the second is chosen. A non-zero retCode, an
		// empty list or no match all end in showLoadInfoErrorDialog.
		SysEng.getInstance().requestUrl(getActivity(), ApiAddressHelper.getCommunityTaskTypelist(),urlParam, new INotifRequestChanged() {
			@SuppressWarnings("unchecked")
			@Override
			public int onRequestFinish(int retCode, Map<String, Object> value,String Json, Map<String, String> param) {
				hideProgressDialog();
				if(retCode==0){
					Map<String, Object> detailMap=(Map<String, Object>) value.get("detail");
					List<Map<String, Object>> taskTypeInfos = (List<Map<String, Object>>) detailMap.get("taskTypeInfos");
					if(taskTypeInfos!=null && taskTypeInfos.size()>0)
						for (Map<String, Object> map : taskTypeInfos) {
							String taskTypeDesc=(String) map.get("taskTypeDesc");
							if(taskTypeDesc!=null && taskTypeDesc.indexOf("下载")>-1){
								taskType=(String) map.get("taskType");
								taskType1Text.setText((String) map.get("taskTypeDesc"));
								// Returning here skips the error dialog below, and later matches
								// are ignored.
								return 0;
							}
						}
						
				}
				showLoadInfoErrorDialog();
				return 0;
			}
			@Override
			public int onRequestError(int code, String msg) {
				hideProgressDialog();
				showLoadInfoErrorDialog();
				return 0;
			}
		});
	}
	
	
	@Override
	public void loadInfo() {
		if(taskType==null || taskType.equals(""))
			getCommunityTaskTypelist();
		else
			hideProgressDialog();
	}
	

    /**
     * The price is per-bag count × bag count × rate, where the rate is 4 for bagType 1 and 0.4
     * otherwise, shown with two decimals. Example: counts 5 and 10 give 200.00元 for type 1 and
     * 20.00元 for type 2.
     */
    private void resetTotalMoney(){
    	float money;
		if(bagType==1)
			money=Common.getNumber(numberEdit) * Common.getNumber(totalNumberEdit)* 4;
		else
			money=Common.getNumber(numberEdit) * Common.getNumber(totalNumberEdit)* 0.4f;
		totalMoneyText.setText(String.format("%.2f元", money));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request 101, RESULT_OK closes with RESULT_OK, and a result of 0 opens
		// TaskEditActivity. Request 110 always closes with RESULT_OK, whatever the result.
		switch(requestCode){
		case 101:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				Common.finish(this);
			}
			else if(resultCode==0){
				TaskEditActivity.ShowActivity(getActivity(), channelId);
			}
			break;
		case 110:
			setResult(RESULT_OK);
			Common.finish(this);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void backEvent() {
		// RESULT_CANCELED tells the caller of ShowActivity that the form was left by going back.
		setResult(RESULT_CANCELED);
		Common.finish(this);
	}
	
	//任务类型
	String taskType;
	/**
	 * Shows the description of the task type picked in getCommunityTaskTypelist.
	 */
	TextView taskType1Text;
	//应用名称
	EditText appNameEdit;
	//安卓下载地址
	EditText appUrlAndroidEdit;
	//安卓包名
	EditText appAndroidPKGNameEdit;
	//IOS下载地址
	EditText appUrlIOSEdit;
	//IOS Schema
	EditText appIOSSchemaEdit;
	//任务名称
	EditText taskNameEdit;
	//福袋类型选项，对应bagType 1和2
	
	TextView bagType1Text;
	TextView bagType2Text;
	//每个福袋包含份数
	EditText numberEdit;
	//福袋总数量
	EditText totalNumberEdit;
	
	/**
	 * Holds the price text written by resetTotalMoney; submit copies this text into the click log.
	 */
	TextView totalMoneyText;
	Button submit_button;
	/**
	 * Read from the launching intent, then sent with the task, logged, and passed on to
	 * TaskEditActivity.
	 */
	String channelId;
}
