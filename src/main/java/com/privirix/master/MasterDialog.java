package com.privirix.master;

import android.content.Context;
import android.content.DialogInterface;

import com.almetor.androidclient.util.DialogUtil;

/** The call screens' name for DialogUtil, with the same builder. */
public class MasterDialog extends DialogUtil {

	public MasterDialog(Context context) {
		super(context);
	}

	public static class Builder extends DialogUtil.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		public MasterDialog create() {
			return build(new MasterDialog(context));
		}
	}
}
