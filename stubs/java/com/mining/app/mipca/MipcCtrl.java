// Stands in for the MIPC camera SDK's MipcCtrl: opens the installed camera viewer app for the device in the context.
package com.mining.app.mipca;

import android.content.Intent;

public class MipcCtrl {
	public MipcCtrl(MipcCtrlCtx ctx) {
		Intent intent = ctx.context.getPackageManager().getLaunchIntentForPackage("com.itelland.itelcameraa");
		if (intent != null) {
			ctx.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("user", ctx.user).putExtra("sn", ctx.sn).putExtra("pass", ctx.pass));
		}
	}
}
