/*
 * Placeholder row for view type 20 that inflates the empty-message layout and binds no data;
 * subInflaterContentView returns the view unchanged and subConfig does nothing.
 */
package com.fz.ilucky.adapter.community;

import android.content.Context;
import android.view.View;

import com.fz.ilucky.R;

public class CMEmptyMsgViewHolder extends CMBaseViewHolder {

	public CMEmptyMsgViewHolder(Context mContext,
			CMContentListAdapter mContentListAdapter, int position) {
		super(mContext, mContentListAdapter, position);
	}

	@Override
	public int getLayoutResid() {
		return R.layout.homelist_item_type_empty_msg;
	}
	@Override
	public View subInflaterContentView(View convertView) {
		return convertView;
	}
	@Override
	public void subConfig() {

	}
}
