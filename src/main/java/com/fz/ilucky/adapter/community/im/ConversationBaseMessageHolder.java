/*
 * Row holder for text messages: it finds one text view and fills it with the message text through
 * Common.setFaceText, leaving concrete subclasses to choose only the layout.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.Common;

public abstract class ConversationBaseMessageHolder extends ConversationBaseHolder {

    TextView messageText;

    /**
     * Declared abstract again so each concrete text row supplies its own layout, which must
     * include R.id.messageText.
     */
    @Override
    public abstract int getLayoutResid() ;

    public ConversationBaseMessageHolder(Context context) {
        super(context);
    }

    @Override
    public void subInflaterContentView(View convertView) {
        messageText = (TextView) convertView.findViewById(R.id.messageText);
    }

    @Override
    public void subConfig(ConversationDetailModel model) {

        Common.setFaceText(context,messageText, model.message);
    }

}
