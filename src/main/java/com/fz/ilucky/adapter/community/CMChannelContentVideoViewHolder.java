/*
 * Shows a video community item by putting a play button over the media area, whose layout comes
 * from getMediaLayoutResId. A tap prefers the web link, falls back to the direct media URL, and
 * shows an error message when neither is set.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fz.ilucky.R;
import com.fz.ilucky.community.OpenVideoActivity;
import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.fz.ilucky.widget.video.VideoView;
import com.talvevo.video.VideoActivity;

/**
 * 视频
 */
public class CMChannelContentVideoViewHolder extends CMChannelContentViewHolder {

	Button videoPlayBtn;
	FrameLayout videoViewLayout;
	VideoView videoView;
	
	
	public CMChannelContentVideoViewHolder(Context mContext, CMContentListAdapter mContentListAdapter, int position){
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		// The video views sit inside the media view rather than directly in convertView, so they
		// are looked up there.
		View mediaView = getMediaView();
		videoViewLayout = (FrameLayout)mediaView.findViewById(R.id.videoViewLayout);
		videoViewLayout.setVisibility(View.VISIBLE);
		videoPlayBtn = (Button)mediaView.findViewById(R.id.videoPlayBtn);
		return convertView;
	}

	@Override
	public void subConfig() {
		super.subConfig();
		videoPlayBtn.setOnClickListener(getOnClickListener());
		videoPlayBtn.setVisibility(View.VISIBLE);
	}

	
	@Override
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_video;
	}

	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is only set on videoPlayBtn, so the switch has a single case, and
				// any other id is ignored.
				switch (view.getId()) {
				case R.id.videoPlayBtn:
					if(data.h5link!=null && !data.h5link.equals(""))
						OpenVideoActivity.show(mContext, OpenVideoActivity.class, data.h5link, "视频");
					else if(data.mediaDlUrl != null && !data.mediaDlUrl.equals("")) {
						Bundle bundle = new Bundle();
						bundle.putString("videoUrl", data.mediaDlUrl);
						Common.toActivity(mContext, VideoActivity.class, bundle);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_playmovie,data.contentId,UILogsConstant.PageEventObjType.msg,data.mediaDlUrl,new String[]{data.text,data.mediaDlUrl});
					}else {
						Common.ShowInfo(mContext, "地址错误，无法播放");
					}

					break;
				}
			}
		};
	}
}
