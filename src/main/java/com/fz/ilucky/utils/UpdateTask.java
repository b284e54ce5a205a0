/*
 * Downloads an APK from a URL on a background thread into a temporary file under the app's APK
 * path and shows progress in one status-bar notification keyed by the task's hashCode. down_file
 * reports state codes through publishProgress, and onProgressUpdate turns them into notification
 * changes on the UI thread. On completion it renames the temporary file, checks its MD5 when one
 * was given and opens the system installer. The static stop flag halts every running download
 * after its current buffer. Separate helpers look for the su binary and can run pm install through
 * it.
 */
package com.fz.ilucky.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fz.ilucky.R;
import com.fz.ilucky.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Milliseconds, used for both the connect and the read timeout, 20 seconds.
	 */
	static final int TIME_OUT = 20000;
	Context context = null;

	/**
	 * Total size from the response's content length, and bytes written so far; onProgressUpdate
	 * reads both to draw the bar.
	 */
	int fileSize = 0;
	int downLoadFileSize = 0;

	String downUrl;
	String signMd5;

	String fileName = "福至天天送";
	/**
	 * Suffix used while downloading; removeTmpOfApk strips it once the file is complete.
	 */
	String temp = ".temp";

	/**
	 * State codes passed as the first progress value from down_file to onProgressUpdate.
	 */
	final static int STATE_ERR = -1;
	final static int STATE_START = 0;
	final static int STATE_DOWN = 1;
	final static int  STATE_DONE = 2;
	final static int  STATE_CANCEL = 3;

	NotificationManager manager;
	Notification notification;

	/**
	 * Static, so one write stops every task; volatile, so the download thread sees a write made on
	 * another thread.
	 */
	static volatile boolean stop = false;

	public UpdateTask(Context context, String downUrl) {
		this.context = context;
		this.downUrl = downUrl;
	}

	/**
	 * A null or empty signMd5 makes checkFileMd5 accept the file without comparing.
	 */
	public UpdateTask(Context context, String downUrl, String signMd5) {
		this.context = context;
		this.downUrl = downUrl;
		this.signMd5 = signMd5;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		down_file(downUrl, Constants.Path.getApkPath());
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values != null && values.length > 0) {
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			switch (values[0]) {
			case STATE_ERR:

				// The old notification is cancelled and a new one built; the shared notify call at
				// the end posts it.
				manager.cancel(hashCode());
				notification = new Notification(R.drawable.icon_tts, context.getString(R.string.fail_download, fileName), System.currentTimeMillis());
				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
				notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
				Intent intent = new Intent(context, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification.contentIntent = PendingIntent.getActivity(context, hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_tts);
				notification.contentView.setTextViewText(R.id.appName, fileName);
				notification.contentView.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				// A size of zero shows 0% instead of dividing by zero.
				notification.contentView.setTextViewText(R.id.progress, (fileSize == 0 ? 0 : downLoadFileSize * 100 / fileSize) + "%");
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.download_fail));
				
				// The partial temporary file is removed so a failed download leaves nothing
				// behind.
				FileUtil.deleteFile(Constants.Path.getApkPath()+fileName+temp);
				
				break;

			case STATE_START:
				manager.cancel(hashCode());
				notification = new Notification(R.drawable.icon_tts, fileName, System.currentTimeMillis());
				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
				notification.contentIntent = PendingIntent.getActivity(context, hashCode(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_tts);
				notification.contentView.setTextViewText(R.id.appName, fileName);
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.downloading));
				notification.contentView.setTextViewText(R.id.progress, "0%");

				notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
				break;

			case STATE_DOWN:

				// Clearing defaults keeps the once-per-second updates silent; this case reuses the
				// notification built at STATE_START.
				notification.defaults = notification.defaults & 0x0000;
				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_tts);
				notification.contentView.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.downloading));
				// With 5,000,000 of 20,000,000 bytes written this shows 25%.
				notification.contentView.setTextViewText(R.id.progress, downLoadFileSize * 100 / fileSize + "%");

				break;

			case STATE_DONE:
				manager.cancel(hashCode());
				notification = new Notification(R.drawable.icon_tts, context.getString(R.string.done_download, fileName), System.currentTimeMillis());
				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify);
				notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
				notification.contentIntent = PendingIntent.getActivity(context, hashCode(), getInstallAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_tts);
				notification.contentView.setTextViewText(R.id.appName, fileName);
				notification.contentView.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				notification.contentView.setTextViewText(R.id.progress, downLoadFileSize * 100 / fileSize + "%");
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.download_done));
				// The rename must come first because the install intent and the MD5 check use the
				// name without the suffix.
				removeTmpOfApk();
				installApp(context);
				break;

			case STATE_CANCEL:
				// Returns before notify, so a cancelled download leaves no notification.
				manager.cancel(hashCode());
				return;
			default:
				break;
			}
			// Posting under the same id replaces whatever notification this task showed before.
			manager.notify(this.hashCode(), notification);
		}
	}

	private void down_file(String urlPath, String downloadDir) {

		URL myURL;
		InputStream in = null;
		FileOutputStream fOut = null;

		try {

			myURL = new URL(urlPath);
			URLConnection conn = myURL.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.connect();

			in = conn.getInputStream();
			// An unknown length comes back as -1 and is rejected below, taking the error path to
			// STATE_ERR.
			fileSize = conn.getContentLength();

			if (fileSize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}

			if (in == null) {
				throw new RuntimeException("stream is null");
			}

			File file = FileUtil.createFile(downloadDir+fileName+temp);
			FZLog.i("appdev", "创建文件");
			fOut = new FileOutputStream(file);
			FZLog.i("appdev", "获得输出流");

			byte[] buf = new byte[8192];
			int numread;

			downLoadFileSize = 0;

			publishProgress(STATE_START);
			FZLog.i("appdev", "开始下载");
			long time = System.currentTimeMillis();
			while ((numread = in.read(buf)) != -1) {
				fOut.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Progress is published at most about once per second, not on every 8192-byte
				// buffer.
				if(System.currentTimeMillis() - time > 1*1000){
					publishProgress(STATE_DOWN);
					time = System.currentTimeMillis();
				}

				// The flag is checked after the write, so the current buffer is already in the
				// file when the loop ends.
				if(stop){
					break;
				}
			}

			if(stop){
				publishProgress(STATE_CANCEL);
				FZLog.i("appdev", "取消下载");
			}else{
				publishProgress(STATE_DONE);
				FZLog.i("appdev", "完成下载");
			}

		} catch (Exception e) {
			FZLog.e("appdev", e.getMessage());
			e.printStackTrace();
			// Any failure, including the size and stream checks above, ends here and shows the
			// failure notification.
			publishProgress(STATE_ERR);
			FZLog.i("appdev", "下载失败");
		}finally{
			// Both streams are closed whatever the outcome; a close failure is only printed.
			try {
				if (null != in) {
					in.close();
				}
				if (null != fOut) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void removeTmpOfApk() {
		File file = new File(Constants.Path.getApkPath() + fileName+temp);
		File newFile = new File(Constants.Path.getApkPath() + fileName);
		file.renameTo(newFile);
	}

	public void installApp(Context context) {
		// The installer opens only when the MD5 matches or none was given; otherwise the user sees
		// a message instead.
		if(checkFileMd5()){
			context.startActivity(getInstallAppIntent(context));
		}else{
			Common.ShowInfo(context, "文件被修改，不建议安装");
		}
	}

	public void get_root() {
		if (is_root()) {
			Toast.makeText(context, "已经具有ROOT权限!", Toast.LENGTH_LONG).show();
		} else {
			ProgressDialog dialog = null;
			try {

				dialog = ProgressDialog.show(context, "ROOT", "正在获取ROOT权限...", true, false);
				// exec returns once su is started without waiting for it, so the dialog is
				// dismissed right afterward.
				Runtime.getRuntime().exec("su");
			} catch (Exception e) {
				Toast.makeText(context, "获取ROOT权限时出错!", Toast.LENGTH_LONG).show();
			} finally {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		}
	}

	public static boolean is_root() {
		boolean res = false;
		try {
			// Reports root when su exists in either system path; any exception leaves the result
			// false.
			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
				res = false;
			} else {
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}

	// 执行shell命令
	public void execCommand() {
		// Runs on its own thread because waitFor blocks until su exits; the install command and an
		// exit line are written to su's input.
		new Thread() {
			@Override
			public void run() {
				Process process =null;
				try {
					process = Runtime.getRuntime().exec("su");
					String cmd = "pm install -r "+Constants.Path.getApkPath()+fileName;
					OutputStream os = process.getOutputStream();
					os.write((cmd + "\n").getBytes());
					os.write("exit\n".getBytes());
					os.flush();
					os.close();
					FZLog.i("appdev", "cmd="+cmd);
					process.waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(null != process){
						process.destroy();
					}
				}
			}
		}.start();
	}

	private Intent getInstallAppIntent(Context context) {
		final String FILEURI_PRE = "file://";
		// The installer receives a file URI built from the APK path and the final file name.
		String filePath = FILEURI_PRE + Constants.Path.getApkPath() + fileName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
		return intent;
	}

	private boolean checkFileMd5() {
		boolean result = true;
		if(null != signMd5 && !"".equals(signMd5)){
			String apkName = Constants.Path.getApkPath() + fileName;
			String newApkSignMd5 = EncryptUtil.getFileMD5(apkName);
			// Both digests are uppercased, so the comparison ignores letter case.
			if(!signMd5.toUpperCase().equals(newApkSignMd5.toUpperCase())){
				result = false;
			}
		}
		return result;
	}
}
