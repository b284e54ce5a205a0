/*
 * Background work whose return value is passed to the callback.
 */
package com.fz.ilucky.async;

public interface Callable<T> {
	public T call() throws Exception;
}
