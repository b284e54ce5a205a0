/*
 * Hook run on the UI thread before the background work starts.
 */
package com.fz.ilucky.async;

public interface CallEarliest<T> {
	public void onCallEarliest() throws Exception;
}
