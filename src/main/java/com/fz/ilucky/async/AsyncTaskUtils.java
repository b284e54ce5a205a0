/*
 * Runs caller-supplied work off the UI thread through Android AsyncTask, with a hook before the
 * work and a callback with its result after. doAsync builds its own anonymous task.
 * doProgressAsync hands the work to ProgressAsyncTask, which also shows a progress dialog fed by
 * the work's listener.
 */
package com.fz.ilucky.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fz.ilucky.utils.FZLog;

public class AsyncTaskUtils {
	
	/**
	 * The order is onCallEarliest on the UI thread, then call on a worker thread, then onCallback
	 * back on the UI thread. A null argument just skips its step.
	 */
	public static <T> void doAsync(final CallEarliest<T> pCallEarliest,
			final Callable<T> pCallable, final Callback<T> pCallback) {
		new AsyncTask<Void, Void, T>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					if(pCallEarliest !=null){
						pCallEarliest.onCallEarliest();
					}
				} catch (Exception e) {
					FZLog.e("error", e.toString());
				}
			}

			@Override
			protected T doInBackground (final Void... pParams) {
				try {
					if(pCallable != null){
						return pCallable.call();
					}
				} catch(final Exception e) {
					FZLog.e("error", e.toString());
				}

				// Reached when pCallable is null or threw, so the callback then receives null.
				return null;
			}

			@Override
			protected void onPostExecute(T pResult) {
				if(pCallback != null){
					pCallback.onCallback(pResult);
				}
			}
		}.execute((Void) null);
	}

	public static <T> void doProgressAsync(final Context pContext, final int styleID,
			final String pTitle, final String pMessage,
			final CallEarliest<T> pCallEarliest, final ProgressCallable<T> progressCallable,
			final Callback<T> pCallback) {
		new ProgressAsyncTask<T>(pContext, styleID, pTitle,pMessage, pCallEarliest, progressCallable, pCallback).execute((Void) null);;
	}

	public static <T> void doProgressAsync(final Context pContext, final int styleID,
			final int pTitleResId, final int pMessageResId,
			final CallEarliest<T> pCallEarliest,
			final ProgressCallable<T> progressCallable, final Callback<T> pCallback) {
		AsyncTaskUtils.doProgressAsync(pContext, styleID, pContext.getString(pTitleResId), pContext.getString(pMessageResId), pCallEarliest, progressCallable, pCallback);
	}
}
