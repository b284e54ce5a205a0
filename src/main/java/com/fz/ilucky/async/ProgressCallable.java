/*
 * Background work that reports progress through the given listener while it runs.
 */
package com.fz.ilucky.async;

public interface ProgressCallable<T> {
	public T call(final IProgressListener pProgressListener) throws Exception;
}
