/*
 * Plain holder for one promoted app entry; its public fields are set directly.
 */
package com.fz.ilucky.model;

public class AppModel {
	public String appUrl;
	public String desc;
	public int end_time;
	public String icon_url;
	public String name;
	public int remain_count;
	public String screenshot;
}
