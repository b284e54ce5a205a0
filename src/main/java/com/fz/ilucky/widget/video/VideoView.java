package com.fz.ilucky.widget.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video surface of the feed's video rows (CMChannelContentVideoViewHolder keeps a field of this
 * type); plays like the platform VideoView.
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
