/*
 * Concrete row holder for revoked messages that uses its own layout and replaces the content with
 * a notice worded by who revoked it.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fz.ilucky.LuckyApplication;
import com.fz.ilucky.R;
import com.fz.ilucky.model.ConversationDetailModel;

public class ConversationBaseRevokeHolder extends ConversationBaseHolder {
    TextView messageText;

    public ConversationBaseRevokeHolder(Context context) {
        super(context);
    }

    @Override
    public void subInflaterContentView(View convertView) {
        messageText = (TextView) convertView.findViewById(R.id.messageText);
    }

    @Override
    public void subConfig(ConversationDetailModel model) {
        // A message from the current user gets a fixed first-person notice; anyone else's gets the
        // sender's nickname, wrapped in double quotes, at the start of the notice.
        if(model.userId.equals(String.valueOf(LuckyApplication.id))){
            messageText.setText("你撤回了一条消息");
        }else {
            messageText.setText(String.format("\"%s\"撤回了一条消息", model.nickName));
        }
    }

    @Override
    public int getLayoutResid() {
        return R.layout.item_conversation_revoke;
    }
}
