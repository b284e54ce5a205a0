/*
 * Runs the "more" screen of the user area. ViewInit inflates the layout, shows the version label
 * and sets up the back-only top bar. ViewListen sends taps on six rows to onClick, and onResume
 * re-checks the account to show or hide the verification hint. Most rows open another screen. The
 * version row starts a manual update check. The logout row unregisters the push id on the server,
 * clears the stored account and local data, leaves the screen, and then deletes WebView databases
 * and cache folders. onResume reads accountNoCheckText, which ViewInit assigns, so it depends on
 * ViewInit having run first.
 */
package com.fz.ilucky.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.framework.syseng.SysEng;
import com.fz.ilucky.AccountCheckActivity;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.FeedbackActivity;
import com.fz.ilucky.HelpActivity;
import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.PersonInfoActivity;
import com.fz.ilucky.R;
import com.fz.ilucky.apiHelper.NewDataInfoUtil;
import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.utils.UpdateUtil;
import com.fz.ilucky.utils.VerifyUtil;
import com.fz.ilucky.view.TopView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多
 */
public class MineMoreActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Suffix added to the getFilesDir() path to find the app cache folder that clearWebViewCache
	 * deletes.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	
	/**
	 * accountNoCheckText has its visibility changed on every resume; versionNameText both shows
	 * the version and acts as the manual update-check button.
	 */
	TextView accountNoCheckText, versionNameText;

	public static void ShowActivity(Context context) {
		Common.toActivity(context, MineMoreActivity.class);
	}
	
	@Override
	protected void ViewInit() {
		super.ViewInit();
		setContentView(R.layout.activity_mine_more);
		
		accountNoCheckText = (TextView) findViewById(R.id.accountNoCheckText);
		versionNameText = (TextView) findViewById(R.id.versionNameText);
		// getAppVersion returns an empty string if the version lookup fails, so the label can be
		// blank.
		versionNameText.setText(getAppVersion());
		
		initTopView();
	}

	private void initTopView() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.selectView(TopView.VIEW_BACK);
		topView.setTitle("我的信息");
		topView.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow uses the same backEvent that logout calls.
				backEvent();
			}
		});
	}
	
	@Override
	protected void ViewListen() {
		super.ViewListen();
		findViewById(R.id.personText).setOnClickListener(this);
		findViewById(R.id.accountCheckText).setOnClickListener(this);
		findViewById(R.id.feedbackText).setOnClickListener(this);
		findViewById(R.id.helpText).setOnClickListener(this);
		findViewById(R.id.versionNameText).setOnClickListener(this);
		findViewById(R.id.logoutText).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so the hint updates when the user returns from
		// AccountCheckActivity.
		if(VerifyUtil.checkAccountAndToken()){
			accountNoCheckText.setVisibility(View.GONE);
		}else{
			accountNoCheckText.setVisibility(View.VISIBLE);
		}
	}
	
	private void logout(){
		// The click is logged first. pushUnregister runs before clearAccount, so the request is
		// built from the account id as it was before clearing.
		UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_exitacc);
		pushUnregister();
		LuckyApplication.clearAccount();
		NewDataInfoUtil.clearData(getActivity());
		
		backEvent();
		
		clearWebViewCache();
	}
	
	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache(){
	    Log.i("退出", "清缓存");
	    //清理Webview缓存数据库
	    try {
	            // Context.deleteDatabase returns false instead of failing when the named database
	            // does not exist; the catch only logs other errors.
	            deleteDatabase("webview.db");
	            deleteDatabase("webviewCache.db");
	    } catch (Exception e) {
	            e.printStackTrace();
	    }

	    //WebView 缓存文件
	    File appCacheDir = new File(getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME);

	    // WebView cache folder under the app cache directory, checked separately from the
	    // files-directory folder below.
	    File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");

	    //删除webview 缓存目录
	    if(webviewCacheDir.exists()){
	            deleteFile(webviewCacheDir);
	    }
	    //删除webview 缓存 缓存目录
	    if(appCacheDir.exists()){
	            deleteFile(appCacheDir);
	    }
	}
	

	/**
	 * 递归删除 文件/文件夹
	 */
	public void deleteFile(File file) {

	    // This overloads Context.deleteFile(String), which removes a private file by name; this
	    // version takes a File and recurses. Paths that do not exist are ignored.
	    if (file.exists()) {
	        if (file.isFile()) {
	            file.delete();
	        } else if (file.isDirectory()) {
	            File files[] = file.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                deleteFile(files[i]);
	            }
	        }
	        // For a directory, this runs after the loop has deleted every child, so the folder is
	        // empty by now; for a plain file it is a second delete that just returns false.
	        file.delete();
	    }

	}
	
	/**
	 * Reads the device's registration id from the push library.
	 */
	private static void pushUnregister() {
		String registID = JPushInterface
				.getRegistrationID(LuckyApplication.getInstance());
		// Nothing is sent when the device has no registration id.
		if (registID == null || registID.equals("")) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", String.valueOf(LuckyApplication.id));
		param.put("pushId", registID);
		// The server is told to drop the userId/pushId pairing. The callback is null, so the reply
		// is not handled.
		SysEng.getInstance()
				.requestUrl(LuckyApplication.getInstance(),
						ApiAddressHelper.getPushUnregister(),
						param, null);
	}
	
	private String getAppVersion(){
		
		String versionStr="";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			String versionCode = String.valueOf(info.versionCode);
			
			// Keeps only the last six digits of versionCode; for example, versionName "2.1" with
			// versionCode 1234567 gives "当前版本：2.1_234567". A code with fewer than six digits makes
			// substring throw, and the catch leaves the result empty.
			versionStr = String.format("当前版本：%s_%s", info.versionName, versionCode.substring(versionCode.length()-6));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionStr;
	}

	@Override
	public void onClick(View index) {
		switch (index.getId()) {
		
		case R.id.personText:
			
			PersonInfoActivity.ShowActivity(getActivity());
			
			break;

		case R.id.accountCheckText:
			
			AccountCheckActivity.ShowActivity(getActivity());
			
			break;
			
		case R.id.feedbackText:
			
			FeedbackActivity.ShowActivity(getActivity());
			
			break;
			
		case R.id.helpText:
			
			HelpActivity.show(getActivity(), HelpActivity.class, ApiAddressHelper.getStaticfuzhihelp());
			
			break;

		case R.id.versionNameText:
			// Tapping the version label triggers a manual update check; the cached
			// CHECK_VERSION_TIME value is blanked just before it.
			Common.SetCache(getActivity(), "CHECK_VERSION_TIME", "");
			UpdateUtil.checkVersion(getActivity());
			break;

		case R.id.logoutText:
			
			logout();
			
			break;
		}
		
	}
	
}
