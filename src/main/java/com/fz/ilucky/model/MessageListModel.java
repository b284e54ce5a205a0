/*
 * Plain record wrapping a list of ChannelItem entries in one public field.
 */
package com.fz.ilucky.model;

import java.util.List;

public class MessageListModel {
    public List<ChannelItem> channelList;
}
