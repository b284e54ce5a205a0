/*
 * Shows a video web page. It forwards the activity's pause and resume to the web view and switches
 * between fullscreen in landscape and a normal window in portrait. The title is read from the
 * extras, but the top bar always shows the fixed "视频".
 */
package com.fz.ilucky.community;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fz.ilucky.fudai.PackageWebView;

/**
 * Open the video page
 */
public class OpenVideoActivity extends PackageWebView {
	String title;

	public static void show(Context context, Class<?> cls, String url, String title) {
		Bundle b = new Bundle();
		b.putString("title", title);
		// -1 is passed as the request code.
		show(context, cls, url, b, -1);
	}

	@Override
	protected void IntentInit() {
		super.IntentInit();
		title = getIntent().getStringExtra("title");
	}

	@Override
	protected void ViewInit() {
		super.ViewInit();
	}

	@Override
	public String getTitleText() {
		return "视频";
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing pause on to the web view lets the page pause its work while the activity is in
		// the background.
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// In landscape the top bar is hidden and fullscreen plus no-limits layout let the video
		// fill the screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			topView.setVisibility(View.GONE);

			WindowManager.LayoutParams lp = getWindow().getAttributes();

			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			topView.setVisibility(View.VISIBLE);

			WindowManager.LayoutParams attr = getWindow().getAttributes();
			// Only the fullscreen bit is cleared, and every other window flag is kept.
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

}
