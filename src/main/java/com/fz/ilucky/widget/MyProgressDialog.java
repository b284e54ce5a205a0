package com.fz.ilucky.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fz.ilucky.R;

/**
 * Loading spinner (layout myprogress_dialog), shown at once; the caller keeps the Dialog to
 * dismiss it.
 */
public class MyProgressDialog {

	public static Dialog show(Context context, boolean cancelable) {
		return show(context, null, cancelable);
	}

	public static Dialog show(Context context, String message, boolean cancelable) {
		Dialog dialog = new Dialog(context, R.style.sp_progress_dialog);
		dialog.setContentView(R.layout.myprogress_dialog);
		TextView msgText = (TextView) dialog.findViewById(R.id.msgText);
		if (message == null) {
			msgText.setVisibility(View.GONE);
		} else {
			msgText.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
