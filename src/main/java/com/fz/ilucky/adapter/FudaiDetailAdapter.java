/*
 * Shows a user's lucky-bag orders, one row per map in the list passed to the constructor, with the
 * bag kind, order id, amount and count, order time and a status. getView turns the bagType and
 * orderStatus codes into display text, and unpaid orders get a red pay button whose
 * OnCommentsClickListener opens SelectPayTypeActivity with that row's map. Rows are recycled
 * through a ViewHolder kept in each row's tag, so both status branches reset the status view's
 * colors, text and listener.
 */
package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fz.ilucky.R;
import com.fz.ilucky.fudai.SelectPayTypeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 我的福袋适配器
 */
public class FudaiDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy; getCount, getItem and getView all read it, so it must
     * be non-null, and changes to it show after notifyDataSetChanged.
     */
    private List<Map<String, Object>> channelList;
    private LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public FudaiDetailAdapter(Context context,
                              List<Map<String, Object>> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.channelList = list;
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable
                .img_default).showStubImage(R.drawable.img_default).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory().cacheOnDisc().build();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Map<String, Object> mapitem = channelList.get(position);

        // A new row inflates the layout and stores its holder in the tag; further down the holder
        // is read back from the tag for both new and recycled rows.
        if (convertView == null) {
            ViewHolder localViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_fudaidetail_list, null);
            localViewHolder.Title = (TextView) convertView.findViewById(R.id.nickname);
            localViewHolder.orderId = (TextView) convertView.findViewById(R.id.orderId);
            localViewHolder.amount = (TextView) convertView.findViewById(R.id.commentText);
            localViewHolder.orderAmount = (TextView) convertView.findViewById(R.id.orderAmount);
            localViewHolder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
            convertView.setTag(localViewHolder);

        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        if (mapitem == null) {
            convertView = null;
        } else {
            String Title = "";
            String bagType = (String) mapitem.get("bagType");
            // Only bagType "1" gets the first title; any other value, including a missing one,
            // gets the second.
            if ("1".equals(bagType)) {
                Title = "普通福袋";
            } else {
                Title =  "乐享福袋";
            }
            String orderStatus = "";
            boolean isSpendingStatus = false;
            orderStatus = (String) mapitem.get("orderStatus");
            // Status "1" is the only case that makes the label a clickable pay button; "2" and
            // every other value, including null, fall to plain gray text.
            if ("1".equals(orderStatus)) {
                orderStatus = "未支付";
                isSpendingStatus = true;
            }else if("2".equals(orderStatus)){
                orderStatus = "已支付";
            }else {
                orderStatus = "无效";
            }
            String orderAmount = "金额" + ":  " + ((String) mapitem.get("orderAmount")) +" 个数:   "+((String) mapitem.get("lotteryCount"));
            ViewHolder localViewHolder = (ViewHolder) convertView.getTag();
            localViewHolder.Title.setText(Title);
            localViewHolder.orderId.setText((String) mapitem.get("orderId"));
            localViewHolder.orderAmount.setText(orderAmount);
            // The holder field named amount shows the order time.
            localViewHolder.amount.setText("" + mapitem.get("orderTime"));
            // An unpaid row becomes an opaque red button with white text, and a fresh listener is
            // bound each time so it carries this row's map.
            if(isSpendingStatus == true){
                localViewHolder.orderStatus.setBackgroundColor(0xffff0000);
                localViewHolder.orderStatus.setTextColor(0xffffffff);
                localViewHolder.orderStatus.setText("去支付");
                OnCommentsClickListener onCommentsClickListener = new OnCommentsClickListener(position, mapitem);
                localViewHolder.orderStatus.setOnClickListener(onCommentsClickListener);
            }else{
                // A transparent background, gray text and no listener clear whatever an unpaid
                // order left on a recycled row.
                localViewHolder.orderStatus.setBackgroundColor(0x00FFFFFF);
                localViewHolder.orderStatus.setTextColor(0xffA9A9A9);
                localViewHolder.orderStatus.setText("" +orderStatus);
                localViewHolder.orderStatus.setOnClickListener(null);
            }

        }
        return convertView;
    }

    /**
     * Click handler for the pay button; keeps the position and map captured when the row was
     * bound.
     */
    public class OnCommentsClickListener implements View.OnClickListener {
        int pos;
        Map<String, Object> mapitem;

        public OnCommentsClickListener(int pos, Map<String, Object> mapitem) {
            this.mapitem = mapitem;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            try {
                // Only clicks on the orderStatus view act. A "context" value of "2" opens the pay
                // screen with fromTpe 1 and any other value with 2; a missing "context" entry
                // throws, and the catch only prints the trace, so nothing opens.
                switch (v.getId()) {
                    case R.id.orderStatus:
                        int fromTpe = 1;
                        if(mapitem.get("context").equals("2")){
                           fromTpe = 1;
                        }else{
                           fromTpe = 2;
                        }
                        SelectPayTypeActivity.ShowActivity(context,mapitem,fromTpe);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {

        public TextView orderAmount;
        public TextView orderStatus;
        public TextView Title;
        public TextView amount;
        public TextView orderId;
    }

}
