/*
 * Lists per-day package summaries from maps, each row showing the day, total package count,
 * unopened count, amount and a new marker. getView stores the position in a ViewHolder and calls
 * config. updateView finds a visible row by list position and calls config again to refresh just
 * that row. LIST_TYPE, set by the caller, decides whether the unopened count shows.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyPackageListByDayAdapter extends BaseListAdapter<Map<String, Object>> {

    public MyPackageListByDayAdapter(Context context, ListView listView) {
        super(context);
        this.listView = listView;
    }

    public int LIST_TYPE;
    public ListView listView;

    public void updateView(int dataPostion) {
        // Header rows shift the list position: with two headers, data item 0 is list position 2,
        // and its child index is that minus the first visible position.
        int listItemPostion = dataPostion + listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // 判断需要更新的view是否在当前显示view范围内
        if (listItemPostion > 0 && listItemPostion >= firstVisiblePosition && listItemPostion <= lastVisiblePosition) {
            // 从view中取得存放的对象
            View convertView = listView.getChildAt(listItemPostion - firstVisiblePosition);

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.config();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = this.getInflater().inflate(R.layout.item_mypackage_list_byday, null);

            viewHolder = new ViewHolder();

            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
            viewHolder.fdCountText = (TextView) convertView.findViewById(R.id.fdCountText);
            viewHolder.fdNotOpenCountText = (TextView) convertView.findViewById(R.id.fdNotOpenCountText);
            viewHolder.isNewImage = (ImageView) convertView.findViewById(R.id.isNewImage);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        viewHolder.config();


        return convertView;
    }


    class ViewHolder {
        TextView time;
        TextView amountText;
        TextView fdCountText;
        TextView fdNotOpenCountText;
        ImageView isNewImage;
        public int position;

        public void config() {

            // The map must hold Integer counts, a Double amount and String day and flag; other
            // types throw ClassCastException.
            Map<String, Object> data = (Map<String, Object>) getItem(position);

            Integer fdCount = (Integer) data.get("fdCount");
            Integer fdNoOpenCount = (Integer) data.get("fdNoOpenCount");
            Double amount = (Double) data.get("amount");
            String dayTime = (String) data.get("dayTime");

            String isNew = (String) data.get("isNew");


            this.time.setText(dayTime);
            this.fdCountText.setText(String.format("福袋总数：%d 个", fdCount));
            this.fdNotOpenCountText.setText(String.format("未拆开福袋：%d 个", fdNoOpenCount));
            // Two decimals with rounding, so an amount of 3.456 shows as 3.46.
            this.amountText.setText(String.format("奖金：%.2f 元", amount));

            // Only LIST_TYPE 1 shows the unopened count; any other value hides it.
            if (1 == MyPackageListByDayAdapter.this.LIST_TYPE) {
                fdNotOpenCountText.setVisibility(View.VISIBLE);
            } else {
                fdNotOpenCountText.setVisibility(View.GONE);

            }
            // Any non-blank flag other than "0" marks the day as new; a null, empty or
            // whitespace-only flag hides the marker.
            if (StringUtils.isNotBlank(isNew) && !"0".equals(isNew)) {
                isNewImage.setVisibility(View.VISIBLE);
            } else {
                isNewImage.setVisibility(View.GONE);

            }

        }


    }
}
