/*
 * Web view screen that changes only its title text.
 */
package com.fz.ilucky.community;

import com.fz.ilucky.fudai.PackageWebView;

public class RewardIntroActivity extends PackageWebView{


	@Override
	public String getTitleText() {
		return "打赏介绍";
	}
	
}
