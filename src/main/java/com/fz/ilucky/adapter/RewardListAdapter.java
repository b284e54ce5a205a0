/*
 * Shows reward entries from maps, each row with a nickname, a description and a round avatar
 * loaded asynchronously. getView inflates a row once, keeps its views in a ViewHolder tag and
 * rebinds the text and avatar on every call, so a recycled row shows its current item.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Map;

public class RewardListAdapter extends BaseListAdapter<Map<String, Object>> {

    ListView listView;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions headOptions;

    public RewardListAdapter(Context context, ListView listView) {
        super(context);
        this.listView = listView;

        // Avatar options: the circle displayer crops each bitmap to a circle, avatar_default shows
        // while loading and for an empty URI, and RGB_565 uses two bytes per pixel instead of
        // four.
        headOptions = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.avatar_default) // 设置图片Uri为空时显示的图片
                .showImageOnLoading(R.drawable.avatar_default)
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Values are cast to String, so nickName, desc and headIconUrl must be strings or absent.
        final Map<String, Object> mapitem = (Map<String, Object>) this.getItem(position);

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = this.getInflater().inflate(R.layout.item_reward_list, null);
            holder.nickNameText = (TextView) convertView.findViewById(R.id.nickNameText);
            holder.descText = (TextView) convertView.findViewById(R.id.descText);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headIcon);
            convertView.setTag(holder);
        }
        if (mapitem == null) {
            convertView = null;
        } else {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nickNameText.setText((String) mapitem.get("nickName"));
            holder.descText.setText((String) mapitem.get("desc"));

            // A null headIconUrl passes straight to the loader, which then shows the empty-URI
            // avatar.
            imageLoader.displayImage((String) mapitem.get("headIconUrl"), holder.headIcon, headOptions);
        }
        return convertView;
    }

    /**
     * Holds the three child views so findViewById runs only at inflation.
     */
    private class ViewHolder {
        public TextView nickNameText;
        public TextView descText;
        public ImageView headIcon;
    }

}
