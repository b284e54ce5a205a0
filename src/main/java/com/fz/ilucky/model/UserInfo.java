package com.fz.ilucky.model;

/**
 * Here point is a String, while UserModel keeps point as a double.
 */
public class UserInfo {
	public int id;
	public String nickName;
	public String name;
	public String address;
	public String headIconUrl;
	public String age;
	public String signature;
	public int sex; // 0 无 1 男 2 女 3 保密,..
	public double balance;//钻石余额
	public String point;//当前额度
	public int expiredTime;//token有效期
}
