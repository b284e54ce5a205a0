/*
 * Response envelope for lists, with the payload as a List<T> in channelList.
 */
package com.fz.ilucky.model;

import java.util.List;

public class BaseListDataModel<T> {

	public int retCode;
	public List<T> channelList;
	public String retMessage;
}
