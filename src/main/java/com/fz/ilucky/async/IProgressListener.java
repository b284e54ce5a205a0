/*
 * Receives progress values reported by background work during its run.
 */
package com.fz.ilucky.async;

public interface IProgressListener {
	public void onProgressChanged(final int pProgress);
}
