/*
 * Home-list row for view type 22 showing four operation icons. After inflation it sets the home
 * tab fragment as the click listener of all four icon containers and passes the four ImageViews to
 * that fragment through addAdapterOpIcon, so taps are handled by the fragment and not by this
 * holder. subConfig binds nothing, so the row has no per-item data.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fz.ilucky.R;

public class CMOperateBarViewHolder extends CMBaseViewHolder {

    private LinearLayout opIconLayout1,opIconLayout2,opIconLayout3,opIconLayout4;
    private ImageView opIcon1,opIcon2,opIcon3,opIcon4;
    public CMOperateBarViewHolder(Context mContext,
                                  CMContentListAdapter mContentListAdapter, int position) {
        super(mContext, mContentListAdapter, position);
    }
    @Override
    public View subInflaterContentView(View convertView) {
        opIconLayout1 = (LinearLayout)convertView.findViewById(R.id.opIconLayout1);
        opIconLayout2 = (LinearLayout)convertView.findViewById(R.id.opIconLayout2);
        opIconLayout3 = (LinearLayout)convertView.findViewById(R.id.opIconLayout3);
        opIconLayout4 = (LinearLayout)convertView.findViewById(R.id.opIconLayout4);

        opIcon1 = (ImageView)convertView.findViewById(R.id.opIcon1);
        opIcon2 = (ImageView)convertView.findViewById(R.id.opIcon2);
        opIcon3 = (ImageView)convertView.findViewById(R.id.opIcon3);
        opIcon4 = (ImageView)convertView.findViewById(R.id.opIcon4);

        opIconLayout1.setOnClickListener(mAdapter.homeTabFragment);
        opIconLayout2.setOnClickListener(mAdapter.homeTabFragment);
        opIconLayout3.setOnClickListener(mAdapter.homeTabFragment);
        opIconLayout4.setOnClickListener(mAdapter.homeTabFragment);

        // Runs on every inflation, so the fragment receives the icons of each newly built
        // operation bar.
        mAdapter.homeTabFragment.addAdapterOpIcon(opIcon1,opIcon2,opIcon3,opIcon4);

        return convertView;
    }
    @Override
    public void subConfig() {
    }

    @Override
    public int getLayoutResid() {
        return R.layout.homelist_item_type_operate_bar;
    }

}
