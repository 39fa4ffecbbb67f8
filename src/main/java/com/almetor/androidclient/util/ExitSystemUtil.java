/*
 * Ends the signed-in session. Both exit methods set an exit flag in the default preferences and
 * turn off reconnection. They log the current phone number out of MasterApplication when one is
 * known, stop the connection, EternalService and MyAppService, and reset shared static state. The
 * two-argument exit also finishes every activity and may clear saved login data except username,
 * password and avatar. It then opens LoginActivity in a new task. The one-argument exit only
 * finishes WelcomeActivity and opens nothing.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.almetor.androidclient.service.MyAppService;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.privirix.master.Config;
import com.privirix.master.Constant;
import com.privirix.master.EternalService;
import com.privirix.master.MasterApplication;
import com.privirix.master.S;

public class ExitSystemUtil {

	/**
	 * 退出系统
	 *
	 */
	public static void exit(Context context,boolean isgotoLogin) {
		AppManager.getAppManager().finishAllActivity();//关闭所有activity
		// When isgotoLogin is false, the AUTOLOGIN file is cut down to username, password and
		// userImageUrl, with isauto false; when true, the file is left untouched.
		if (!isgotoLogin) { // 退出登录，清除登录数据
			Constant.phone = null;

			SharedPreferences spf = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = spf.edit();
			// These values are read before clear() because that commit wipes them; username falls
			// back to an empty string, the other two to null, and putString with null removes the
			// key.
			String usernameSpf  = spf.getString("username", "");
			String userImageUrl = spf.getString("userImageUrl", null);
			String passworeSpf = spf.getString("password", null);
			// The same editor is used again after this commit, so the puts below form a second,
			// separate commit.
			editor.clear().commit();// 清除所有数据

			editor.putBoolean("isauto", false);// 取消自动登录
			editor.putString("password", passworeSpf); // 记住密码
			editor.putString("username", usernameSpf);
			editor.putString("userImageUrl", userImageUrl);

			editor.commit();
		}
		SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("itel_master_exit", true);
		editor.commit();
		Config.background_can_reconnection = false; //系统退出，不能重连
		Constant.mtype = -2;// 系统退出
		// The phone number is read again from the context instead of taken from the earlier static
		// value; loginOut is skipped with a log line when it is empty.
		Constant.myPhoneNum = Constant.getMyPhoneNum(context);
		if (!TextUtils.isEmpty(Constant.myPhoneNum)) {
			MasterApplication.getInstanse().loginOut(Constant.myPhoneNum);
		} else {
			S.o(">>>退出登录时，登录账号为 null !!>>");
		}
		MasterApplication.getInstanse().stopConnection();
		MasterApplication.getInstanse().Terminate();
        Config.other_login = false;
        Config.is_socket_init = false;
        Config.is_loginout = true;
        context.stopService(new Intent(context, EternalService.class)); // 停止EternalService
        MasterApplication.getInstanse().unregister1minBroadcast();
        //清空缓存的黑名单列表
        com.almetor.androidclient.MasterApplication.LISTITELBLACK = null;
        // 停止自己写的service
        context.stopService(new Intent(context, MyAppService.class));
        com.almetor.androidclient.MasterApplication.ISINITITEL = false;
        com.im.handler.MessageSendDispatch.logout(context);
        com.im.onlisten.LinstenManage.ExitIM(context);
        // Any LoginActivity that is already open is finished first, so only the one started below
        // remains; FLAG_ACTIVITY_NEW_TASK is required because the context need not be an Activity.
        AppManager.getAppManager().finishOneActivity(LoginActivity.class.getSimpleName());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}

	public static void exit(Context context) {
		// Unlike exit(Context, boolean), this keeps the AUTOLOGIN data and opens no login screen;
		// after finishing WelcomeActivity it runs the same teardown steps.
		AppManager.getAppManager().finishOneActivity("WelcomeActivity");
		SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("itel_master_exit", true);
		editor.commit();
		Config.background_can_reconnection = false; //系统退出，不能重连
		Constant.mtype = -2;// 系统退出
		Constant.myPhoneNum = Constant.getMyPhoneNum(context);
		if (!TextUtils.isEmpty(Constant.myPhoneNum)) {
			MasterApplication.getInstanse().loginOut(Constant.myPhoneNum);
		} else {
			S.o(">>>退出登录时，登录账号为 null !!>>");
		}
		MasterApplication.getInstanse().stopConnection();
		MasterApplication.getInstanse().Terminate();
        Config.other_login = false;
        Config.is_socket_init = false;
        Config.is_loginout = true;
        context.stopService(new Intent(context, EternalService.class)); // 停止EternalService
        MasterApplication.getInstanse().unregister1minBroadcast();
        //清空缓存的黑名单列表
        com.almetor.androidclient.MasterApplication.LISTITELBLACK = null;
        // 停止自己写的service
        context.stopService(new Intent(context, MyAppService.class));
        com.almetor.androidclient.MasterApplication.ISINITITEL = false;
	}

}
