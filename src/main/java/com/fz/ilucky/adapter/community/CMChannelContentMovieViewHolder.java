/*
 * Movie content row that shows the movie's cast, directors, title and poster in the media block
 * instead of a big image. The constructor replaces the shared bigImageOptions, and subConfig uses
 * them for the poster. loadBigimg only paints the big-image area white, and getBigImgImageUrl
 * reports no URL. The white head theme goes with that white background.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * <h1>频道内容电影viewhoder</h1>
 */
public class CMChannelContentMovieViewHolder extends CMChannelContentViewHolder {
	
	LinearLayout movieLayout;
	TextView moviePersionText;
	TextView movieDirectorsText;
	TextView movieNameText;
	ImageView movieImage;
	
	public CMChannelContentMovieViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
		// No scaling at decode, full ARGB_8888 colour, no load delay and a 500 ms fade-in, with
		// caching in memory and on disk; subConfig uses these options for the poster.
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
		moviePersionText = (TextView) mediaView.findViewById(R.id.moviePersionText);
		movieDirectorsText = (TextView) mediaView.findViewById(R.id.movieDirectorsText);
		movieNameText = (TextView) mediaView.findViewById(R.id.movieNameText);
		movieLayout = (LinearLayout) mediaView.findViewById(R.id.movieLayout);
		movieImage = (ImageView) mediaView.findViewById(R.id.movieImage);
		
		return convertView;
	}
	
	@Override
	public void subConfig() {
		super.subConfig();
		
		movieLayout.setVisibility(View.VISIBLE);
		moviePersionText.setText(data.mediaPersion);
		movieDirectorsText.setText(data.mediaDirectors);
		movieNameText.setText(data.mediaName);
		// The poster is drawn from imageUrl into movieImage, not into the big image.
		imageLoader.displayImage(data.imageUrl, movieImage, bigImageOptions);
	}
	
	public int getMediaLayoutResId() {
		return R.layout.homelist_item_layout_movie;
	}

	@Override
	public void loadBigimg(final boolean isNetRequest) {
		// Nothing is fetched here, and isNetRequest is not read.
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
