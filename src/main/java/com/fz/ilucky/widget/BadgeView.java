package com.fz.ilucky.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fz.ilucky.utils.Common;

/**
 * Small red count shown over the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in the parent; the badge starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		int pad = Common.dip2px(context, 4);
		setPadding(pad, 0, pad, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(Common.dip2px(context, 8));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		FrameLayout container = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			parent.addView(container, index, params);
		}
		container.addView(target, params == null ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT) : new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	/** Same margin from the top and from the right, in dp. */
	public void setBadgeMargin(int margin) {
		setBadgeMargin(margin, margin);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.rightMargin = Common.dip2px(getContext(), horizontal);
		params.topMargin = Common.dip2px(getContext(), vertical);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
