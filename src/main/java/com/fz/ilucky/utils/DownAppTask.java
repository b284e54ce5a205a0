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

import com.framework.syseng.SysEng;
import com.fz.ilucky.R;
import com.fz.ilucky.main.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownAppTask extends AsyncTask<Void, Integer, Void> {
	static final int	TIME_OUT			= 20000;
	static final int	STATE_ERR			= -1;
	static final int	STATE_START			= 0;
	static final int	STATE_DOWN			= 1;
	static final int	STATE_DONE			= 2;
	static final int STATE_CANCEL = 3;
	
	static volatile boolean	stop			= false;

	Context 			context				= null;
	Notification		notification;
	NotificationManager	manager;

	int					fileSize			= 0;
	int					downLoadFileSize	= 0;
	String              fileName    = "app";
	String              temp        = ".temp";
	String downUrl;
	
	
	public DownAppTask(Context context,String fileName,String url) {
		this.fileName = fileName;
		this.context = context;
		downUrl = url;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		down_file(downUrl,Constants.Path.getApkPath());
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progress == null || progress.length <= 0) {
			return;
		}
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int state = progress[0];
		switch (state) {
			case STATE_START:
				manager.cancel(hashCode());
				 notification = new Notification(
                        R.drawable.icon_notify_downfile, fileName, System.currentTimeMillis());
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.notify);
				notification.contentIntent = PendingIntent.getActivity(context,
						hashCode(), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_notify_downfile);
				notification.contentView.setTextViewText(R.id.appName, fileName);
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.downloading));
				notification.contentView.setTextViewText(R.id.progress, "0%");
				
				notification.defaults |= Notification.DEFAULT_SOUND;
				break;
			case STATE_DOWN:
				notification.defaults &= 0;
				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_notify_downfile);
				notification.contentView
						.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.downloading));
				notification.contentView.setTextViewText(R.id.progress,
						((long) downLoadFileSize * 100 / fileSize) + "%");
				break;
			case STATE_DONE:
				manager.cancel(hashCode());
				 notification = new Notification(
                        R.drawable.icon_notify_downfile, context.getString(R.string.done_download,fileName), System.currentTimeMillis());
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.notify);
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.contentIntent = PendingIntent.getActivity(
						context,
						hashCode(),
						getInstallAppIntent(context),
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_notify_downfile);
				notification.contentView.setTextViewText(R.id.appName, fileName);
				notification.contentView
						.setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				notification.contentView.setTextViewText(R.id.progress,
						((long) downLoadFileSize * 100 / fileSize) + "%");
				notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.download_done));
				removeTmpOfApk();
				this.installApp(context);
				break;
			case STATE_ERR:
				 manager.cancel(hashCode());
				 notification = new Notification(
                        R.drawable.icon_notify_downfile, context.getString(R.string.fail_download,fileName), System.currentTimeMillis());
				 notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.notify);
				 notification.defaults |= Notification.DEFAULT_SOUND;
				 Intent intent = new Intent(context, MainTabActivity.class);
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 notification.contentIntent = PendingIntent.getActivity(context,hashCode(),intent, PendingIntent.FLAG_UPDATE_CURRENT);
				 notification.flags |= Notification.FLAG_AUTO_CANCEL;
				 notification.contentView.setImageViewResource(R.id.appicon, R.drawable.icon_notify_downfile);
				 notification.contentView.setTextViewText(R.id.appName, fileName);
				 notification.contentView
				 .setProgressBar(R.id.pb, fileSize, downLoadFileSize, false);
				 notification.contentView.setTextViewText(R.id.progress, (fileSize != 0 ? ((long) downLoadFileSize * 100 / fileSize):0) + "%");
				 notification.contentView.setTextViewText(R.id.tv, context.getText(R.string.download_fail));
				 FileUtil.deleteFile(Constants.Path.getApkPath()+fileName+temp);
				break;
			case STATE_CANCEL:
				manager.cancel(hashCode());
				return;
		}
		manager.notify(hashCode(), notification);
	}

	/**
	 * 下载apk文件
	 * 
	 * @param apkUrl
	 */
	private void down_file(String apkUrl,String apkPath) {
		InputStream is = null;
		FileOutputStream outputStream = null;
		try {
			URL myURL = new URL(apkUrl);
			URLConnection conn = myURL.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.connect();

			is = conn.getInputStream();
			fileSize = conn.getContentLength();// 根据响应获取文件大小
			if (fileSize <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (is == null)
				throw new RuntimeException("stream is null");
			// 创建临时文件
			File file = FileUtil.createFile(apkPath + fileName+temp);
			FZLog.i("DownAppTask", "创建文件");
			// 输出的文件流
			outputStream = new FileOutputStream(file);
			FZLog.i("DownAppTask", "获得输出流");
			// 写到本地
			byte buffer[] = new byte[1024* 8];
			int numread;
			downLoadFileSize = 0;
			// 更新状态
			publishProgress(new Integer[] { STATE_START });
			FZLog.i("DownAppTask", "开始下载");
			long l = System.currentTimeMillis();
			while ((numread = is.read(buffer)) != -1) {
				outputStream.write(buffer, 0, numread);
				downLoadFileSize += numread;
				if (System.currentTimeMillis() - l > 1000) {
					this.publishProgress(new Integer[] { STATE_DOWN });
					l = System.currentTimeMillis();
				}
				if (stop) {
					break;
				}
			}
			if (stop) {
				this.publishProgress(new Integer[] { STATE_CANCEL });
				FZLog.i("DownAppTask", "取消下载");
			}else{
				publishProgress(new Integer[] { STATE_DONE });
				FZLog.i("DownAppTask", "完成下载");
			}
		} catch (Exception e) {
			FZLog.e("DownAppTask", e.getMessage());
			e.printStackTrace();
			publishProgress(new Integer[] { STATE_ERR });
			FZLog.i("DownAppTask", "下载失败");
		}finally{
			try {
				if (is != null) {
					is.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void removeTmpOfApk() {
		File file = new File(Constants.Path.getApkPath()+fileName+temp);
		File dest = new File(Constants.Path.getApkPath()+fileName);
		file.renameTo(dest);
	}

	
	/**
	 * 执行apk安装
	 * @param context
	 */
	public void installApp(Context context){
		context.startActivity(getInstallAppIntent(context));
		Map<String,String> param = new HashMap<String,String>();
		param.put("downUrl", downUrl);
		SysEng.getInstance().requestUrl(context, ApiAddressHelper.getSystemDownAppFinish(), param, null);
	}
	

	public void get_root()
	{
	    boolean b = is_root();
	    if(b==true)
	    {
	        Toast.makeText(context, "已经具有ROOT权限!", Toast.LENGTH_LONG).show();
	    }
	    else
	    {
	        ProgressDialog dialog = null;
	        try
	        {
	            dialog = ProgressDialog.show(context, "ROOT", "正在获取ROOT权限...", true, false);
	            Runtime.getRuntime().exec("su");
	        }
	        catch(Exception ex)
	        {
	            Toast.makeText(context, "获取ROOT权限时出错!", Toast.LENGTH_LONG).show();
	        }        
	        finally
	        {
	            if(null != dialog)
	            {
	                dialog.dismiss();
	            }
	        }
	    }
	}

	
	
	public static boolean is_root(){
	    boolean res = false;
	    try
	    {
	        if((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists()))
	        {
	            res = false;

	        }
	        else
	        {
	            res = true;
	        }
	    }
	    catch(Exception ex)
	    {

	    }
	    return res;
	}
	
	public void execCommand() {
		Thread th = new Thread() {
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec("su");
					String cmd = "pm install -r " + Constants.Path.getApkPath()+fileName;
					OutputStream os = process.getOutputStream();
					os.write((cmd + "\n").getBytes());
					os.write("exit\n".getBytes());
					os.flush();
					os.close();
					FZLog.i("DownAppTask", "cmd=" + cmd);
					process.waitFor();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (process != null) {
						process.destroy();
					}
				}
			}
		};
		th.start();
	}
	
	/**
	 * 获取安装app的intent
	 * @param context
	 * @return
	 */
	private Intent getInstallAppIntent(Context context){
		String path = "file://"+Constants.Path.getApkPath()+fileName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse(path),
				"application/vnd.android.package-archive");
		
		return intent;
	}

}
