/*
 * Row holder for shared cards that shows an icon, an optional title and the message text. The icon
 * comes from the thumbnail URL, or from a built-in package image for fudai messages that have
 * none. A tap on the card opens the media URL. For fudai and actPackage types this opens
 * OpenPackageActivity; any other type goes through OpenUrlHelper.
 */
package com.fz.ilucky.adapter.community.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.im.ConversationDetailActivity;
import com.fz.ilucky.fudai.OpenPackageActivity;
import com.fz.ilucky.model.ConversationDetailModel;
import com.fz.ilucky.utils.OpenUrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.commons.lang3.StringUtils;

public abstract class ConversationBaseShareHolder extends ConversationBaseHolder {

    ImageView iconImageView;

    TextView titleText;

    TextView messageText;

    /**
     * Declared again as a plain View, so it hides the base LinearLayout field of the same name.
     * Both end up pointing at the same R.id.messageLayout view, which gets the base long-press
     * menu and this class's tap handler.
     */
    View messageLayout;

    public DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_def)
            .showImageOnLoading(R.drawable.img_def).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
            .delayBeforeLoading(0).cacheOnDisk(true).build();

    public ConversationBaseShareHolder(Context context) {
        super(context);
    }

    @Override
    public void subInflaterContentView(View convertView) {
        titleText = (TextView) convertView.findViewById(R.id.titleText);
        iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
        // Forced visible on every inflate, whatever visibility the layout declares.
        iconImageView.setVisibility(View.VISIBLE);

        messageText = (TextView) convertView.findViewById(R.id.messageText);
        messageLayout = convertView.findViewById(R.id.messageLayout);
    }

    @Override
    public void subConfig(final ConversationDetailModel model) {
        String imageUrl = model.mediathumb;
        // The thumbnail URL wins. Without one, fudai messages get the built-in package icon, and
        // other types get the empty-URI placeholder.
        if (StringUtils.isNotEmpty(imageUrl)) {
            imageLoader.displayImage(imageUrl, iconImageView, bigImageOptions);
        } else if (ConversationDetailActivity.MsgType.fudai.getType().equals(model.type)) {
            iconImageView.setImageResource(R.drawable.im_package);
        } else {
            imageLoader.displayImage(imageUrl, iconImageView, bigImageOptions);
        }


        messageText.setText(model.message);
        // An empty title sets the title view to GONE, so it takes no space in the card.
        if (StringUtils.isNotEmpty(model.title)) {
            titleText.setText(model.title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String url = model.media;
                // An empty media URL makes the tap do nothing, whatever the message type.
                if (StringUtils.isNotEmpty(url)) {
                    if (ConversationDetailActivity.MsgType.fudai.getType().equals(model.type)) {
                        OpenPackageActivity.show(context, OpenPackageActivity.class, url);
                    } else if (ConversationDetailActivity.MsgType.actPackage.getType().equals(model.type)) {
                        OpenPackageActivity.show(context, OpenPackageActivity.class, url);
                    } else {
                        OpenUrlHelper.openUrl(context,url);
                    }
                }
            }
        });
    }

}
