/*
 * Row holder for image messages that adds one ImageView to the shared row and loads the message's
 * media URL into it. A tap opens a full preview, and a long press shows the shared message menu.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fz.ilucky.R;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.PicturePreviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang3.StringUtils;

public abstract class ConversationBaseImageHolder extends ConversationBaseHolder {

    ImageView imageView;

    /**
     * Rectangular image options that show the default image while loading and for empty URLs,
     * cached in memory and on disk.
     */
    public DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_def)
            .showImageOnLoading(R.drawable.img_def).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
            .delayBeforeLoading(0).cacheOnDisk(true).build();

    public ConversationBaseImageHolder(Context context) {
        super(context);
    }

    @Override
    public void subInflaterContentView(View convertView) {
        imageView = (ImageView) convertView.findViewById(R.id.imageView);
    }

    @Override
    public void subConfig(ConversationDetailModel model) {
        final String imageUrl = model.media;
        imageLoader.displayImage(imageUrl, imageView, bigImageOptions);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With an empty media URL the tap does nothing, so no preview opens without an
                // image.
                if (StringUtils.isNotEmpty(imageUrl)) {
                    PicturePreviewActivity.showActivity(context, imageUrl);
                }
            }
        });
        // The clickable image takes touches for itself, so it needs its own long-press handler to
        // reach the same menu as the bubble; returning true consumes the press.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                showMenu();
                return true;
            }
        });
    }
}
