/*
 * PackageWebView screen that changes only the title it returns.
 */
package com.fz.ilucky.fudai;

public class RecvPackageListActivity extends PackageWebView {

	@Override
	public String getTitleText() {
		return "已领福袋";
	}


}
