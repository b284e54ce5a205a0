/*
 * Opens a URL in the PackageWebView screen under a title chosen by the caller. Both show helpers
 * put the title in a Bundle, and showNewTask also sets NEW_TASK. IntentInit reads the title back
 * so that getTitleText can return it, or an empty string when none was given.
 */
package com.fz.ilucky.main;

import android.content.Context;
import android.os.Bundle;

import com.fz.ilucky.fudai.PackageWebView;

public class OpenUrlWebViewActivity extends PackageWebView {
	

	public static void showNewTask(Context activity, Class<?> cls, String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putBoolean("NEW_TASK", true);
		show(activity, cls, url, bundle, -1);
	}
	
	public static void show(Context activity, Class<?> cls, String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		show(activity, cls, url, bundle, -1);
	}
	
	String title;
	
	@Override
	protected void IntentInit() {
		super.IntentInit();
		title = getIntent().getStringExtra("title");
	}

	@Override
	public String getTitleText() {
		return title != null ? title : "";
	}

}
