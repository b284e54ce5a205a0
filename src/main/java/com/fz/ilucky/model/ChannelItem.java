/*
 * Serializable search result for one channel: its name, icon, numeric id and type, last update
 * text and content count.
 */
package com.fz.ilucky.model;

import java.io.Serializable;

/**
 * 搜索频道的实体类
 */
public class ChannelItem implements Serializable{
	
	/**频道名*/
	public String channelName;
	/**头像*/
	public String channelIconUrl;
	/**频道id*/
	public int channelId;
	/**频道类型*/
	public int channelType;
	public String updateTime;
	public int contentCount;
	
}
