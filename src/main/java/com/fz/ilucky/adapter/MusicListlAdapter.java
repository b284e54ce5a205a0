/*
 * Shows a list of song maps in a search-result row: song name, singer name and a small album
 * picture loaded asynchronously by the image loader. Count and items come straight from the list
 * passed in, which is kept by reference. getView reuses recycled rows through a ViewHolder stored
 * as the view tag.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;


public class MusicListlAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> channelList;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public MusicListlAdapter(Context context, List<Map<String, Object>> channelList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.channelList = channelList;
        // Same loading rules for every album picture: img_def as the loading and empty-URI image,
        // exact stretch to the view size, memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_def)
                .showStubImage(R.drawable.img_def)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory()
                .cacheOnDisc().build();
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions and shift when items are inserted or removed.
        return position;
    }

    private class ViewHolder {
        public TextView songname;
        ImageView headIconUrl;
        public TextView singername;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, Object> mapitem = channelList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_searchmusic_list, null);
            holder.songname = (TextView) convertView.findViewById(R.id.songname);
            holder.headIconUrl = (ImageView) convertView.findViewById(R.id.headIconUrl);
            holder.singername = (TextView) convertView.findViewById(R.id.singername);

            // The holder lives in the tag so later calls for a recycled row skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mapitem == null) {
            convertView = null;
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Both values are cast to String, so any other type under these keys throws
            // ClassCastException.
            holder.songname.setText((String) mapitem.get("songname"));
            holder.singername.setText((String) mapitem.get("singername"));

            // The "" prefix converts the value to its string form; a missing key yields the URI
            // text "null", not null.
            imageLoader.displayImage("" + mapitem.get("albumpic_small"), holder.headIconUrl, options);
        }
        return convertView;

    }

}
