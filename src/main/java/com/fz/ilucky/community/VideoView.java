package com.fz.ilucky.community;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * VideoPlayerActivity's player view: the platform VideoView, plus buffering updates and the size
 * of the loaded video (known once prepared, 0 before).
 */
public class VideoView extends android.widget.VideoView {

	private int videoWidth, videoHeight;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				mp.setOnBufferingUpdateListener(bufferingListener);
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}
		});
	}

	public void setVideoUri(Uri uri) {
		setVideoURI(uri);
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
}
