/*
 * Supplies the sent-text row layout resource; everything else is inherited from
 * ConversationBaseMessageHolder.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;

import com.fz.ilucky.R;

/**
 * 发送文字消息的视图.
 * 
 */
public class ConversationSendMessageHolder extends ConversationBaseMessageHolder {

	public ConversationSendMessageHolder(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.item_conversation_send_message;
	}

}
