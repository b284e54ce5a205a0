/*
 * Game content row that adds a play/stop button for voice games (mediaType "1") and uses a
 * voice-game default big image for them. Playback state lives in the adapter and is keyed by this
 * row's position, so each subConfig sets the icon from it.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.fz.ilucky.R;

/**
 * <h1>频道内容游戏viewhoder</h1>
 */
public class CMChannelContentGameViewHolder extends CMChannelContentViewHolder {

	Button voicePlayBtn;

	public CMChannelContentGameViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}
	
	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		voicePlayBtn = (Button) convertView.findViewById(R.id.voicePlayBtn);
		return convertView;
	}
	
	@Override
	public void subConfig() {
		super.subConfig();
		// mediaType 1: 语音游戏
		if (data != null && String.valueOf(1).equals(data.mediaType)) {
			if(mAdapter.isVoicePlaying(position)){
				voicePlayBtn.setBackgroundResource(R.drawable.stop);
			}else {
				voicePlayBtn.setBackgroundResource(R.drawable.play);
			}
			voicePlayBtn.setVisibility(View.VISIBLE);
			voicePlayBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The icon changes before the adapter call, so it shows the new state at once.
					if(mAdapter.isVoicePlaying(position)){
						voicePlayBtn.setBackgroundResource(R.drawable.play);
						mAdapter.stopVoice();
					}else {
						voicePlayBtn.setBackgroundResource(R.drawable.stop);
						mAdapter.playVoice(position);
					}
				}
			});
		}else {
			voicePlayBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getBigImgDefaultResid() {
		// Uses the same mediaType "1" test as subConfig, so the default image matches the rows
		// that show the button.
		if (data != null && String.valueOf(1).equals(data.mediaType)) {
			return R.drawable.bigimg_default_game_voice;
		}else {
			return super.getBigImgDefaultResid();
		}
	}
}
