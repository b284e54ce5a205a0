/*
 * Shows the last step of building a lucky bag and posts the bag's grant URL to the WeChat
 * timeline, titled with the user's WeChat nickname followed by the bag title. A nickname cached
 * less than five days ago is reused. Otherwise WeChat authorization runs, and the nickname is
 * fetched and cached through the observer callbacks registered in AppInit and removed in Destroy.
 * Once a share is handed to WeChat, the toShare flag makes onResume close the screen when the user
 * comes back. The flag is kept across activity recreation through the saved instance state.
 */
package com.fz.ilucky.fudai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.DateUtil;
import com.fz.ilucky.utils.FZLog;
import com.fz.ilucky.utils.SerializableMap;
import com.fz.ilucky.view.TopView;
import com.fz.ilucky.widget.MyDialog;
import com.fz.ilucky.widget.MyProgressDialog;
import com.fz.ilucky.wxapi.WXAuthHelper;
import com.fz.ilucky.wxapi.WXBaseEntryActivity;
import com.fz.ilucky.wxapi.WXShareHelper;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Map;

/**
 * 构造福袋-分享福袋
 * 
 */
@SuppressLint("NewApi")
public class SharePackageActivity extends BaseActivity implements View.OnClickListener,WXBaseEntryActivity.SendMessageResultObserver,WXBaseEntryActivity.AuthResultObserver{

	private TopView topView;
	private Button backBtn;
	private Button share_button;
	private TextView continueBuy;
	//微信分享的描述
	private String comment;
	private String grantUrl;
	/**
	 * 2 selects the sharing flow; any other value makes the share and back buttons simply close
	 * the screen. 2 is also the fallback when the intent carries no fromType.
	 */
	private int fromType=2;
	private String bagTitle;
	
	/**
	 * Writes grantUrl and fromType into the caller's bundle and starts this screen with it. b must
	 * be non-null because it is written to directly, and it must also carry the "map" extra that
	 * IntentInit reads.
	 */
	public static void ShowActivity(Activity activity, int fromType,String grantUrl,Bundle b){
		Bundle bundle = b;
		bundle.putString("grantUrl", grantUrl);
		bundle.putInt("fromType", fromType);
		Common.toActivity(context,
				SharePackageActivity.class, bundle);
	}

	@Override
	protected void IntentInit() {
		// The share description is read from a static field of ConstructSpecialPackageActivity, so
		// it is whatever value that field holds when this screen starts.
		comment = ConstructSpecialPackageActivity.comment;
		Intent intent = getIntent();
		// The "map" extra must be present and be a SerializableMap. Its "bagTitle" entry becomes
		// the suffix appended to the nickname in the share title.
		SerializableMap tempMap = (SerializableMap) intent.getExtras().get("map");  
		Map<String, Object> mOrderMap = tempMap.getMap(); 
		grantUrl = intent.getStringExtra("grantUrl");
		fromType = intent.getIntExtra("fromType", 2);
		bagTitle = (String) mOrderMap.get("bagTitle");
	}
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				backButtonPressed();
				break;
			}
	}

	@Override
	protected void AppInit() {
		WXBaseEntryActivity.addSendMessageResultObserver(this);
		WXBaseEntryActivity.addAuthResultObserver(this);
	}

	@Override
	protected void Destroy() {
		WXBaseEntryActivity.removeSendMessageResultObserver(this);
		WXBaseEntryActivity.removeAuthResultObserver(this);
	}

	@Override
	protected void ViewInit() {
		setContentView(R.layout.activity_share_package);
		//改变背景
	    Resources resource = getResources();    
	    Drawable btnDrawable = resource.getDrawable(R.drawable.bkcolor);    
	    getWindow().setBackgroundDrawable(btnDrawable); 
	    
		topView = (TopView) findViewById(R.id.topView);
		backBtn = (Button) findViewById(R.id.backBtn);
		
		topView.selectView(TopView.VIEW_CONSTRUCT_PACKAGE);
		//分享福袋的提示
		share_button = (Button) findViewById(R.id.share_button);
		// With fromType 2 this button starts the WeChat share; otherwise it only closes the
		// screen.
		share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fromType == 2){
					share();
				}else{
					Common.finish(SharePackageActivity.this);
				}
			}
		});
		
		continueBuy = (TextView) findViewById(R.id.continueBuy);
		continueBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Common.finish(SharePackageActivity.this);
			}
		});
	}

	@Override
	protected void ViewListen() {
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * Set once a share has been handed to WeChat, so onResume closes the screen on return. The
	 * send-message callbacks clear it.
	 */
	private boolean toShare = false;

	@Override
	protected void onResume() {
		super.onResume();
		
		FZLog.i("wanglibo", "-----------"+(toShare ? 1 : 0));
		// Returning from WeChat resumes this activity. If a share was started, the screen closes
		// here unless a send-result callback has already cleared the flag.
		if(toShare){
			Common.finish(SharePackageActivity.this);
		}
	}

	Dialog myProgressDialog;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the progress dialog when the screen leaves the foreground, for example while
		// WeChat is open, so it is not left showing afterwards.
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}

	/** 返回事件 */
	void backButtonPressed() {
		// Outside the sharing flow, back leaves at once; inside it the user must confirm first.
		// The "是" button exits, and the "否" button only closes the dialog.
		if(fromType != 2){
			Common.finish(SharePackageActivity.this);
		}else{
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle("福袋分享未完成，是否退出？");
		builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Common.finish(SharePackageActivity.this);
			}
		});
		builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		}
	}
	
	private void share() {
		if (WXShareHelper.getInstance(context).isWXAppInstalledAndSupported()) {
			String wx_nickname_time = Common.GetCache(context, "WX_NICKNAME_TIME");
			String wx_nickname = Common.GetCache(context, "WX_NICKNAME");
			long currtime = System.currentTimeMillis();
			long wx_time = DateUtil.stringTime2LongTime(wx_nickname_time, "yyyy-MM-dd HH:mm:ss");
			// Re-authorizes when the cached nickname is missing, empty or older than five days.
			// 5*24*60*60*1000 = 432,000,000 ms, so a nickname cached six days ago (518,400,000 ms)
			// triggers wxAuth, while one cached four days ago is reused.
			if(currtime- wx_time > 5*24*60*60*1000 || wx_nickname == null || wx_nickname.equals("")){
				wxAuth();
			}else{
				myProgressDialog = MyProgressDialog.show(SharePackageActivity.this, true);
				WXShareHelper.getInstance(context).shareWXTimeLine(grantUrl,wx_nickname+bagTitle, comment);
				// Set only after the share call, so that coming back from WeChat closes the
				// screen.
				toShare = true;
			}
		} else {
			Common.ShowInfo(context, "没用安装微信应用");
		}
	}
	
	private void wxAuth(){
		if (WXAuthHelper.getInstance(context).isWXAppInstalledAndSupported()) {
			// The dialog stays up until authSuccess, authFail or authCancel dismisses it.
			myProgressDialog = MyProgressDialog.show(SharePackageActivity.this, true);
			WXAuthHelper.getInstance(SharePackageActivity.this).auth();
		} else {
			Common.ShowInfo(context, "没用安装微信应用");
		}
	}

	@Override
	public void authSuccess(SendAuth.Resp resp) {
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
		// The authorization dialog is replaced by a loading dialog that covers the user-info
		// request.
		myProgressDialog = MyProgressDialog.show(SharePackageActivity.this, "正在加载", true);
		WXAuthHelper.getInstance(SharePackageActivity.this).getUserInfo(resp, new WXAuthHelper.GetUserInfoListener() {
			
			@Override
			public void success(Map<String, Object> userInfoMap) {
				// Any exception from dismissing is ignored, so the nickname is still handled.
				try{
					if(myProgressDialog != null){
						myProgressDialog.dismiss();
					}
				}catch (Exception e) {
				}
				final String nickname = (String) userInfoMap.get("nickname");
				// With no nickname, nothing is cached or shared. Otherwise the timestamp and
				// nickname refresh the cache that share() checks.
				if(nickname != null){
					Common.SetCache(context, "WX_NICKNAME_TIME", (DateUtil.getCurrentStringTime())+"");
					Common.SetCache(context, "WX_NICKNAME", nickname);
					WXShareHelper.getInstance(context).shareWXTimeLine(grantUrl,nickname+bagTitle, comment);
					toShare = true;
				}
			}

			@Override
			public void fail(String msg) {
				try{
					if(myProgressDialog != null){
						myProgressDialog.dismiss();
					}
				}catch (Exception e) {
				}
				Common.ShowInfo(SharePackageActivity.this, msg);	
			}
		});
	}

	@Override
	public void authFail(String msg) {
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void authCancel() {
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void sendMessageSuccess() {
		toShare = false;
		Common.ShowInfo(SharePackageActivity.this, "福袋分享成功");
		// A successful share closes the screen; failure and cancel only clear the flag and leave
		// the user here.
		Common.finish(SharePackageActivity.this);
	}

	@Override
	public void sendMessageFail(String msg) {
		toShare = false;
	}

	@Override
	public void sendMessageCancel() {
		toShare = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores toShare after recreation, so a screen rebuilt while WeChat was open still
		// closes on resume.
		if(savedInstanceState != null){
			toShare = savedInstanceState.getBoolean("toShare");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("toShare", toShare);
	}
}
