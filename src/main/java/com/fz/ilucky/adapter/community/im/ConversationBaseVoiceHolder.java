/*
 * Row holder for voice messages that widens the bubble with spaces in proportion to the duration
 * and shows the duration in seconds. It keeps a frame animation in step with the adapter's playing
 * state. A tap on the bubble toggles playback through adapter.stopVoice and adapter.playVoice.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.model.ConversationDetailModel;

public abstract class ConversationBaseVoiceHolder extends ConversationBaseHolder {

    TextView voiceTimeText;

    ImageView voiceStatusImg;

    TextView messageText ;
    /**
     * Hides the base LinearLayout field of the same name; both refer to the same bubble view found
     * by R.id.messageLayout.
     */
    View messageLayout  ;


    public ConversationBaseVoiceHolder(Context context) {
        super(context);
    }

    @Override
    public void subInflaterContentView(View convertView) {

         messageText = (TextView) convertView.findViewById(R.id.messageText);
         messageLayout = convertView.findViewById(R.id.messageLayout);
        voiceTimeText = (TextView) convertView.findViewById(R.id.voiceTimeText);
        voiceStatusImg = (ImageView) convertView.findViewById(R.id.voiceStatusImg);
    }

    @Override
    public void subConfig(final ConversationDetailModel model) {
        // Bubble width grows with the voice duration: two spaces per second, up to the screen width
        int seconds = Integer.parseInt(model.duration);
        float stepWidth = messageText.getPaint().measureText("  ");
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The cap is the number of steps that span the screen. A 20 px step on a 1080 px screen
        // gives 54, so a 60-second clip is cut to 54 steps, which is 108 spaces. A zero step width
        // falls back to the pixel width as the cap, and parseInt throws on a non-numeric duration.
        int maxSteps = stepWidth > 0 ? (int) Math.ceil(screenWidth / stepWidth) : screenWidth;
        seconds = Math.min(seconds, maxSteps);
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < seconds; i++) {
            message.append("  ");
        }
        messageText.setText(message.toString());
        // Shows the raw duration followed by a double quote, so a duration of 12 reads 12".
        voiceTimeText.setText(String.format("%s\"", model.duration));

        // The status image's background must be an AnimationDrawable, or this cast fails.
        final AnimationDrawable voiceAnimation = (AnimationDrawable) voiceStatusImg.getBackground();
        // A rebound row that is not playing is stopped and reset to frame 0, so it never keeps a
        // frame left over from an earlier animation.
        if (adapter.isVoicePlaying(position)) {
            voiceAnimation.start();
        } else {
            voiceAnimation.stop();
            voiceAnimation.selectDrawable(0);
        }
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The playing state is checked at tap time for the holder's current position, and
                // the animation is switched before the adapter call.
                if (adapter.isVoicePlaying(position)) {
                    voiceAnimation.stop();
                    voiceAnimation.selectDrawable(0);
                    adapter.stopVoice();
                } else {
                    voiceAnimation.start();
                    adapter.playVoice(position);
                }

            }
        });
    }
}
