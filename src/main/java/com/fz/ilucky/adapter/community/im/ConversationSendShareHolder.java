/*
 * Supplies the sent-share row layout resource; everything else is inherited from
 * ConversationBaseShareHolder.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;

import com.fz.ilucky.R;

public class ConversationSendShareHolder extends ConversationBaseShareHolder {

	public ConversationSendShareHolder(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.item_conversation_send_share;
	}

}
