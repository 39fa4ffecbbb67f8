package com.almetor.androidclient.push;

import android.content.Context;
import android.content.Intent;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.PushMessageBean;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/** Push SDK receiver: binds the device's channel to the itel, stores each message for it, notifies and tells the message screen. */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver implements RequestListener<BaseEntity> {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("itel", UserInfoUtil.getUserInfo(context).getItel()));
			param.add(new BasicNameValuePair("userId", userId));
			param.add(new BasicNameValuePair("channelId", channelId));
			param.add(new BasicNameValuePair("phonetype", "phone-android"));
			new BaseDao(this, param, context, null).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.RELATIONITEL, "get", "false");
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		PushMessageBean bean = new Gson().fromJson(message, PushMessageBean.class);
		bean.setItel(UserInfoUtil.getUserInfo(context).getItel());
		PushMessageDB.getInstance(context).add(bean);
		new MyNotification(context).showNotification(bean.getTitle(), bean.getContent());
		context.sendBroadcast(new Intent("isnewdata"));
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
	}

	@Override
	public void onNetworkNotConnection() {
	}
}
