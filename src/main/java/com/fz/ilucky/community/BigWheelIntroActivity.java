/*
 * Web page screen titled with the play-instructions heading.
 */
package com.fz.ilucky.community;

import com.fz.ilucky.fudai.PackageWebView;

/**
 * 玩法说明
 * 
 */
public class BigWheelIntroActivity extends PackageWebView {

	@Override
	public String getTitleText() {
		return "玩法说明";
	}
}
