package com.fz.ilucky.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fz.ilucky.R;
import com.fz.ilucky.utils.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that slides up from the bottom: one button per added item, then the cancel button. A tap
 * on an item closes the menu and runs the item's listener.
 */
public class SPActionSheet {

	public interface MenuItemClickListener {
		void onItemClick();
	}

	private Context context;
	private String cancelTitle = "取消";
	private boolean cancelableOutside = true;
	private List<String> titles = new ArrayList<String>();
	private List<MenuItemClickListener> listeners = new ArrayList<MenuItemClickListener>();

	public SPActionSheet(Context context) {
		this.context = context;
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public SPActionSheet addItem(String title, MenuItemClickListener listener) {
		titles.add(title);
		listeners.add(listener);
		return this;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		cancelableOutside = cancelable;
	}

	public void showMenu() {
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = Common.dip2px(context, 8);
		layout.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < titles.size(); i++) {
			final MenuItemClickListener listener = listeners.get(i);
			addButton(layout, titles.get(i), Color.BLACK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onItemClick();
				}
			});
		}
		addButton(layout, cancelTitle, Color.RED).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(cancelableOutside);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private Button addButton(LinearLayout layout, String title, int color) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextColor(color);
		button.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 1;
		layout.addView(button, params);
		return button;
	}
}
