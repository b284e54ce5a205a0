/*
 * Supplies the received-image row layout resource; everything else is inherited from
 * ConversationBaseImageHolder.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;

import com.fz.ilucky.R;

public class ConversationRecvImageHolder extends ConversationBaseImageHolder {

	public ConversationRecvImageHolder(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.item_conversation_recv_image;
	}

}
