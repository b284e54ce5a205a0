package com.fz.ilucky.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fz.ilucky.R;

/**
 * The app's confirm dialog (layout mydialog). By the callers' convention the negative button is
 * the confirming action and the positive button cancels. A button click only calls its listener:
 * every listener dismisses the dialog itself, so a listener can set state before the dismiss
 * reaches an OnDismissListener (TaskBaseActivity's "退出" sets isFinish first).
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.sp_dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setText((TextView) layout.findViewById(R.id.title), title);
			setText((TextView) layout.findViewById(R.id.message), message);
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void setText(TextView view, String text) {
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private static void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
