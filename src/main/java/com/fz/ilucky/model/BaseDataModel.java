/*
 * Generic response envelope with a return code, a message and a payload of type T in detail.
 */
package com.fz.ilucky.model;

public class BaseDataModel<T> {

	public int retCode;
	public T detail;
	public String retMessage;
}
