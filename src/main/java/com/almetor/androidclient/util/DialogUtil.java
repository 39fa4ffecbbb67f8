package com.almetor.androidclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.almetor.androidclient.R;

/**
 * Two-button dialog on dialog_layout. A button calls its listener (if any), then dismisses.
 */
public class DialogUtil extends Dialog {

	public DialogUtil(Context context) {
		super(context, R.style.MDialog);
	}

	public static class Builder {
		protected Context context;
		private String title, message, positiveText, negativeText;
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

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public DialogUtil create() {
			return build(new DialogUtil(context));
		}

		protected <D extends DialogUtil> D build(D dialog) {
			dialog.setContentView(R.layout.dialog_layout);
			// Shown from a receiver or service: needs an overlay window.
			if (!(context instanceof Activity)) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
			}
			((TextView) dialog.findViewById(R.id.dialog_title_txt)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message_txt)).setText(message);
			button(dialog, R.id.dialog_confirm_txt, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			button(dialog, R.id.dialog_cancel_txt, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void button(final Dialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView tv = (TextView) dialog.findViewById(id);
			if (text == null) {
				tv.setVisibility(View.GONE);
				return;
			}
			tv.setText(text);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
