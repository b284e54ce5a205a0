/*
 * Checks the server for a newer app version and, when one is offered, shows an upgrade dialog.
 * check sends the installed version name and code, the channel id and the device IMEI. Its
 * response callback decides whether to prompt, then posts the version detail to showUpdateHandler,
 * which builds the dialog. Choosing to upgrade starts UpdateTask with the download URL and MD5 and
 * reports the from/to versions to the server. The context passed in must be an Activity, because
 * the constructor casts it and a forced update finishes it.
 */
package com.fz.ilucky.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.framework.syseng.SysEng;
import com.fz.ilucky.BaseActivity;
import com.fz.ilucky.widget.MyDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateUtil {
	Context context;
	Activity activity;
	
	public UpdateUtil(Context context) {
		super();
		this.context = context;
		// The cast throws ClassCastException for a non-Activity context, so both static entry
		// points need an Activity.
		activity = (Activity)context;
	}

	/**
	 * User-triggered check: shows a progress dialog while waiting and prompts whenever a non-empty
	 * update URL comes back.
	 */
	public static void checkVersion(Context context)
	{
		UpdateUtil updateUtil = new UpdateUtil(context);
		updateUtil.check(context, true);
	}
	
	/**
	 * Silent check: no progress dialog and no up-to-date notice, and the prompt appears at most
	 * once per day unless the update is forced.
	 */
	public static void checkVersionInBg(Context context)
	{
		UpdateUtil updateUtil = new UpdateUtil(context);
		updateUtil.check(context, false);
	}

	public void check(final Context context, final boolean fromUser)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("platformFlag", "0");
		param.put("imei", T.GetIMEI(context));
		param.put("versionName", getVersionName(context));
		param.put("versionCode", getVersionCode(context));
		param.put("channelId", getChannelId(context));
		// The cast is wrapped because the Activity may not be a BaseActivity; in that case no
		// progress dialog appears, and the hide calls below fail just as quietly.
		if(fromUser)
		{
			try {
				((BaseActivity)activity).showProgressDialog();
			} catch (Exception e) {
			}
		}

		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getSystemGetVersionUrl(),
				param, new INotifRequestChanged() {
					@Override
					public int onRequestFinish(int retCode, Map<String, Object> value,
							String Json, Map<String, String> param) {
						// Only retCode 0 with a detail map counts as a reply; anything else falls
						// through to hiding the progress dialog.
						if(retCode == 0 && value.get("detail")!=null)
						{
							Map<String, Object> detail = (Map<String, Object>)value.get("detail");
							String url = (String)detail.get("versionUrl");
							// isForced is true only for the exact string "1"; a missing or
							// different value means the update is optional.
							boolean isForced = detail.get("isForced")!=null && detail.get("isForced").equals("1");
							if(detail != null && url != null && !url.equals(""))
							{
								String checkVersionTime = Common.GetCache(context, "CHECK_VERSION_TIME");
								String currentTime = DateUtil.getCurrentStringTime("yyyy-MM-dd");
								// CHECK_VERSION_TIME holds the last prompt day as yyyy-MM-dd, so a
								// background check that finds today's day already stored shows
								// nothing; user checks and forced updates skip this limit.
								if(fromUser || isForced || !currentTime.equals(checkVersionTime))
								{
									// The dialog is posted through the handler, so it is shown on
									// the thread whose Looper the handler bound to when this
									// object was built; the day is stored right after posting, so
									// the throttle counts the prompt even before it appears.
									Message msg = new Message();
									msg.obj = detail;
									showUpdateHandler.sendMessage(msg);
									Common.SetCache(context, "CHECK_VERSION_TIME", currentTime);
								}
							}else{
								// An empty or missing versionUrl means no update; only a user
								// check tells the user the app is already current.
								if(fromUser)
									Common.ShowInfo(context, "当前是已是最新版本");
							}
						}
				        try {
				        	if(fromUser)
				        		((BaseActivity)activity).hideProgressDialog();
						} catch (Exception e) {
						}
						return 0;
					}
					@Override
					public int onRequestError(int code, String msg) {
				        try {
				        	if(fromUser)
				        		((BaseActivity)activity).hideProgressDialog();
						} catch (Exception e) {
						}
						return 0;
					}
				});
	}
	
	/**
	 * Created without an explicit Looper, so it uses the Looper of the thread that constructs this
	 * UpdateUtil; dialog errors are logged and swallowed.
	 */
	Handler showUpdateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				ShowUpdateDialog((Map<String, Object>)msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}});
	
	private void ShowUpdateDialog(Map<String, Object> data)
	{
		final String url = (String)data.get("versionUrl");
		final String signMd5 = (String)data.get("signMd5");
		final String versionName = (String)data.get("versionName");
		final String versionCode = (String)data.get("versionCode");
		final boolean isForced = data.get("isForced")!=null && data.get("isForced").equals("1");
		MyDialog.Builder dialogBuilder = new MyDialog.Builder(context);
		dialogBuilder.setTitle("更新提示");
		dialogBuilder.setMessage((String)data.get("versionDesc"));
		// The upgrade action sits on the negative button and cancel/exit on the positive one;
		// clicking upgrade starts the download, reports the version change, then dismisses the
		// dialog.
		dialogBuilder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new UpdateTask(context, url, signMd5).execute();
				notifySysUpdate(getVersionName(context), versionName);
				dialog.dismiss();
			}
		});
		// A forced update labels this button as exit instead of cancel.
		dialogBuilder.setPositiveButton(isForced?"退出":"取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = dialogBuilder.create();
		// Every dismissal runs this listener, including the one after clicking upgrade, so a
		// forced update closes the Activity whichever button is pressed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isForced)
				{
					Common.finish((Activity)context);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Fire-and-forget report of the upgrade: no callback is passed, so the server's answer is
	 * ignored.
	 */
	protected void notifySysUpdate(String fromVersionName, String toVersionName) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("fromVer", fromVersionName);
		param.put("toVer", toVersionName);
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getSystemUpgradeVer(),
				param, null);
	}
	
	/**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    private String getVersionCode(Context mContext) {
        // An empty string is returned if the package lookup fails.
        String versionCode = "";
        // 包管理操作管理类
        PackageManager packageManager = mContext.getPackageManager();
        // 包信息类
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = String.valueOf(packInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名称
     * 
     * @return 当前应用的版本名称
     */
    public static String  getVersionName(Context mContext) {
    	String version = "";
    	PackageManager packageManager = mContext.getPackageManager();
    	try {
    		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
    		String code = String.valueOf(packInfo.versionCode);
    		// Only versionName is used; formatting with %s turns a null versionName into the text
    		// "null".
    		version = String.format("%s", packInfo.versionName);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return version;
    }

    /**
     * Reads the channel_id meta-data entry of the application; if the package lookup fails it
     * returns "channel_id_error" instead.
     */
    public static String getChannelId(Context mContext)
    {
        String value = "";
        try {
			ApplicationInfo appInfo = mContext.getPackageManager()
			        .getApplicationInfo(mContext.getPackageName(),
			                PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("channel_id");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			value = "channel_id_error";
		}
        return value;
    }
}
