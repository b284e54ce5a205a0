/*
 * Shows lottery entries, one row per map from BaseListAdapter's getItem, with an icon, a type
 * label and a count, and sets each row's top and bottom dividers according to the row's place in
 * the list.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

public class LotterysAdapter extends BaseListAdapter<Map<String, Object>> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.img_def).showStubImage(R.drawable.img_def)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory().cacheOnDisc()
            .build();

    public LotterysAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder localViewHolder;

        // Divider and content views are looked up only when a row is first inflated; a recycled
        // row reuses the holder from its tag.
        if (convertView == null) {
            localViewHolder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_activitys_lotterys, null);
            localViewHolder.dividerTop = convertView.findViewById(R.id.dividerTop);
            localViewHolder.dividerBottom = convertView.findViewById(R.id.dividerBottom);
            localViewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
            localViewHolder.type = ((TextView) convertView.findViewById(R.id.type));
            localViewHolder.amount = ((TextView) convertView.findViewById(R.id.amount));
            convertView.setTag(localViewHolder);
        }else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> item = (Map<String, Object>) getItem(position);
        imageLoader.displayImage((String)item.get("iconUrl"), localViewHolder.icon);
        localViewHolder.type.setText((String)item.get("type"));
        // amount must be stored as an Integer, or the cast throws; 4 shows as "4注".
        localViewHolder.amount.setText(String.format("%d注", (Integer)item.get("amount")));
        // With one item, that row shows both dividers. With more, no row shows a top divider and
        // every row but the last shows a bottom one: for 3 items, positions 0 and 1 show it and
        // position 2 does not. Both visibilities are set on every call because rows are recycled.
        switch (getCount()){
            case 1:
                localViewHolder.dividerTop.setVisibility(View.VISIBLE);
                localViewHolder.dividerBottom.setVisibility(View.VISIBLE);
                break;
            default:
                localViewHolder.dividerTop.setVisibility(View.GONE);
                if(position==getCount()-1){
                    localViewHolder.dividerBottom.setVisibility(View.GONE);
                }else {
                    localViewHolder.dividerBottom.setVisibility(View.VISIBLE);
                }
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        public View dividerTop;
        public View dividerBottom;
        public ImageView icon;
        public TextView type;
        public TextView amount;
    }
}
