/*
 * Lists package records from maps, drawing each row through a ViewHolder whose config method reads
 * the item at its stored position and sets title, date, status, amount or open label, and type
 * icons. getView records the position in the holder before calling config. That lets updateView
 * later refresh a single visible row by calling config again without rebinding the whole list.
 * LIST_TYPE is set by the caller and changes whether the amount or the open label shows.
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

public class MyPackageListAdapter extends BaseListAdapter<Map<String, Object>> {

    public MyPackageListAdapter(Context context, ListView listView) {
        super(context);
        this.listView = listView;
    }

    /**
     * Read on every config call; value 2 makes the amount show even for items whose isOpen is not
     * "1".
     */
    public int LIST_TYPE;
    public ListView listView;

    public void updateView(int dataPostion) {
        // Example: data position 3 with one header is list position 4; if the first visible
        // position is 2, the row is child 2 of the ListView.
        int listItemPostion = dataPostion + listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // 判断需要更新的view是否在当前显示view范围内
        if (listItemPostion > 0 && listItemPostion >= firstVisiblePosition && listItemPostion <= lastVisiblePosition) {
            // 从view中取得存放的对象
            View convertView = listView.getChildAt(listItemPostion - firstVisiblePosition);

            // The tagged holder still has the position set by its last getView, so config reloads
            // that row's current data.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.config();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = this.getInflater().inflate(R.layout.item_mypackage_list, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.open = (TextView) convertView.findViewById(R.id.open);
            viewHolder.fromType = (ImageView) convertView.findViewById(R.id.fromType);
            viewHolder.shareType = (ImageView) convertView.findViewById(R.id.shareType);
            viewHolder.bagType = (ImageView) convertView.findViewById(R.id.bagType);

            viewHolder.status = (TextView) convertView.findViewById(R.id.status);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Stored before config because config looks the item up by this field, and updateView
        // relies on it later.
        viewHolder.position = position;
        viewHolder.config();


        return convertView;
    }


    class ViewHolder {
        TextView title;
        TextView time;
        TextView status;

        TextView amount;
        public int position;
        TextView open;

        ImageView bagType;
        ImageView shareType;
        ImageView fromType;

        public void config() {

            Map<String, Object> data = (Map<String, Object>) getItem(position);

            String amount = (String) data.get("amount");
            String status = (String) data.get("status");
            String time = (String) data.get("date");
            // Despite its name this is the map's "context" string, which picks the share icon, not
            // an Android Context.
            String context = (String) data.get("context");
            String title = (String) data.get("title");
            String type = (String) data.get("type");
            String cpId = (String) data.get("cpId");
            String isOpen = (String) data.get("isOpen");


            double amountD = 0;
            // A null or empty amount counts as 0; any other text must parse as a double or
            // parseDouble throws NumberFormatException.
            if (amount != null && !amount.equals("")) {
                amountD = Double.parseDouble(amount);
            }

            this.title.setText(title);
            this.time.setText(time);
            this.status.setText(status);


            // Items whose isOpen is not "1" show the open label unless LIST_TYPE is 2; otherwise
            // the amount shows with two decimals, so "12.5" renders as 12.50元.
            if (!"1".equals(isOpen) && 2 != LIST_TYPE) {
                open.setVisibility(View.VISIBLE);
                this.amount.setVisibility(View.GONE);
            } else {
                open.setVisibility(View.GONE);
                this.amount.setVisibility(View.VISIBLE);
                this.amount.setText(String.format("%.2f%s", amountD, "元"));
            }

            // Each icon is made visible first and hidden in the fallback branch, so a recycled row
            // does not keep an icon from its previous item.
            bagType.setVisibility(View.VISIBLE);
            if ("1".equals(type)) {
                bagType.setImageResource(R.drawable.package_du);
            } else if ("2".equals(type)) {
                bagType.setImageResource(R.drawable.package_pu);
            } else if ("3".equals(type)) {
                bagType.setImageResource(R.drawable.package_le);
            } else {
                bagType.setVisibility(View.GONE);
            }


            shareType.setVisibility(View.VISIBLE);
            if ("1".equals(context)) {
                shareType.setImageResource(R.drawable.package_wx);
            } else if ("2".equals(context)) {
                shareType.setImageResource(R.drawable.package_sq);
            } else {
                shareType.setVisibility(View.GONE);
            }

            if ("1".equals(cpId)) {
                fromType.setVisibility(View.VISIBLE);
            } else {
                fromType.setVisibility(View.GONE);
            }

        }


    }
}
