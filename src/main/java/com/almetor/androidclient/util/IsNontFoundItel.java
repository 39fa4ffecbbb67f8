/*
 * Searches the server for the user with a given itel number on behalf of the current user. isFound
 * sends a GET request through BaseDao. onComplete or onNetworkNotConnection then choose what the
 * reply carries: the found contact's nickname, photo file name and phone, the __not_found__
 * marker, or the _query_exception_ marker.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up one itel number and answers with a "com.privirix.queryuser.complete" broadcast on every
 * path except a response that cannot be parsed.
 */
public class IsNontFoundItel implements RequestListener<BaseEntity> {

	private Context context;

	public IsNontFoundItel(Context context) {
		this.context = context;
	}

	public void isFound(String itel) {
		int userid;
		// Without in-memory user info, the host user id comes from the AUTOLOGIN preferences, and
		// it is 0 when none was saved.
		if (UserInfoUtil.getUserInfo(context) == null) {
			SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN",
					Context.MODE_PRIVATE);
			userid = sp.getInt("userid", 0);
		} else {
			userid = UserInfoUtil.getUserInfo(context).getUserId();
		}
		ArrayList<BasicNameValuePair> paramslist = new ArrayList<BasicNameValuePair>();
		paramslist.add(new BasicNameValuePair("itel", itel));
		paramslist.add(new BasicNameValuePair("hostUserId", userid + ""));
		BaseDao dao = new BaseDao(this, paramslist, context, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] { Constant.searchAccurUser,
				"get", "false" });
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		if (result != null) {
			// A ret of 0 means success; the contact is then read through message, data and
			// contact, and each level arrives as a JSON string that must be parsed again.
			if (result.getRet() == 0) {
				try {
					String messageString = result.getMessage();
					JSONObject jsonObject = new JSONObject(messageString);
					String data = jsonObject.getString("data");
					JSONObject jsondata = new JSONObject(data);
					// get().toString() turns a JSON null into the text "null", which is why the
					// check below compares against that string as well as against null.
					String contactStr = jsondata.get("contact").toString();
					Intent intent = new Intent();
					if (contactStr != null && !contactStr.equals("null")) {
						JSONObject jsoncontact = new JSONObject(contactStr);
						Gson gson = new Gson();
						ContactUserInfo contact = gson.fromJson(jsoncontact.toString(), ContactUserInfo.class);
						intent.putExtra("user_name", contact.getNickname());
						intent.putExtra("head_url", contact.getPhoto_file_name());
						intent.putExtra("phone", contact.getPhone());
					} else {
						// The not-found and error replies set no phone extra, and head_url is the
						// literal string "null", so receivers should check user_name first.
						intent.putExtra("user_name", "__not_found__");
						intent.putExtra("head_url", "null");
					}
					intent.setAction("com.privirix.queryuser.complete");
					context.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A non-zero ret, a null result and no network all produce the same
				// _query_exception_ reply.
				Intent intent = new Intent();
				intent.putExtra("user_name", "_query_exception_");
				intent.putExtra("head_url", "null");
				intent.setAction("com.privirix.queryuser.complete");
				context.sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("user_name", "_query_exception_");
			intent.putExtra("head_url", "null");
			intent.setAction("com.privirix.queryuser.complete");
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onNetworkNotConnection() {
		Intent intent = new Intent();
		intent.putExtra("user_name", "_query_exception_");
		intent.putExtra("head_url", "null");
		intent.setAction("com.privirix.queryuser.complete");
		context.sendBroadcast(intent);
	}

}
