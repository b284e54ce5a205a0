package com.fz.ilucky.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fz.ilucky.utils.Common;
import com.fz.ilucky.utils.FaceUtil;

import java.util.List;

/**
 * Emoji grid: one icon per FaceUtil face, in declaration order.
 */
public class TextIconAdapter extends BaseAdapter {

	private Context context;
	private List<FaceUtil.Face> faces;

	public TextIconAdapter(Context context) {
		this.context = context;
		faces = FaceUtil.getFaceList(context);
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public FaceUtil.Face getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon = (ImageView) convertView;
		if (icon == null) {
			int size = Common.dip2px(context, 36);
			icon = new ImageView(context);
			icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		icon.setImageResource(getItem(position).resId);
		return icon;
	}
}
