/*
 * Receives the work's result on the UI thread, or null on failure.
 */
package com.fz.ilucky.async;

public interface Callback<T> {
	public void onCallback(final T pCallbackValue);
}
