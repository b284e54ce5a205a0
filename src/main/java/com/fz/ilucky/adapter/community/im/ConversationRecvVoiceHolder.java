/*
 * Supplies the received-voice row layout resource; everything else is inherited from
 * ConversationBaseVoiceHolder.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;

import com.fz.ilucky.R;

public class ConversationRecvVoiceHolder extends ConversationBaseVoiceHolder {

	public ConversationRecvVoiceHolder(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.item_conversation_recv_voice;
	}

}
