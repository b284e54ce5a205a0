/*
 * Shows who received channel awards: each row holds a round avatar, nickname, award type,
 * formatted receive time and amount, read from a string map supplied through BaseListAdapter's
 * getItem. Tapping the avatar opens that user's profile. Rows are recycled through a ViewHolder
 * kept in the view's tag, so every field is rebound on each call.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.community.UserInfoActivity;
import com.fz.ilucky.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetChannelAwardUserListAdapter extends BaseListAdapter<Map<String, String>> {


    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: circular crop, the default avatar both for an empty URL and while loading,
     * ARGB_8888 bitmaps, no delay before loading, and memory and disk caching.
     */
    public DisplayImageOptions headOptions;

    public GetChannelAwardUserListAdapter(Context context) {
        super(context);
        headOptions = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(0)
                .cacheOnDisk(true).build();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder localViewHolder;
        // The item is read before the row is built; its values are all strings, so most go
        // straight into setText.
        Map<String, String> mapitem = (Map) getItem(position);
        // Views are looked up only when a row is first inflated.
        if (convertView == null) {
            localViewHolder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_get_channel_award, null);
            localViewHolder.nickNameText = ((TextView) convertView.findViewById(R.id.nickNameText));
            localViewHolder.awardTypeText = ((TextView) convertView.findViewById(R.id.awardTypeText));
            localViewHolder.getTimeText = ((TextView) convertView.findViewById(R.id.getTimeText));
            localViewHolder.amountText = ((TextView) convertView.findViewById(R.id.amountText));
            localViewHolder.userHeadUrl = ((ImageView) convertView.findViewById(R.id.userHeadUrl));

            convertView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }
        localViewHolder.nickNameText.setText(mapitem.get("nickName"));
        localViewHolder.awardTypeText.setText(mapitem.get("awardTypeText"));
        // The raw getTime string is handed to DateUtil.getMessageFormatTime for display.
        localViewHolder.getTimeText.setText(DateUtil.getMessageFormatTime(mapitem.get("getTime")));
        // "5" shows as "5.00 元". A missing or non-numeric amount throws, and the exception is
        // swallowed, leaving amountText empty.
        try {
            double amount = Double.parseDouble(mapitem.get("amount"));
            localViewHolder.amountText.setText(String.format("%.2f 元", amount));
        }catch (Exception e){
            localViewHolder.amountText.setText("");
        }
        // Copied into finals so the listener below keeps this row's user; a new listener replaces
        // the previous one on every bind, so a recycled row never opens an earlier item's profile.
        final String userId = mapitem.get("userId");
        final String nickName = mapitem.get("nickName");
        localViewHolder.userHeadUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty userId makes the tap do nothing.
                if(StringUtils.isNotEmpty(userId)){
                    UserInfoActivity.showActivity(context, userId, nickName);
                }
            }
        });
        imageLoader.displayImage("" +mapitem.get("userHeadUrl"), localViewHolder.userHeadUrl, headOptions);


        return convertView;
    }

    private class ViewHolder {
        public TextView nickNameText;
        public TextView awardTypeText;
        public TextView getTimeText;
        public TextView amountText;
        public ImageView userHeadUrl;
    }
}
