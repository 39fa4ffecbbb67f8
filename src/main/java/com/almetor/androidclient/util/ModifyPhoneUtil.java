/*
 * Sends a request to change the user's phone number and reports the server's reply to the caller's
 * Handler. updateIphoneById builds a JSON body with the user id, itel code, captcha and new phone,
 * then runs it as a post through BaseDao on the thread pool under a loading dialog. The reply
 * arrives through the RequestListener callbacks, which close the dialog. Code "200" goes to the
 * Handler as message what 4, with code and message in a Bundle. Code "499" opens the re-login
 * dialog, other codes show the server message, and a null reply shows a network-failure toast.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneUtil implements RequestListener<BaseEntity> {

	private Context context;

	private Handler handler;

	private String phoneStr;

	public ModifyPhoneUtil(Context context) {
		this.context = context;
	}

	public ModifyPhoneUtil() {
	}

	/**
	 * Returns true in every case that returns normally. A JSONException while building the body
	 * propagates, and an error while starting the request is only shown as a toast.
	 */
	public Boolean updateIphoneById(int operatorId, String Iphone,
			String captcha, String url, Handler handler) throws JSONException {
		Boolean b = true;
		UserInfo userInfo = UserInfoUtil.getUserInfo(context);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userId", Integer.toString(userInfo.getUserId()));
		jsonObj.put("itelCode", userInfo.getItel());
		jsonObj.put("captcha", captcha);
		jsonObj.put("phone", Iphone);
		phoneStr = Iphone;

		try {
			final BaseDao dao = new BaseDao(this, null, context, jsonObj);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url, "post",
					"true");
			MasterApplication.getInstanse().showLoadDataDialogUtil(context,
					"加载中", dao);
			// Stored after the task is started, and read by onComplete only on a "200" reply, so
			// every success reply goes to the Handler passed to the latest call.
			this.handler = handler;
		} catch (Exception e) {
			T.s(context, e.getMessage());
		}
		return b;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			Bundle b = new Bundle();
			b.putString("code", result.getCode());
			b.putString("message", result.getMsg());
			final Message msg = new Message();
			msg.setData(b);
			// Message what 4 lets a Handler shared with other utilities tell this reply apart;
			// PhoneSendMessageUtil uses what 3 for its own success reply.
			if ("200".equals(result.getCode())) {
				try {
					msg.what = 4;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Log.e("error", e.getMessage());
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			} else {
				T.s(context, result.getMsg());
			}
		} else {
			// A null result means no parsed reply, so the Handler gets nothing and the user sees a
			// generic network-failure toast.
			T.s(context, "网络连接失败, 请稍后再试");
		}

	}

	/**
	 * With no network the dialog is closed and a toast is shown, but the caller's Handler receives
	 * no message.
	 */
	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		T.s(context, R.string.notnet);
	}
}
