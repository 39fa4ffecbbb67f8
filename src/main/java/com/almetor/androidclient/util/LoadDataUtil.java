/*
 * Refreshes the user's blacklist and then the contact list from the server. load(1) fetches the
 * blacklist; its reply is parsed into MasterApplication.LISTITELBLACK and then load(2) is called,
 * whose reply replaces the itel contacts in ContactUserInfoDB. After the contacts, either
 * ConstantImportUtil runs an import, or Constant.ISLOADOVER is set and the
 * com.almetor.androidclient.contasts broadcast is sent. That same broadcast follows a null result
 * or a lost network. The type field links each request to its reply, so one instance handles one
 * request at a time.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataUtil implements RequestListener<BaseEntity> {

	private Context context;
	private int type;

	public LoadDataUtil(Context context) {
		this.context = context;
	}

	public void load(int type) {
		// With no session token, nothing is sent and no callback runs; both cases also need user
		// info, because its user id is sent as keyWord.
		String sess = UserInfoUtil.getSessionToken(context);
		if (sess != null) {
			Log.i("html", "加载了 通讯录 数据");
			this.type = type;
			switch (type) {
			case 1:
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("keyWord", UserInfoUtil.getUserInfo(context).getUserId() + ""));
				params.add(new BasicNameValuePair("start", "0"));
				// Start 0 with limit 10000 asks for the whole list in a single page.
				params.add(new BasicNameValuePair("limit", "10000"));
				BaseDao dao = new BaseDao(LoadDataUtil.this, params, context, null);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
						Constant.loadItelBlackLists, "get", "false" });
				break;

			case 2: // 加载通讯录
				ArrayList<BasicNameValuePair> keyWordparams = new ArrayList<BasicNameValuePair>();
				keyWordparams.add(new BasicNameValuePair("start", "0"));
				keyWordparams.add(new BasicNameValuePair("limit", "10000"));
				keyWordparams.add(new BasicNameValuePair("keyWord", UserInfoUtil.getUserInfo(context).getUserId() + ""));
				BaseDao keyWorddao = new BaseDao(LoadDataUtil.this, keyWordparams, context, null);
				keyWorddao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
						Constant.LOADITELCONTACTS, "get", "false" });
				break;
			}
		}
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		if (result != null) {
			if (result.getRet() == 0) {
				// type holds the value from the latest load call; since parsing the blacklist
				// calls load(2) inside this handler, type is already 2 when the contacts reply
				// arrives.
				switch (type) {
				case 1:
					loadBlacklistUserInfo(result.getMessage());
					break;
				case 2:
					loadContactUserInfo(result.getMessage());
					break;
				default:
					break;
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			} else {
				com.privirix.master.T.s(context, result.getMsg());
			}
		} else {
			Constant.ISLOADOVER = true;
			Intent intent = new Intent();
			intent.setAction("com.almetor.androidclient.contasts");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 加载黑名单。
	 * 
	 * @param Message
	 */
	private void loadBlacklistUserInfo(String Message) {
		// load(2) runs after the try, so contacts are still requested when the blacklist reply
		// cannot be parsed; in that case LISTITELBLACK keeps its old value.
		try {
			JSONObject json = new JSONObject(Message);
			String data = json.getString("data");
			JSONObject jo = new JSONObject(data);

			// list is first read as text; an empty array prints as "[]", length 2, so it is
			// skipped and LISTITELBLACK becomes an empty list, not null.
			int dataLength = jo.getString("list").length();
			List<ContactUserInfo> listItelBlack = new ArrayList<ContactUserInfo>();
			if (dataLength != 2) {
				JSONArray jsonArray = jo.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.optJSONObject(i);
					Gson gson = new Gson();
					ContactUserInfo cuinfo = gson.fromJson(tempJson.toString(),
							new TypeToken<ContactUserInfo>() {
							}.getType());
					listItelBlack.add(cuinfo);
				}
			}
			MasterApplication.LISTITELBLACK = listItelBlack;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 加载通讯录
		load(2);
	}

	/**
	 * 加载通讯录。
	 * 
	 * @param Message
	 */
	private void loadContactUserInfo(String Message) {

		try {
			JSONObject json = new JSONObject(Message);

			String data = json.getString("data");
			JSONObject jo = new JSONObject(data);
			if (jo.getString("list").length() != 2) {
				JSONArray jsonArray = jo.getJSONArray("list");
				Log.i("test", jsonArray.length() + "联系人changd");
				// 将联系人集合存到数据库中。
				ArrayList<ContactUserInfo> arraycon2 = new ArrayList<ContactUserInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.optJSONObject(i);
					Gson gson = new Gson();
					ContactUserInfo cuinfo = gson.fromJson(tempJson.toString(), new TypeToken<ContactUserInfo>() {
					}.getType());
					// A missing or empty user_type is stored as "0".
					if(TextUtils.isEmpty(cuinfo.getUser_type())){
						cuinfo.setUser_type("0");
					}
					arraycon2.add(cuinfo);
				}

				// 加载好友，先清空好友
				ContactUserInfoDB.getInstance(context).emptyItel(context);
				// The stored itel contacts are emptied just before this insert, so the table is
				// replaced only when a non-empty list parses; an empty list or a parse error
				// leaves the old rows.
				ContactUserInfoDB.getInstance(context).addArraylist(arraycon2, context);
			} else {
				Log.i("test", "联系人changd为空");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences spfitel = context.getSharedPreferences("FIRSTSTARTSPF",
				Context.MODE_PRIVATE);
		// If FIRSTSTARTSPF holds an itelnumber other than empty or "123", ConstantImportUtil runs;
		// otherwise loading is declared finished here.
		String itelSpf = spfitel.getString("itelnumber", "");
		if(!TextUtils.isEmpty(itelSpf)&&!itelSpf.equals("123")){
			new ConstantImportUtil(context).impor(null);
		} else {
			Constant.ISLOADOVER = true;
			context.sendBroadcast(new Intent("com.almetor.androidclient.contasts"));
		}
	}

	@Override
	public void onNetworkNotConnection() {

		// No network ends loading the same way as a null result, so anything waiting on the
		// broadcast is released.
		Constant.ISLOADOVER = true;
		Intent intent = new Intent();
		intent.setAction("com.almetor.androidclient.contasts");
		context.sendBroadcast(intent);

	}
}
