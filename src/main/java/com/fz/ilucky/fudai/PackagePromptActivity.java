/*
 * PackageWebView screen that differs only by returning its own title.
 */
package com.fz.ilucky.fudai;

public class PackagePromptActivity extends PackageWebView {

	
	@Override
	public String getTitleText() {
		return "福袋介绍";
	}

}
