/*
 * Serializable record carrying a single public channel id string field.
 */
package com.fz.ilucky.model;

import java.io.Serializable;

public class CreateChannelModel implements Serializable {

	public String channelId;
}
