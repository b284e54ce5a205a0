package com.fz.ilucky.widget;

import android.app.Dialog;
import android.content.Context;

import com.fz.ilucky.R;

/**
 * Dialog showing the given layout; a subclass binds its views in initViews.
 */
public class MenuListDialog extends Dialog {

	public MenuListDialog(Context context, int layoutId) {
		super(context, R.style.MenuListDialogStyle);
		setContentView(layoutId);
		setCanceledOnTouchOutside(true);
		initViews();
	}

	public void initViews() {
	}

	public void closeDialog() {
		dismiss();
	}
}
