/*
 * Plain record with a single public int result field, default zero.
 */
package com.fz.ilucky.model;

public class SendModel {
	public int result;//0 成功
}
