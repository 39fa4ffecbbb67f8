/*
 * Posts the current user's id and itel code with a child phone number to a given URL through
 * BaseDao, with a loading dialog shown while it runs. The outcome arrives through the
 * RequestListener callbacks, which close the dialog and forward the server's code and message to
 * the caller's Handler as message 2.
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

public class CheckPhoneUtil implements RequestListener<BaseEntity> {
	/**
	 * Set only by the one-argument constructor; the no-argument one leaves it null, yet both the
	 * request and the T.s calls use it.
	 */
	private Context context;

	public CheckPhoneUtil(Context context) {
		this.context = context;
	}

	public CheckPhoneUtil() {

	}

	private Handler handler;

	/**
	 * Returns true as soon as the request is queued; the real answer arrives later on the handler
	 * passed here. Requires stored user info, since its fields are read without a null check.
	 */
	public Boolean checkPhoneByUserId(int prant, String childPhone, String url,
			Handler handler) throws JSONException {

		UserInfo userInfo = UserInfoUtil.getUserInfo(context);
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("userId", Integer.toString(userInfo.getUserId()));
		jsonObj.put("itelCode", userInfo.getItel());
		jsonObj.put("phone", childPhone);

		BaseDao dao;
		try {
			dao = new BaseDao(CheckPhoneUtil.this, null, context, jsonObj);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, url, "post",
					"true");
			// Kept in a field so onComplete can reach it.
			this.handler = handler;
			MasterApplication.getInstanse().showLoadDataDialogUtil(context,
					"正在加载", dao);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			String errorCode = result.getCode();
			Bundle bundle = new Bundle();
			bundle.putString("code", result.getCode());
			bundle.putString("message", result.getMsg());
			Message msg = new Message();
			msg.setData(bundle);
			// Code 499 opens the reset-login dialog and sends nothing to the handler. Any other
			// non-200 code passes the server message to T.s and still sends message 2, so the
			// handler must check the code key.
			if (!"200".equals(errorCode)) {
				if(result.getCode().equals("499")){
					LoginDialogUtil loginDialogUtil = new LoginDialogUtil();
					loginDialogUtil.showResetLoginDialoghandler();
					return;
				}else
				T.s(context, result.getMsg());
			}

			try {
				msg.what = 2;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.e("error:", e.getMessage());
			}
		} else {
			// A null result only calls T.s; the handler gets no message.
			T.s(context, "网络连接失败, 请稍后再试");
		}
	}

	@Override
	public void onNetworkNotConnection() {
		T.s(context, R.string.notnet);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}

}
