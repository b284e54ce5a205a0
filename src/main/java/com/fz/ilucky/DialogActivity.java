/*
 * Shows a reward dialog as its own activity. showPackageDialog starts it only when the detail map
 * carries both a non-empty mission_fd_award text and a grantUrl, passing them as extras, and
 * onCreate builds a non-cancelable dialog from them. Closing dismisses it; opening first checks
 * account and token, then shows grantUrl in the package web view. Any dismissal finishes the
 * activity, so it lives only as long as the dialog.
 */
package com.fz.ilucky;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.fudai.PackageWebView;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.widget.MyDialog;

import java.util.Map;

public class DialogActivity extends BaseActivity{
	static void showPackageDialog(Context context, Map<String,Object> detailMap){
		String mission_fd_award = (String)detailMap.get("mission_fd_award");
		String grantUrl = (String)detailMap.get("grantUrl");
		// Null and "" both skip the launch; for example a reward text with grantUrl "" shows
		// nothing.
		if(mission_fd_award!=null&&!mission_fd_award.equals("")&&grantUrl!=null&&!grantUrl.equals("")){
			Bundle bundle = new Bundle();
			bundle.putString("mission_fd_award", mission_fd_award);
			bundle.putString("grantUrl", grantUrl);
			Common.toActivity(context, DialogActivity.class, bundle);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String mission_fd_award = (String)getIntent().getStringExtra("mission_fd_award");
		final String grantUrl = getIntent().getStringExtra("grantUrl");
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(this);
		dialogBuilder.setTitle("系统奖励");
		dialogBuilder.setMessage(mission_fd_award);
		dialogBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
	         @Override  
	         public void onClick(DialogInterface dialog, int which) {  
	     	   dialog.dismiss();
	     	   Common.finish(DialogActivity.this);
	         }
	     });
		dialogBuilder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
	         @Override  
	         public void onClick(DialogInterface dialog, int which) {  
	        	 // If the check fails the dialog stays open and the activity keeps running.
	        	 if(VerifyUtil.checkAccountAndToken(DialogActivity.this, true, true)){
					 dialog.dismiss();
	        		 Common.finish(DialogActivity.this);
		        	 PackageWebView.show(DialogActivity.this, OpenPackageActivity.class, grantUrl);
	        	 }
	         }

	      });
		 Dialog dialog = dialogBuilder.create();
		 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Common.finish(DialogActivity.this);
			}
		});
		 // Back presses and outside taps cannot close it, leaving the two buttons as the only
		 // exits.
		 dialog.setCancelable(false);
		 dialog.show();
	}
}
