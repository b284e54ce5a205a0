/*
 * Account security screen showing the account name, whether the account is verified and whether a
 * password has been set. ViewInit inflates the layout, wires the back button and the two rows to
 * the shared onClick, and fills in the account name once. onResume re-reads the static
 * LuckyApplication state every time the screen comes back, so a verification or password change
 * made on a later screen shows up on return. onClick sends the user to SMS verification,
 * phone-number entry or password setting depending on that same state. onRequestFinish turns a
 * server reply into a toast and, on success, closes the screen.
 */
package com.fz.ilucky;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountCheckActivity extends BaseActivity implements View.OnClickListener {

	
	private Button backBtn;
	private TopView topView;
	private TextView tv_account_mobile,tv_account_check,tv_account_password;
	private LinearLayout lyaccountcheck_account,lyaccountcheck_password;
	private String message;


	/**
	 * A retCode of "0" means success: it shows a confirmation and finishes the screen. Any other
	 * code shows the server's retMessage instead.
	 */
	@Override
	public int onRequestFinish(int requestType, Map<String, Object> map,
			String json, Map<String, String> attachMap) {
		String resCode = (String) map.get("retCode");
		if(resCode.equals("0")) {
			Common.ShowInfo(getApplicationContext(),"发送成功");
			Common.finish(this);
		} else { // 发送失败
			String resDesc = (String) map.get("retMessage");
			Common.ShowInfo(getApplicationContext(), resDesc);
		}
		return 0;
	}

	/**
	 * Puts NEW_TASK=true in the extras for Common.toActivity. ShowActivity passes an empty bundle
	 * instead.
	 */
	public static void ShowActivityNewTask(Context context) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("NEW_TASK", true);
		Common.toActivity(context, AccountCheckActivity.class, bundle);
	}

	public static void ShowActivity(Context context) {
		Class<AccountCheckActivity> c = AccountCheckActivity.class;
		Bundle bundle = new Bundle();
		Common.toActivity(context, c, bundle);
	}

	@Override
	protected void IntentInit() {
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_accountcheck);	
		// Assigns the inherited options field: the default image is used both for an empty URI and
		// while loading, with exact stretching and caching in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_default)
				.showStubImage(R.drawable.img_default)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory()
				.cacheOnDisc()
				.build();				
		backBtn = (Button) findViewById(R.id.backBtn);
		topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("帐户安全");
		tv_account_mobile = (TextView) findViewById(R.id.tv_account_mobile);
		tv_account_check=(TextView) findViewById(R.id.tv_account_check);
		tv_account_password=(TextView) findViewById(R.id.tv_account_password);
		lyaccountcheck_account=(LinearLayout) findViewById(R.id.lyaccountcheck_account);
		lyaccountcheck_password=(LinearLayout) findViewById(R.id.lyaccountcheck_password);
		backBtn.setOnClickListener(this);
		lyaccountcheck_account.setOnClickListener(this);
		lyaccountcheck_password.setOnClickListener(this);
		// The account name is set only here, so unlike the labels refreshed in onResume, it does
		// not update while the screen stays alive.
		tv_account_mobile.setText(LuckyApplication.account);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An empty or null token counts as unverified. Only in that state is the status label made
		// clickable; once verified, its listener is removed.
		if(StringUtils.isEmpty(LuckyApplication.token)){
			//未验证
			tv_account_check.setText("未验证");
			tv_account_check.setTextColor(Color.RED);
			tv_account_check.setOnClickListener(this);
		}else{
			//已验证
			tv_account_check.setText("已验证");
			tv_account_check.setTextColor(Color.rgb(143, 188, 143));
			tv_account_check.setOnClickListener(null);
			
		}
		// Compared with Global.FALSE, so any other value of hasSetPwd shows the "modify" label.
		if(LuckyApplication.hasSetPwd == Global.FALSE){
			tv_account_password.setText("设定");
		}else{
			tv_account_password.setText("修改");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lyaccountcheck_account:
			// All three branches set preActivity to SettingActivity before navigating. SMS
			// verification is used when the account name is a phone number or a cached number
			// exists; otherwise the user goes to the phone-number input screen.
			if( LuckyApplication.isAccountMobile ){
				//帐户名为手机号，跳转短信验证
				LuckyApplication.preActivity = SettingActivity.class;
				Common.toActivity(this, SmsActivity.class, null);
			}else if( LuckyApplication.mdn != null && !TextUtils.isEmpty(LuckyApplication.mdn)){
				//帐户名为非手机号，且超找回本地缓存手机号，跳转短信验证
				LuckyApplication.preActivity = SettingActivity.class;
				Common.toActivity(this, SmsActivity.class, null);
			}else{
				//帐户名为非手机号，且查不到本地缓存手机号，跳转输入手机号绑定页
				LuckyApplication.preActivity = SettingActivity.class;
				Common.toActivity(this, InputMdnActivity.class, null);
			}
			break;
		case R.id.lyaccountcheck_password://修改密码
		case R.id.tv_account_password://设定密码
			// Password setting opens only when VerifyUtil.checkAccountAndToken passes; otherwise a
			// prompt asks the user to verify the account first.
			if (VerifyUtil.checkAccountAndToken()) {
				Common.toActivity(this, PwdSettingActivity.class, null);
			} else {
				Common.ShowInfo(this, "请先验证账户");
			}
			break;
		case R.id.tv_account_check://验证账号
			// Clicks on the unverified status label arrive here and take no further action.
			break;
		case R.id.backBtn:
			Common.finish(AccountCheckActivity.this);
			break;

		
		}
		
	
	}
	
}
