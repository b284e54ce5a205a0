package com.fz.ilucky.model;

/**
 * A comment shown under a recommended item of the home list.
 */
public class SnsCommentModel {
	private String id;
	private String cmContent;
	private String cmNick;
	private String cmCreateTime;
	private String cmVip;// vip图标
	public String type;
	public String bonus;

	public void setId(String id) {
		this.id = id;
	}

	public void setCmContent(String cmContent) {
		this.cmContent = cmContent;
	}

	public void setCmNick(String cmNick) {
		this.cmNick = cmNick;
	}

	public void setCmCreateTime(String cmCreateTime) {
		this.cmCreateTime = cmCreateTime;
	}

	public void setCmVip(String cmVip) {
		this.cmVip = cmVip;
	}
}
