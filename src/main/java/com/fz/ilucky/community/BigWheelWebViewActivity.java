/*
 * Web page screen for the big wheel, whose show adds the account's mobile number to the URL when
 * one is set.
 */
package com.fz.ilucky.community;

import android.content.Context;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.fudai.PackageWebView;

/**
 * 大转盘
 */
public class BigWheelWebViewActivity extends PackageWebView {
	
	public static void show(Context context, Class<?> cl,String url){
		if(LuckyApplication.isAccountMobile && 
				LuckyApplication.mobile != null && !LuckyApplication.mobile.equals("")){
			// Appended with a leading &, so the URL must already have a query part.
			url = url + "&m=" + LuckyApplication.mobile;
		}
		PackageWebView.show(context, cl ,url);
	}

	@Override
	public String getTitleText() {
		return "大转盘";
	}
}
