/*
 * Runs the withdrawal screen: the user picks WeChat, Alipay or bank card, fills in the account,
 * payee name and a whole-yuan amount, and submit() checks these before a two-step server exchange.
 * The first request may ask the user to accept a fee before sendApplyCash files the withdrawal.
 * After a successful withdrawal, the account, bank index, name, amount and nickname are cached
 * under keys built from the method code and the logged-in account. selectType reloads those cached
 * values into the form each time a tab is picked. requestConfig refreshes the per-method minimum
 * amounts and fee texts, and WeChat authorization results arrive through the registered observer
 * callbacks.
 */
package com.fz.ilucky;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.framework.syseng.SysEng;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.BankCode;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.INotifRequestChanged;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.MyProgressDialog;
import com.fz.ilucky.wxapi.WXAuthHelper;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * 提现 活动
 * 
 */
public class ReturnChargeActivity extends BaseActivity implements View.OnClickListener,WXBaseEntryActivity.AuthResultObserver{
	private TopView topView;
	private Button backBtn;
	private Button submitBtn;
	
	private LinearLayout alipaySelectPnl;
	private TextView alipayTv;
	private ImageView lineIv;
	
	private LinearLayout wxSelectPnl;
	private TextView wxTv;
	private ImageView lineIv_wx;
	
	private LinearLayout bankSelectPnl;
	private TextView bankTv;
	private ImageView lineIv_bank;
	
	private RelativeLayout alipayPnl;
	private RelativeLayout bankPnl1;
	private RelativeLayout bankPnl2;
	
	private RelativeLayout wxPnl;
	private EditText wxIDTv;
	private Button wxAuthBtn;
	/**
	 * WeChat identifier set by authSuccess or restored by loadCache; submit sends this as
	 * "account" for WeChat, never the nickname shown in wxIDTv.
	 */
	private String openid;
	
	private TextView accountTv;
	
	
	private EditText alipayIDTv;
	private EditText userNameTv;
	private TextView expensesText;
	
	private EditText moneyTv;
	
	private EditText bankCardTv;
	private Spinner bankNameSp;
	/**
	 * Order of the spinner entries; sendApplyCash caches the selected position via bankText2Index
	 * and loadCache restores it with setSelection, so reordering this array changes what cached
	 * indices mean.
	 */
	BankCode[] arrayOfBankCode;
	
	/**
	 * Default fee texts shown in expensesText; loadMinValueCache replaces them with cached values
	 * and requestConfig with values from the server.
	 */
	private String EXPENSES_ALIPAY = "每笔提现, 将收取总提现金额5‰, 最低¥1.00, 最高¥25.00手续费.";
	private String EXPENSES_BANK = "每笔提现, 将收取总提现金额2‰, 最低¥2.00, 最高¥25.00手续费.";
	private String EXPENSES_WX = "每笔提现, 将收取¥1.00手续费.";
	
	/**
	 * Method codes are used as the form tab id, as part of every cache key, as the
	 * "type"/"payType" request values, and to match the server's "type" field in requestConfig.
	 */
	private static int TYPE_ALIPAY = 1;
	private static int TYPE_BANK = 2;
	private static int TYPE_WX = 3;
	
	/**
	 * Minimum withdrawal in whole yuan per method, checked in submit; overwritten from cache and
	 * from the server config the same way as the fee texts.
	 */
	private int MINVALUE_ALIPAY = 2;
	private int MINVALUE_BANK = 2;
	private int MINVALUE_WX = 2;
	
	/**
	 * Starts as Alipay, but DataInit immediately selects the WeChat tab.
	 */
	private int currentType = TYPE_ALIPAY;
	
	/**
	 * balance comes from the launching intent's "balance" extra; money holds the last parsed
	 * integer amount from moneyTv.
	 */
	private double balance = 0;
	private int money = 0;
	
	/**
	 * Holds only the WeChat authorization progress dialogs; it is separate from
	 * showProgressDialog/hideProgressDialog.
	 */
	Dialog progressDialog;

	@Override
	public void onClick(View v) {
		// wxIDTv and wxAuthBtn share one case, so tapping the nickname field starts a new
		// authorization instead of editing text.
		switch (v.getId()) {
		case R.id.backBtn:
			Common.finish(this);
			break;
		case R.id.submitBtn:
			submit();
			break;
		case R.id.wxSelectPnl:
			selectType(TYPE_WX);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_tixian_wx);
			break;
		case R.id.alipaySelectPnl:
			selectType(TYPE_ALIPAY);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_tixian_alipay);
			break;
		case R.id.bankSelectPnl:
			selectType(TYPE_BANK);
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_tixian_bank);
			break;
		case R.id.wxIDTv:
		case R.id.wxAuthBtn:
			UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_tixianwxauth);
			wxAuth();
			break;
		default:
			break;
		}
	}
	/***
     * 提交
     */
    public void submit(){
    	// Cleared on every submit so keys from an earlier attempt with another method, such as
    	// "bank", are not sent again.
    	param.clear();
    	money = 0;
    	try {
			// Any parse failure (empty field, "2.5", letters) leaves money at 0, which the next
			// check rejects.
			money = Integer.parseInt(moneyTv.getText().toString().trim());
		} catch (Exception e) {
		}
    	
    	if(money<=0){
    		Common.ShowInfo(context, "请正确输入提现金额");
    		return;
    	}
    	
    	// Compares the integer amount with the double balance; with a balance of 10.5, an amount
    	// of 10 passes and 11 fails. If the intent carried no balance, every amount fails here.
    	if(money>balance){
    		Common.ShowInfo(context, "余额不足");
    		return;
    	}
    	
    	if(currentType==TYPE_ALIPAY){
        	String alipayID = alipayIDTv.getText().toString().trim();
        	// The Alipay account must pass either the mail-address check or the mobile-number
        	// check.
        	if(Common.mailAddressVerify(alipayID)||Common.isMDN(alipayID)){
        		param.put("account", alipayID);
        	}else{
        		Common.ShowInfo(context, "请输入有效账号");
        		return;
        	}
        	
        	// The minimum is checked only after the account, so an invalid account is reported
        	// first.
        	if(money < MINVALUE_ALIPAY ){
        		Common.ShowInfo(context, "支付宝提现金额最低"+MINVALUE_ALIPAY+"元!");
        		return;
        	}
    	}else if(currentType==TYPE_WX){
        	String wxID = wxIDTv.getText().toString().trim();
        	// Both the displayed nickname and openid must be non-empty, which in practice means
        	// authorization (or a cached WeChat withdrawal) happened.
        	if (StringUtils.isEmpty(wxID) || StringUtils.isEmpty(openid)) {
        		Common.ShowInfo(context, "请进行微信授权");
        		return;
        	}
        	
        	param.put("account", openid);
        	
        	if(money < MINVALUE_WX ){
        		Common.ShowInfo(context, "微信提现金额最低"+MINVALUE_WX+"元!");
        		return;
        	}
    	}else{
        	// The enum constant name is sent as "bank"; bankText2Index maps the same name back to
        	// a spinner position when caching.
        	String bankName = ((BankCode)bankNameSp.getSelectedItem()).name();
        	String bankCard = bankCardTv.getText().toString().trim();
        	
        	
        	if(StringUtils.isEmpty(bankName)){
        		Common.ShowInfo(context, "请选择开户行");
        		return;
        	}

        	if(StringUtils.isEmpty(bankCard)){
        		Common.ShowInfo(context, "请输入银行卡号");
        		return;
        	}
        	
        	param.put("bank", bankName);
        	param.put("account", bankCard);
        	
        	if(money < MINVALUE_BANK ){
        		Common.ShowInfo(context, "银行卡提现金额最低"+MINVALUE_BANK+"元!");
        		return;
        	}
    	}
    	
    	// The same method code is sent under both keys.
    	param.put("type", String.valueOf(currentType));
    	param.put("payType", String.valueOf(currentType));
    	
    	String name = userNameTv.getText().toString().trim();
    	
    	// The payee name is checked after the method-specific fields and must be at least two
    	// characters after trimming.
    	if(StringUtils.isEmpty(name)){
    		Common.ShowInfo(context, "请输入收款人姓名");
    		return;
    	}else if(name.length()<2){
    		Common.ShowInfo(context, "请输入正确的收款人姓名");
    		return;
    	}
    	

    	param.put("mobile", LuckyApplication.account);
    	param.put("userId", String.valueOf(LuckyApplication.id));
    	param.put("name", name);
    	param.put("amount", money + "");
    	param.put("token", LuckyApplication.token);
    	
    	
    	
    	// The progress indicator stays up until one of the callbacks below hides it.
    	showProgressDialog();
		SysEng.getInstance().requestUrl(getApplication(),
				ApiAddressHelper.getSystemUserCashMsg(),
				param,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							final Map<String, String> param) {
						// Only the exact string "true" in detail.fee triggers the confirmation;
						// any other value goes straight to sendApplyCash.
						Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
						String fee = (String) detailMap.get("fee");
						if("true".equals(fee)){ //显示费用
							String retMessage = (String) value.get("retMessage");
							MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
					        dialogBuilder.setTitle(retMessage);
					        dialogBuilder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int which) {
					        		dialog.dismiss();
					        		// Passes on the callback's parameter map, i.e. the map that
					        		// was sent, so the second request carries the same fields.
					        		sendApplyCash(param);

					        	}
					        });
					        dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int which) {
					        		dialog.dismiss();
					        	}
					        });
					        dialogBuilder.create().show();
							// In the fee branch the indicator is hidden while the dialog waits;
							// choosing continue then runs sendApplyCash without it.
							hideProgressDialog();
						}else{
							// Without a fee prompt the indicator stays visible until
							// sendApplyCash's callback hides it.
							sendApplyCash(param);
						}
						
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}
				});
    }
	
	/**
	 * Files the withdrawal with the already validated parameters, then shows the server's tip,
	 * updates the global balance and caches the form values for this method and account.
	 */
	private void sendApplyCash(final Map<String, String> param){
		SysEng.getInstance().requestUrl(getApplication(),
				ApiAddressHelper.getApplyCashUrl(),
				param,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {

						Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
						try {
							// The new balance must parse as an integer; otherwise the exception is
							// swallowed and LuckyApplication.balance keeps its old value.
							LuckyApplication.balance = Integer.parseInt((String) detailMap.get("balance"));
						} catch (Exception e) {
						}
						String tip_msg = (String) detailMap.get("tip_msg");
						
						MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
				        dialogBuilder.setTitle(tip_msg);
				        dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int which) {
				        		dialog.dismiss();

				        		// The screen closes only when the user confirms the result dialog.
				        		Common.finish(ReturnChargeActivity.this);
				        	}
				        });
				        dialogBuilder.create().show();

				        //保存选择的提现方式和账号
				        Common.SetCache(ReturnChargeActivity.this, 
				        		String.format(Global.CACHE_WITHDRAW_ACCOUNT_TYPE_ACCOUNT, currentType, LuckyApplication.account),
				        		param.get("account"));
				        // For Alipay and WeChat there is no "bank" parameter, so bankText2Index
				        // stores 0.
				        Common.SetCache(ReturnChargeActivity.this, 
				        		String.format(Global.CACHE_WITHDRAW_BANK_TYPE_ACCOUNT, currentType, LuckyApplication.account),
				        		bankText2Index(param.get("bank")));
				        Common.SetCache(ReturnChargeActivity.this, 
				        		String.format(Global.CACHE_WITHDRAW_NAME_TYPE_ACCOUNT, currentType, LuckyApplication.account),
				        		param.get("name"));
				        Common.SetCache(ReturnChargeActivity.this, 
				        		String.format(Global.CACHE_WITHDRAW_AMOUNT_TYPE_ACCOUNT, currentType, LuckyApplication.account),
				        		param.get("amount"));
				        
						
				        // The nickname is cached for every method, but loadCache reads it back
				        // only for the WeChat tab.
				        Common.SetCache(ReturnChargeActivity.this, 
				        		String.format(Global.CACHE_WITHDRAW_NICKNAME_TYPE_ACCOUNT, currentType, LuckyApplication.account),
				        		wxIDTv.getText().toString());
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						Common.ShowInfo(getActivity(), msg);
						return 0;
					}
				});
	}
	
	public void selectType(int type){
		// Every tab is reset to the unselected look before the chosen one is highlighted, so
		// exactly one panel group is visible afterwards.
		lineIv.setVisibility(View.INVISIBLE);
		lineIv_wx.setVisibility(View.INVISIBLE);
		lineIv_bank.setVisibility(View.INVISIBLE);
		
		alipayPnl.setVisibility(View.GONE);
		wxPnl.setVisibility(View.GONE);
		bankPnl1.setVisibility(View.GONE);
		bankPnl2.setVisibility(View.GONE);
		
		alipayTv.setTextColor(Color.rgb(112, 112, 112));
		wxTv.setTextColor(Color.rgb(112, 112, 112));
		bankTv.setTextColor(Color.rgb(112, 112, 112));
		
		if(type==TYPE_ALIPAY){
			alipayTv.setTextColor(Color.RED);
			lineIv.setVisibility(View.VISIBLE);
			alipayPnl.setVisibility(View.VISIBLE);
			expensesText.setText(EXPENSES_ALIPAY);
		}else if(type==TYPE_WX){
			wxTv.setTextColor(Color.RED);
			lineIv_wx.setVisibility(View.VISIBLE);
			wxPnl.setVisibility(View.VISIBLE);
			expensesText.setText(EXPENSES_WX);
		}else{
			bankTv.setTextColor(Color.RED);
			lineIv_bank.setVisibility(View.VISIBLE);
			bankPnl1.setVisibility(View.VISIBLE);
			bankPnl2.setVisibility(View.VISIBLE);
			expensesText.setText(EXPENSES_BANK);
		}
		
		// submit branches on currentType, so it must be updated whenever the visible panel
		// changes.
		currentType = type;
		
		// Overwrites the amount and name fields, and the method's account field, with cached
		// values, so switching tabs replaces what the user typed.
		loadCache(currentType);
	}
	
	
	
	private void loadCache(int type){
		String account = Common.GetCache(this, 
        		String.format(Global.CACHE_WITHDRAW_ACCOUNT_TYPE_ACCOUNT, type, LuckyApplication.account));
		// Reads the spinner position stored by sendApplyCash through bankText2Index.
		int bank = Common.GetCacheInt(this, 
        		String.format(Global.CACHE_WITHDRAW_BANK_TYPE_ACCOUNT, type, LuckyApplication.account));
		String name = Common.GetCache(this, 
        		String.format(Global.CACHE_WITHDRAW_NAME_TYPE_ACCOUNT, type, LuckyApplication.account));
		String amount = Common.GetCache(this, 
        		String.format(Global.CACHE_WITHDRAW_AMOUNT_TYPE_ACCOUNT, type, LuckyApplication.account));
		String nickname = Common.GetCache(this, 
        		String.format(Global.CACHE_WITHDRAW_NICKNAME_TYPE_ACCOUNT, type, LuckyApplication.account));
        if(type==TYPE_ALIPAY){
        	alipayIDTv.setText(account);
        }else if(type==TYPE_WX){
        	wxIDTv.setText(nickname);
        	// Restoring openid from the cached account lets a user who withdrew via WeChat before
        	// submit again without re-authorizing.
        	this.openid = account;
        }else{
        	bankCardTv.setText(account);
        	bankNameSp.setSelection(bank);
        }
        
        moneyTv.setText(amount);
        userNameTv.setText(name);
	}

	@Override
	protected void AppInit() {
		setContentView(R.layout.activity_return_charge);
		
		// Registers for WeChat authorization results; onDestroy unregisters, so the pair must stay
		// together.
		WXBaseEntryActivity.addAuthResultObserver(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the WeChat progress dialog is dismissed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WXBaseEntryActivity.removeAuthResultObserver(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Account and token are re-verified every time the screen returns to the foreground.
		VerifyUtil.checkAccountAndToken(context, true, true, true);
	}

	@Override
	protected void DataInit() {
		
		// Cached minimums and fee texts are applied first; requestConfig then refreshes them from
		// the server.
		loadMinValueCache();
		
		Intent localIntent = getIntent();
		if (localIntent != null) {
			Bundle bundle = localIntent.getExtras();
			if (bundle != null) {
				// Without the extra, balance stays 0.
				balance = bundle.getDouble("balance");
			}
		}
		
		topView.selectView(TopView.VIEW_RETURN_CHARGE);
		topView.setRightBtn("账单一览", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashHistoryListActivity.showActivity(getActivity());
			}
		});
		
		// WeChat is the initial tab, which also loads the cached WeChat values.
		selectType(TYPE_WX);
		accountTv.setText(balance +"元");
	}
	
	private void loadMinValueCache(){
		// The keys here are the same ones requestConfig writes, so values from the last successful
		// config response are used before the new one arrives.
		EXPENSES_ALIPAY = Common.GetCache(this, "EXPENSES_ALIPAY", EXPENSES_ALIPAY);
		MINVALUE_ALIPAY = Common.GetCacheInt(this, "MINVALUE_ALIPAY", MINVALUE_ALIPAY);
		
		EXPENSES_WX = Common.GetCache(this, "EXPENSES_WX", EXPENSES_WX);
		MINVALUE_WX = Common.GetCacheInt(this, "MINVALUE_WX", MINVALUE_WX);
		
		EXPENSES_BANK = Common.GetCache(this, "EXPENSES_BANK", EXPENSES_BANK);
		MINVALUE_BANK = Common.GetCacheInt(this, "MINVALUE_BANK", MINVALUE_BANK);
		
		requestConfig();
	}
	
	/***
     * 获取最小提现 金额
     */
    public void requestConfig(){
    	showProgressDialog();
    	Map<String, String> urlParam = new HashMap<String, String>();
		SysEng.getInstance().requestUrl(this,
				ApiAddressHelper.getSystemSysconfigApplycash(),
				urlParam,
				new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode,
							Map<String, Object> value, String Json,
							Map<String, String> param) {
						// Entries are applied only when retCode is 0, but the indicator is hidden
						// in every outcome.
						if (retCode == 0) {
							Map<String, Object> detailMap = (Map<String, Object>) value.get("detail");
							List<Map<String, Object>> result = (List<Map<String, Object>>) detailMap.get("result");
							if(result!=null){
								for(Map<String, Object> conf: result){
									// type and minValue arrive as strings and are parsed as
									// integers; entries with other type codes are ignored.
									int type = Integer.parseInt((String) conf.get("type"));
									if(type==TYPE_ALIPAY){
										EXPENSES_ALIPAY = (String) conf.get("msg");
										MINVALUE_ALIPAY = Integer.parseInt((String) conf.get("minValue"));
										
										Common.SetCache(ReturnChargeActivity.this, "EXPENSES_ALIPAY", EXPENSES_ALIPAY);
										Common.SetCache(ReturnChargeActivity.this, "MINVALUE_ALIPAY", MINVALUE_ALIPAY);						
										
										// Only the visible tab's text is updated here; other tabs
										// get the new text the next time selectType runs.
										if(currentType==TYPE_ALIPAY){
											expensesText.setText(EXPENSES_ALIPAY);
										}
									}else if(type==TYPE_WX){
										EXPENSES_WX = (String) conf.get("msg");
										MINVALUE_WX = Integer.parseInt((String) conf.get("minValue"));
										
										Common.SetCache(ReturnChargeActivity.this, "EXPENSES_WX", EXPENSES_WX);
										Common.SetCache(ReturnChargeActivity.this, "MINVALUE_WX", MINVALUE_WX);						
										
										if(currentType==TYPE_WX){
											expensesText.setText(EXPENSES_WX);
										}
									}else if(type==TYPE_BANK){
										EXPENSES_BANK = (String) conf.get("msg");
										MINVALUE_BANK = Integer.parseInt((String) conf.get("minValue"));
										
										Common.SetCache(ReturnChargeActivity.this, "EXPENSES_BANK", EXPENSES_BANK);
										Common.SetCache(ReturnChargeActivity.this, "MINVALUE_BANK", MINVALUE_BANK);						
										
										if(currentType==TYPE_BANK){
											expensesText.setText(EXPENSES_BANK);
										}
									}
								}
							}
							
							// A non-empty lastTransInfo from the server is shown in a blocking
							// notice dialog.
							String lastTransInfo = (String) detailMap.get("lastTransInfo");
							if(StringUtils.isNotEmpty(lastTransInfo)){
								showErrorTransInfo(lastTransInfo);
							}
						}
						hideProgressDialog();
						return 0;
					}

					@Override
					public int onRequestError(int code, String msg) {
						hideProgressDialog();
						return 0;
					}
				});
    }
    
    /***
     * 显示交易异常信息
     */
	protected void showErrorTransInfo(String lastTransInfo) {
		 MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
	        dialogBuilder.setTitle("重要提示");
	        dialogBuilder.setMessage(lastTransInfo);
	        dialogBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
	        	}
	        });
	        dialogBuilder.create().show();
	}
	
	private void switchToVerifyView(Class<?> return_class){
    	if(LuckyApplication.isAccountMobile){
    		LuckyApplication.preActivity = return_class;
    		Bundle bundle = new Bundle();
    		bundle.putDouble("balance", balance);
    		Common.toActivity(ReturnChargeActivity.this, SmsActivity.class, bundle);
    	}else{
    		LuckyApplication.preActivity = return_class;
    		Common.toActivity(this, InputMdnActivity.class, null);
    	}
	}

	@Override
	protected void Destroy() {
		
	}
	
	/**
	 * 过滤特殊字符
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Character class of ASCII and full-width punctuation; spaces and letters are kept, so
		// "Li.Ming!" becomes "LiMing".
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	@Override
	protected void ViewInit() {
		topView = (TopView)findViewById(R.id.topView);
		backBtn = (Button)findViewById(R.id.backBtn);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		alipaySelectPnl = (LinearLayout)findViewById(R.id.alipaySelectPnl);
		alipayTv = (TextView)findViewById(R.id.alipayTv);
		lineIv = (ImageView)findViewById(R.id.lineIv);
		
		wxSelectPnl = (LinearLayout)findViewById(R.id.wxSelectPnl);
		wxTv = (TextView)findViewById(R.id.wxTv);
		lineIv_wx = (ImageView)findViewById(R.id.lineIv_wx);
		
		bankSelectPnl = (LinearLayout)findViewById(R.id.bankSelectPnl);
		bankTv = (TextView)findViewById(R.id.bankTv);
		lineIv_bank = (ImageView)findViewById(R.id.lineIv_bank);
		
		alipayPnl = (RelativeLayout)findViewById(R.id.alipayPnl);
		bankPnl1 = (RelativeLayout)findViewById(R.id.bankPnl1);
		bankPnl2 = (RelativeLayout)findViewById(R.id.bankPnl2);
		wxPnl = (RelativeLayout)findViewById(R.id.wxPnl);
		
		wxIDTv = (EditText)findViewById(R.id.wxIDTv);
		wxAuthBtn = (Button)findViewById(R.id.wxAuthBtn);
		accountTv = (TextView)findViewById(R.id.accountTv);
		alipayIDTv = (EditText)findViewById(R.id.alipayIDTv);
		userNameTv = (EditText)findViewById(R.id.userNameTv);
		expensesText = (TextView)findViewById(R.id.expensesText);
		userNameTv.addTextChangedListener(new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				String editable = userNameTv.getText().toString();
				// setText here fires this watcher again, but the second pass finds nothing to
				// strip, so the recursion stops after one round.
				String str = stringFilter(editable);
				if (!editable.equals(str)) {
					userNameTv.setText(str);
				}
				// The cursor is moved to the end after every change, including edits made
				// mid-text.
				userNameTv.setSelection(userNameTv.length());
				cou = userNameTv.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		moneyTv = (EditText)findViewById(R.id.moneyTv);
		bankCardTv = (EditText)findViewById(R.id.bankCardTv);
		bankNameSp = (Spinner)findViewById(R.id.bankNameSp);
		
		// Fixed list of nine banks shown in the spinner; index 0 is the fallback used by
		// bankText2Index.
		arrayOfBankCode = new BankCode[9];
		arrayOfBankCode[0] = BankCode.中国工商银行;
		arrayOfBankCode[1] = BankCode.中国光大银行;
		arrayOfBankCode[2] = BankCode.中国建设银行;
		arrayOfBankCode[3] = BankCode.中国民生银行;
		arrayOfBankCode[4] = BankCode.中国农业银行;
		arrayOfBankCode[5] = BankCode.中国邮政储蓄银行;
		arrayOfBankCode[6] = BankCode.广发银行;
		arrayOfBankCode[7] = BankCode.交通银行;
		arrayOfBankCode[8] = BankCode.平安银行;
		final ArrayAdapter<BankCode> localArrayAdapter = new ArrayAdapter<BankCode>(this,
				android.R.layout.simple_spinner_item,  arrayOfBankCode);
		localArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankNameSp.setAdapter(localArrayAdapter);
		bankNameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Logs the selected bank's name with the click event.
				UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_tixianbankselect, null, null, null, new String[] { "银行:"+ localArrayAdapter.getItem(arg2)});

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		alipaySelectPnl.setOnClickListener(this);
		wxSelectPnl.setOnClickListener(this);
		bankSelectPnl.setOnClickListener(this);
		wxIDTv.setOnClickListener(this);
		wxAuthBtn.setOnClickListener(this);
	}

	/**
	 * Linear search by enum name; null or an unknown name yields 0, i.e. the first bank.
	 */
	int bankText2Index(String text){
		if( text != null){
			for(int i=0; i< arrayOfBankCode.length; i++){
				if(text.equals(arrayOfBankCode[i].name())){
					return i;
				}
			}	
		}
		return 0;
		
	}

	private void wxAuth() {

		// Authorization starts only when WeChat is installed and supported; otherwise the user
		// only gets a message.
		if(WXAuthHelper.getInstance(context).isWXAppInstalledAndSupported()){
			progressDialog = MyProgressDialog.show(this, "正在加载", true);
			WXAuthHelper.getInstance(this).auth();
		}else {
			Common.ShowInfo(context, "没用安装微信应用");
		}
	}

	@Override
	public void authSuccess(SendAuth.Resp resp) {
        // After a successful grant, the user info is fetched to obtain openid and nickname.
        progressDialog =  MyProgressDialog.show(this, "正在加载", true );
        
        WXAuthHelper.getInstance(this).getUserInfo(resp, new WXAuthHelper.GetUserInfoListener() {
			@Override
			public void success(Map<String, Object> userInfoMap) {
				 // openid is what submit sends for WeChat; the nickname is only displayed and
				 // later cached.
				 openid = (String) userInfoMap.get("openid");
		        String nickname = (String) userInfoMap.get("nickname");
		        wxIDTv.setText(nickname);

		        // Dismissal errors are swallowed so the fetched values still stay in place.
		        try {
		        	if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void fail(String msg) {
		        try {
		        	if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
		        Common.ShowInfo(ReturnChargeActivity.this, msg);
			}
		});
	}

	@Override
	public void authFail(String msg) {
		
	}

	@Override
	public void authCancel() {
		
	}

}
