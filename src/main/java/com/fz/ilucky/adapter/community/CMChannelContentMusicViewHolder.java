/*
 * Song-request row that shows the song name, singer, source label and cover in the media block,
 * with a play/stop button. Playback state belongs to the adapter and is looked up by position, so
 * each subConfig resets the icon and each tap toggles it. The cover loads with the options set in
 * the constructor and is not reloaded while its URL stays the same. The big-image area is only
 * painted white and reports no URL, and the head uses the white theme.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.utils.EncryptUtil;
import com.fz.ilucky.utils.UILogsConstant;
import com.fz.ilucky.utils.UILogsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * <h1>频道内容点歌viewhoder</h1>
 */
public class CMChannelContentMusicViewHolder extends CMChannelContentViewHolder {
	
	LinearLayout musicLayout;
	Button musicPlayBtn;
	ImageView musicImage;
	TextView musicFromText;
	TextView musicNameText;
	TextView musicSingerText;
	
	public CMChannelContentMusicViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
		// No scaling at decode, full colour, no delay, a 500 ms fade-in, and caching in memory and
		// on disk; subConfig uses these for the cover image.
		bigImageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE_SAFE)
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.delayBeforeLoading(0)
			.displayer(new FadeInBitmapDisplayer(500))// 是否图片加载好后渐入的动画时间
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();
	}
	
	@Override
	public View subInflaterContentView(View convertView) {
		super.subInflaterContentView(convertView);
		
		View mediaView = getMediaView();
		musicLayout = (LinearLayout) mediaView.findViewById(R.id.musicLayout);
		musicPlayBtn = (Button) mediaView.findViewById(R.id.musicPlayBtn);
		musicImage = (ImageView) mediaView.findViewById(R.id.musicImage);
		musicFromText = (TextView) mediaView.findViewById(R.id.musicFromText);
		musicNameText = (TextView) mediaView.findViewById(R.id.musicNameText);
		musicSingerText = (TextView) mediaView.findViewById(R.id.musicSingerText);
		
		return convertView;
	}
	@Override
	public void subConfig() {
		super.subConfig();
			// Unlike the game row, this button is set up for every music row, with no media-type
			// check.
			if(mAdapter.isMusicPlaying(position)){
				musicPlayBtn.setBackgroundResource(R.drawable.stop);
			}else {
				musicPlayBtn.setBackgroundResource(R.drawable.play);
			}
			musicPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A stop sets the play icon and logs a stop event; a start passes the whole
					// model and the position to the adapter. Both events log the content id, the
					// download URL, and the song name with that URL as extras.
					if(mAdapter.isMusicPlaying(position)){
						musicPlayBtn.setBackgroundResource(R.drawable.play);
						mAdapter.stopMusic();
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_stopmusic, data.contentId,
								UILogsConstant.PageEventObjType.msg, data.mediaDlUrl, new String[] {
									data.mediaName, data.mediaDlUrl });
					}else {
						musicPlayBtn.setBackgroundResource(R.drawable.stop);
						mAdapter.startMusic(data, position);
						UILogsHelper.saveClickEvent(UILogsConstant.PageEvent.a_playmusic, data.contentId,
								UILogsConstant.PageEventObjType.msg, data.mediaDlUrl, new String[] {
									data.mediaName, data.mediaDlUrl });
					}
				}
			});
			musicNameText.setText(data.mediaName);
			musicSingerText.setText(data.mediaPersion);
			// mediaTypeDesc supplies the source label.
			musicFromText.setText(data.mediaTypeDesc);
			// 图片地址未变时不重复加载
			String tag = (String)musicImage.getTag();
			// The tag stores the MD5 of the URL. If imageUrl is null, the earlier image and tag
			// are cleared on a recycled row.
			if(data.imageUrl != null && (tag == null || !tag.equals(EncryptUtil.Md5(data.imageUrl)))){
				musicImage.setTag(EncryptUtil.Md5(data.imageUrl));
				imageLoader.displayImage(data.imageUrl, musicImage, bigImageOptions);
			}else if(data.imageUrl == null){
				musicImage.setTag(null);
				imageLoader.displayImage(null, musicImage, bigImageOptions);
			}
	}
	
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_music;
	}

	
	@Override
	public void loadBigimg(final boolean isNetRequest) {
		// Paints the big-image area white without loading anything.
		bigImage.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
	
	@Override
	public String getBigImgImageUrl() {
		// Empty text stands for no big-image URL in this row.
		return "";
	}
	
	@Override
	public com.fz.ilucky.adapter.community.CMChannelContentViewHolder.HeadTheme getUserHeadTheme() {
		return HeadTheme.white;
	}
	
}
