/*
 * Tears down the signed-in session and then shows an expired-login dialog whose only button exits
 * the app through ExitSystemUtil. Callers use showResetLoginDialoghandler, which posts message 1
 * to the handler, so the teardown and the dialog run on the looper of the thread that created this
 * instance rather than on the caller's thread.
 */
package com.almetor.androidclient.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.service.MyAppService;
import com.almetor.androidclient.ui.base.CurrentActivityContext;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.ExitSystemUtil;

/**
 * 异常退出提示对话框
 */
public class LoginDialogUtil {
	
	
	/**
	 * The Handler is bound to the looper of the thread that constructs this object. Only what == 1
	 * triggers the dialog, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showResetLoginDialog();
				break;

			default:

				break;
			}
		};
	};
	
	
	/**
	 * 提示重新登录
	 */
	public void showResetLoginDialoghandler() {
		handler.sendEmptyMessage(1);
	}
	
	
	
	
	/**
	 * The context is captured once, at construction, so the dialog uses whatever context was
	 * current then. If that context was null, showResetLoginDialog substitutes the application
	 * context.
	 */
	private Context c = CurrentActivityContext.getInstance()
			.getCurrentContext();
	private void showResetLoginDialog() {
		MasterApplication.ISINITITEL=false;
	
		if (c == null)
			c = MasterApplication.getInstanse().getApplicationContext();
		// The account read from stored user info is passed to loginOut first. Only after that is
		// the connection stopped and terminated, and then the background service is stopped.
		String exitAccount = UserInfoUtil.getUserInfo(c).getItel();
		com.privirix.master.MasterApplication.getInstanse().loginOut(
				exitAccount);
		com.privirix.master.MasterApplication.getInstanse().stopConnection();
		com.privirix.master.MasterApplication.getInstanse().Terminate(); // 断开连接                		
		c.stopService(new Intent(c, MyAppService.class));
		
				DialogUtil dialog = new DialogUtil.Builder(
						c)
						.setMessage("登陆过期，请重新登录")
						.setTitle("登录过期")
						.setPositiveButton("重新登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										ExitSystemUtil.exit(c, true);
									}

								}).create();
				// The dialog cannot be cancelled, so the back key does not close it and the button
				// is the only way out.
				dialog.setCancelable(false);
				dialog.show();
		
	}
}
