/*
 * Wraps a list of ChannelItem entries in its channelList field.
 */
package com.fz.ilucky.model;

import java.util.List;

/**
 * 频道列表
 */
public class ChannelListModel {
	
	public List<ChannelItem> channelList;//频道
	
	

}
