/*
 * Wraps each int progress value in a one-element array for the task's publish.
 */
package com.fz.ilucky.async;

class ProgressUpdateListener implements IProgressListener {
	final ProgressAsyncTask task;

	ProgressUpdateListener(ProgressAsyncTask pTask) {
		task = pTask;
	}

	@Override
	public void onProgressChanged(int pProgress) {
		final Integer[] integers = new Integer[1];
		integers[0] = pProgress;
		task.publish(integers);
	}
}
