/*
 * Shows a progress dialog with the given style, title and message, runs the caller's work on a
 * worker thread, and forwards the progress it reports to that dialog. Progress flows from the
 * work's listener through publish to onProgressUpdate. When the work ends, the dialog is dismissed
 * and the callback gets the result, or null if the work threw.
 */
package com.fz.ilucky.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fz.ilucky.utils.FZLog;

class ProgressAsyncTask<T> extends AsyncTask<Void,Integer,T>{
	private final Context context;
	private final int styleId;
	private final String title;
	private final String message;
	private final CallEarliest callEarliest;
	private final ProgressCallable<T> progressCallable;
	private final Callback<T> callback;
	/**
	 * Created in onPreExecute and used by onProgressUpdate and onPostExecute, all on the UI
	 * thread.
	 */
	private ProgressDialog mProgressDialog;
	
	ProgressAsyncTask(final Context Context,final int styleID, final String pTitle, final String pMessage,
			CallEarliest pCallEarliest, final ProgressCallable<T> pProgressCallable,
			final Callback<T> pCallback) {
		context= Context;
		styleId=styleID;
		title=pTitle;
		message=pMessage;
		callEarliest=pCallEarliest;
		progressCallable=pProgressCallable;
		callback=pCallback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/*
		 * 显示进度对话框
		 */
		mProgressDialog = new ProgressDialog(context);
		// 设置好前一部分定义的style
		mProgressDialog.setProgressStyle(styleId);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		// 设置是否是不明确的状态
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
		try {
			callEarliest.onCallEarliest();
		} catch (Exception e) {
			FZLog.e("error", e.toString());
		}
	}

	@Override
	protected T doInBackground(Void... params) {
		T result = null;
		try {
			// A fresh listener bound to this task lets the work call publish without seeing the
			// task itself.
			result = progressCallable.call(new ProgressUpdateListener(this));
		} catch (Exception e) {
			FZLog.e("error", e.toString());
		}
		return result;
	}

	/**
	 * Called by the work's listener on the worker thread; the value reaches onProgressUpdate on
	 * the UI thread.
	 */
	void publish(Integer... values) {
		publishProgress(values);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first value is read; ProgressUpdateListener sends exactly one.
		mProgressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(T t) {
		// 关闭进度条
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		callback.onCallback(t);
	}
}
