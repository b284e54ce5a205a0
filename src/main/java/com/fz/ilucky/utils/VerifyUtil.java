/*
 * Gates actions on the login state held in LuckyApplication's static account and token fields,
 * optionally sending the user to registration or to phone verification when a check fails. The
 * no-argument forms pass a null context and never show any UI. The result is computed immediately,
 * so any dialog shown here does not change the false that is returned.
 */
package com.fz.ilucky.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.fz.ilucky.InputMdnActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.RegisterNewStep1Activity;
import com.fz.ilucky.SmsActivity;
import com.fz.ilucky.widget.MyDialog;

import org.apache.commons.lang3.StringUtils;

public class VerifyUtil {

	public static boolean checkAccount()
	{
		return checkAccount(null, false);
	}
	
	public static boolean checkAccountAndToken()
	{
		return checkAccountAndToken(null, false, false);
	}
	
	/**
	 * Returns true when account is non-empty; otherwise opens RegisterNewStep1Activity if
	 * showLogin is set, which then needs a non-null context.
	 */
	public static boolean checkAccount(final Context context, boolean showLogin)
	{
		boolean result = false;
		if(!StringUtils.isEmpty(LuckyApplication.account)) {
			result = true;
	    }else{
	    	if(showLogin)
	    		RegisterNewStep1Activity.showActivity(context);
	    }
		return result;
	}
	
	/**
	 * Both account and token must be non-empty for true. With an account but no token and
	 * showVerifyMobile set, a dialog offers phone verification: confirm opens SmsActivity when
	 * isAccountMobile is true and InputMdnActivity otherwise.
	 */
	public static boolean checkAccountAndToken(final Context context, boolean showLogin, boolean showVerifyMobile, final boolean finishActivity)
	{
		boolean result = false;
		if(!StringUtils.isEmpty(LuckyApplication.account)) {
			if(!StringUtils.isEmpty(LuckyApplication.token)) {
				result = true;
			}else{
				if(showVerifyMobile)
				{
					MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
					dialogBuilder.setTitle("此操作需要验证您的手机号，是否现在验证？");
					dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(LuckyApplication.isAccountMobile)
							{
								Common.toActivity(context,SmsActivity.class,null);
							}else{
								Common.toActivity(context,InputMdnActivity.class,null);
							}
							dialog.dismiss();
						}
					});
					dialogBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel can also close the caller, so with finishActivity set the
							// context must be an Activity.
							if(finishActivity)
								((Activity)context).finish();
						}
					});
					dialogBuilder.create().show();
				}
			}
	    }else{
	    	if(showLogin)
	    		RegisterNewStep1Activity.showActivity(context);
	    }
		return result;
	}
	
	public static boolean checkAccountAndToken(final Context context, boolean showLogin, boolean showVerifyMobile)
	{
		return checkAccountAndToken(context, showLogin, showVerifyMobile, false);
	}
}
