/*
 * Fills one list row per day with the day's text and its income and spending totals, reading each
 * item as a map from BaseListAdapter through getItem.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fz.ilucky.R;

import java.util.Map;

public class FuQianDetailByDayAdapter extends BaseListAdapter<Map<String, Object>> {

    public FuQianDetailByDayAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder localViewHolder;
        // Only a new row inflates the layout and looks up its three views; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            localViewHolder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_fuqiandetailbyday_list, null);

            localViewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            localViewHolder.sumText = (TextView) convertView.findViewById(R.id.sumText);
            localViewHolder.spendingText = (TextView) convertView.findViewById(R.id.spendingText);

            convertView.setTag(localViewHolder);
        } else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapitem = (Map<String, Object>) getItem(position);

        localViewHolder.timeText.setText((String)mapitem.get("dayTime"));
        // Both totals must be stored as Double or the cast throws; a sum of 12.5 shows as "收：12.50
        // 元", and spending is formatted the same way.
        localViewHolder.sumText.setText(String.format("收：%.2f 元",(Double)mapitem.get("sum")));
        localViewHolder.spendingText.setText(String.format("支：%.2f 元",(Double)mapitem.get("spending")));

        return convertView;

    }

    private class ViewHolder {
        public TextView timeText;
        public TextView sumText;
        public TextView spendingText;
    }

}
