/*
 * Holds the user info part of an account response in one field.
 */
package com.fz.ilucky.model;

public class AccountModel {

	public UserInfo userInfo;
}
