/*
 * Lists unshared packages, one row per UnShareItem, with the amount, a date and a share button.
 * The button hands its row's item back to the hosting UnSharePackageActivity, so the adapter must
 * be built with that activity as its Context.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.fudai.UnSharePackageActivity;
import com.fz.ilucky.model.UnShareItem;

import java.util.List;

public class UnShareListAdapter extends BaseAdapter {
    private Context context;
    private List<UnShareItem> unshareList;
    private LayoutInflater mInflater;

    public UnShareListAdapter(Context context, List<UnShareItem> unshareList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.unshareList = unshareList;
    }

    @Override
    public int getCount() {
        return unshareList.size();
    }

    @Override
    public Object getItem(int position) {
        return unshareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not item ids.
        return position;
    }

    private class ViewHolder {
        public TextView money;
        public TextView date;
        public Button shareBtn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final UnShareItem item = unshareList.get(position);
        if (item != null) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_unshare, null);
                holder.money = (TextView) convertView.findViewById(R.id.unshare_package_money);
                holder.date = (TextView) convertView.findViewById(R.id.unshare_package_date);
                holder.shareBtn = (Button) convertView.findViewById(R.id.unshare_package_button);
                convertView.setTag(holder);
            }
            // Read from the tag after the possible inflate so new and recycled rows take the same
            // binding path.
            holder = (ViewHolder) convertView.getTag();
            // The amount is printed as its string form followed by the unit, with no number
            // formatting.
            holder.money.setText(item.amount + " 元");
            holder.date.setText(item.tm);
            final String grantUrl = item.grantUrl;
            // A new listener is set on every bind so a recycled button shares the item of the row
            // it now shows; the cast to UnSharePackageActivity throws ClassCastException on click
            // if the Context is any other type.
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((UnSharePackageActivity) context).share(item);
                }
            });
            view = convertView;
        }
        return view;
    }
}
