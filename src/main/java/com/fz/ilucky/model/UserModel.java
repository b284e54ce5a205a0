/*
 * Serializable account record holding identity fields, a token with its expiry, and double balance
 * and point amounts; unset fields default to zero or null.
 */
package com.fz.ilucky.model;

import java.io.Serializable;

public class UserModel implements Serializable{
	private static final long serialVersionUID = -9024164680759413240L;
	public int id;
	public String mobile;
	public String token;
	public String name;
	public double balance;// 钻石数
	public double point;// 点数
	public int hasSetPwd;// 1没有 2有
	public int expireTime;// token过期时间（秒）
}
