/*
 * Supplies the received-text row layout resource; everything else is inherited from
 * ConversationBaseMessageHolder.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;

import com.fz.ilucky.R;

/**
 * 接收到的文字消息.
 * 
 */
public class ConversationRecvMessageHolder extends ConversationBaseMessageHolder {

	public ConversationRecvMessageHolder(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.item_conversation_recv_message;
	}

}
